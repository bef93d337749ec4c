/*
 * Turns a ListView into a pull-to-refresh, load-more list. onTouchEvent stretches a zero-height
 * text header by half the downward drag; on release past pullHeight it holds the header at
 * pullHeight, sets refreshing and calls onRefresh until stopRefresh collapses it. The footer
 * starts a load when clicked, or on an upward swipe while the last row is visible, and loading
 * blocks repeats until stopLoadMore. updateFooter derives hasMore from count and total, and
 * startLoadMore checks it along with both busy flags.
 */
package com.gallafen.panzijia.update.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.panzijia.util.Const;

/**
 * 下拉刷新、上拉加载更多的 ListView。顶部下拉松开后 onRefresh，stopRefresh 收起；
 * 底部“查看更多”点击或在底部上拉后 onLoadMore，stopLoadMore 结束。
 * 两个 int 为（已显示条数, 总条数）：已显示不少于总数时底部显示“没有更多数据”。
 */
public class XListView extends ListView {
	private IXListViewListener listener;
	private TextView headerView;
	private TextView footerView;
	private boolean pullLoadEnable;
	private boolean hasMore;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Set on ACTION_DOWN and reset to -1 when the gesture ends.
	 */
	private float lastY = -1;
	private String refreshTime;
	private int pullHeight;
	private int headerHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels, used both as the release threshold and as the header height held during
		// a refresh; at density 2 it is 120 px.
		pullHeight = Const.dip2px(context, 60);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		setHeaderHeight(0);
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, pullHeight / 4, 0, pullHeight / 4);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable, int count, int total) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		updateFooter(count, total);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore(int count, int total) {
		loading = false;
		updateFooter(count, total);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void updateFooter(int count, int total) {
		// hasMore is true only while count < total: 20 of 35 shows 查看更多, while 35 of 35 or 40 of
		// 35 shows 没有更多数据.
		hasMore = count < total;
		footerView.setText(hasMore ? "查看更多" : "没有更多数据");
	}

	private void startLoadMore() {
		// A load is refused while a refresh runs, while a load is pending, or after updateFooter
		// found no more rows; only stopLoadMore clears loading.
		if (pullLoadEnable && hasMore && !loading && !refreshing && listener != null) {
			loading = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		if (refreshing) {
			headerView.setText("正在刷新...");
		} else {
			headerView.setText((height > pullHeight ? "松开刷新" : "下拉刷新")
					+ (refreshTime == null ? "" : "\n最后更新：" + refreshTime));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			// Applies only when the header row is first visible and the finger moved down; 300 px
			// of drag gives a 150 px header, and returning true keeps the list from scrolling
			// meanwhile.
			if (!refreshing && getFirstVisiblePosition() == 0 && dy > 0) {
				setHeaderHeight((int) (dy / 2));
				return true;
			}
			break;
		// Every action other than DOWN and MOVE, including UP and CANCEL, ends the gesture here.
		default:
			float up = ev.getRawY() - lastY;
			lastY = -1;
			// With pullHeight 120, a 150 px header starts a refresh and stays at 120 until
			// stopRefresh; a 100 px header just collapses.
			if (!refreshing && headerHeight > pullHeight && listener != null) {
				refreshing = true;
				setHeaderHeight(pullHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
				// up is negative for an upward swipe; more than pullHeight upward while the last
				// position, the footer row counted by getCount, is visible asks for more.
				if (up < -pullHeight && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
