/*
 * Shows at most one text-only prompt at a time in a static Dialog: show dismisses the previous
 * prompt, hides the layout's progress bar and sets the message, and disDia dismisses and forgets
 * it. Its field is separate from CustomProgress's, so each class closes only its own dialog.
 */
package com.gallafen.panzijia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gallafen.panzijia.R;

/**
 * CustomProgress 的副本：同样的对话框，只显示文字不显示转圈，用于短暂的结果提示
 */
public class CopyOfCustomProgress {
	private static Dialog dialog;

	public static Dialog show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		disDia();
		dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_custom_progress);
		dialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.progress_message_tv)).setText(message);
		dialog.setCancelable(cancelable);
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
