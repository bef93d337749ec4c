/*
 * Inflates the delete-confirm layout into a Dialog and shows it in the constructor; the two
 * setters attach click handlers to its cancel and delete buttons. Nothing here closes the dialog
 * on a click, so handlers call disMiss.
 */
package com.gallafen.panzijia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.gallafen.panzijia.R;

/**
 * 删除确认对话框：创建即显示，取消与删除按钮的动作由调用者设置
 */
public class DeleteDialg {
	private Dialog dialog;
	private View view;

	public DeleteDialg(Context context) {
		view = View.inflate(context, R.layout.dialog_delete, null);
		dialog = new Dialog(context);
		dialog.setContentView(view);
		dialog.show();
	}

	public void setCancelListener(View.OnClickListener listener) {
		view.findViewById(R.id.dialog_cancel_bt).setOnClickListener(listener);
	}

	public void setDeleteListener(View.OnClickListener listener) {
		view.findViewById(R.id.dialog_delete_bt).setOnClickListener(listener);
	}

	public void disMiss() {
		dialog.dismiss();
	}
}
