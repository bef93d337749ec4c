/*
 * Keeps one loading dialog in a static field: show first closes any earlier dialog through disDia,
 * then builds and shows a new one with the message, and disDia closes it.
 */
package com.gallafen.panzijia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.gallafen.panzijia.R;

/**
 * 全局唯一的加载进度对话框
 */
public class CustomProgress {
	private static Dialog dialog;

	public static Dialog show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		disDia();
		dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_custom_progress);
		((TextView) dialog.findViewById(R.id.progress_message_tv)).setText(message);
		dialog.setCancelable(cancelable);
		// Touching outside never closes it; with cancelable true only the back key cancels and
		// runs cancelListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public static void disDia() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
