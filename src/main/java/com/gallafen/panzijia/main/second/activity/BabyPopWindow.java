/*
 * Popup inflated from popwindow_baby at full width and content height. Its OK button closes it and
 * then calls the registered listener, if one is set.
 */
package com.gallafen.panzijia.main.second.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gallafen.panzijia.R;

/**
 * 加入购物车 / 立即购买 的确认弹窗；按“确定”关闭弹窗并通知 OnItemClickListener。
 */
public class BabyPopWindow extends PopupWindow {
	private OnItemClickListener listener;

	public BabyPopWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_baby, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getContentView().findViewById(R.id.pop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first, so the popup is already closed when the listener is called.
				dismiss();
				if (listener != null) {
					listener.onClickOKPop();
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener; passing null stops the callback.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Called after the OK button has closed the popup.
	 */
	public interface OnItemClickListener {
		void onClickOKPop();
	}
}
