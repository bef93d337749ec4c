/*
 * Base activity with a loading overlay. showViewProgress adds one full-screen clickable layer with
 * a centred spinner on its first call and makes it visible; later calls reuse the same layer.
 * closeViewProgress hides it.
 */
package com.gallafen.panzijia.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Activity 基类：可在页面内容上盖一层加载进度
 */
public class YMFoundationActivity extends Activity {
	/**
	 * Created on the first showViewProgress and kept afterwards; null until then.
	 */
	private View progressView;

	/** 在内容上显示加载进度，挡住下面的控件 */
	public void showViewProgress() {
		if (progressView == null) {
			FrameLayout layout = new FrameLayout(this);
			// Clickable, so touches stop at the overlay and do not reach the controls beneath.
			layout.setClickable(true);
			ProgressBar progressBar = new ProgressBar(this);
			layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			progressView = layout;
		}
		progressView.setVisibility(View.VISIBLE);
	}

	public void closeViewProgress() {
		// Calling close before any show does nothing.
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}
}
