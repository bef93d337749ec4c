/*
 * Helpers for short Toasts, resource strings, a full-width dialog at the bottom of the screen and
 * a bottom popup; the window helpers return what they showed so the caller can close it.
 */
package com.gallafen.panzijia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * 提示：Toast、底部对话框、弹出窗
 */
public class TipUtil {

	public static void showTip(Context context, int resId) {
		// Both showTip overloads use LENGTH_SHORT, and show is only an alias for the String form.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String text) {
		showTip(context, text);
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/** 在屏幕底部显示 contentView，返回已显示的对话框 */
	public static Dialog showDialog(Context context, View contentView) {
		Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Set after setContentView so the dialog spans the full width at the bottom at its
		// content's height.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	/** 在 parent 所在窗口底部弹出 contentView，返回弹出窗以便关闭 */
	public static PopupWindow showPopupWindow(View parent, View contentView) {
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background together with setOutsideTouchable lets a touch outside dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}
}
