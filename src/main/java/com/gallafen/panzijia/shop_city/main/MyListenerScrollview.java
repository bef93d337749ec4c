/*
 * Extends the pull-to-refresh scroll view so outside code can watch the inner content scroll. It
 * hooks a scroll-change listener onto the ScrollView built by createRefreshableView. Each change
 * goes to one optional ScrollViewListener, which receives this wrapper rather than the inner view
 * as the source.
 */
package com.gallafen.panzijia.shop_city.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class MyListenerScrollview extends PullToRefreshScrollView {

	private ScrollViewListener scrollViewListener = null;

	@SuppressWarnings("deprecation")
	public MyListenerScrollview(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public MyListenerScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListenerScrollview(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	public MyListenerScrollview(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding, and changes made while no
	 * listener is set are dropped.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * The content scrolls inside the refreshable ScrollView (this wrapper only moves by the pull
	 * offset), so its scroll changes are the ones passed on to the listener.
	 */
	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = super.createRefreshableView(context, attrs);
		// View.OnScrollChangeListener is only available from API level 23.
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(MyListenerScrollview.this, x, y, oldX, oldY);
				}
			}
		});
		return scrollView;
	}
	public interface ScrollViewListener {
		void onScrollChanged(MyListenerScrollview scrollView, int x, int y,
				int oldx, int oldy);
	}
}
