/*
 * Turns a ViewPager and an empty LinearLayout into an endless image carousel with position dots.
 * The adapter reports an effectively unbounded page count and maps each page to an item by
 * position modulo the item count. A page change refreshes the dots. A self-repeating handler
 * message advances one page per interval, but only while the pager is attached to a window.
 */
package com.gallafen.panzijia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.Const;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 带小圆点的轮播图：每项是图片地址，或（全为数字时）drawable 资源 id；
 * 显示在窗口上时每 intervalSeconds 秒自动翻一页，圆点随页变化。
 */
public class PageViewUtil {
	private Context context;
	private ArrayList<String> items;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private int intervalSeconds;

	/**
	 * Message 1 moves to the next page and queues itself again, so one message keeps the carousel
	 * turning until removeMessages(1) runs on detach. The Handler is bound to the looper of the
	 * thread that constructs this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				// An intervalSeconds of 3 waits 3000 ms between pages.
				handler.sendEmptyMessageDelayed(1, intervalSeconds * 1000);
			}
		}
	};

	public PageViewUtil(Context context, ArrayList<String> items, ViewPager viewPager,
			LinearLayout dotLayout, int intervalSeconds) {
		this.context = context;
		this.items = items;
		this.viewPager = viewPager;
		this.dotLayout = dotLayout;
		this.intervalSeconds = intervalSeconds;
		viewPager.setAdapter(new ImagePagerAdapter());
		initDots();
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDot();
			}
		});
		// Starting the timer on attach and removing it on detach keeps the pager from turning
		// while it is off screen.
		viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				handler.sendEmptyMessageDelayed(1, PageViewUtil.this.intervalSeconds * 1000);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeMessages(1);
			}
		});
	}

	private void initDots() {
		dotLayout.removeAllViews();
		// Adds one 8 dp square dot per item, spaced by an 8 dp left margin on every dot but the
		// first.
		int size = Const.dip2px(context, 8);
		for (int i = 0; i < items.size(); i++) {
			View view = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			if (i != 0) {
				params.leftMargin = size;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			dotLayout.addView(view);
		}
		updateDot();
	}

	private void updateDot() {
		// Needs a non-empty items list, because the page is taken modulo its size. For example,
		// with 3 items, page 7 lights dot 1.
		int current = viewPager.getCurrentItem() % items.size();
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			dotLayout.getChildAt(i).setEnabled(i == current);
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages let the user keep swiping forward; instantiateItem folds
			// each position back onto items.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageview = new ImageView(context);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			String item = items.get(position % items.size());
			// TextUtils.isDigitsOnly is also true for an empty string, so emptiness is tested as
			// well. An item of digits only is used as a drawable resource id. Any other non-empty
			// item is loaded by Picasso as an image address, and an empty item leaves the page
			// blank.
			if (TextUtils.isDigitsOnly(item) && !TextUtils.isEmpty(item)) {
				imageview.setImageResource(Integer.parseInt(item));
			} else if (!TextUtils.isEmpty(item)) {
				Picasso.with(context).load(item).into(imageview);
			}
			container.addView(imageview);
			return imageview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
