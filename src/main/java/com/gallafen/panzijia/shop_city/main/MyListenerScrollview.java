package com.gallafen.panzijia.shop_city.main;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.gallafen.panzijia.util.LogSer;

/**
 * Pull-to-refresh scroll view that passes scroll changes on to one optional listener.
 */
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
	 * Only one listener is kept; a new call replaces the old one, and null turns callbacks off.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		LogSer.e("x");
		super.onScrollChanged(x, y, oldX, oldY);
		LogSer.e("x");
		// Runs after super has handled the change, so the listener sees the scroll already
		// applied.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
	/**
	 * Receives the new and old scroll offsets in pixels, along with the view that scrolled.
	 */
	public interface ScrollViewListener {
		void onScrollChanged(MyListenerScrollview scrollView, int x, int y,
				int oldx, int oldy);
	}
}
