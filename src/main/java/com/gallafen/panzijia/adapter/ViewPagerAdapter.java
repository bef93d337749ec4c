/*
 * Pager adapter that repeats a fixed array of views endlessly. It reports Integer.MAX_VALUE pages
 * and maps each page to views[position % length], moving the same View objects between pages.
 */
package com.gallafen.panzijia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环轮播：页数不限，第 position 页显示 views[position % views.length]
 */
public class ViewPagerAdapter extends PagerAdapter {
	private View[] views;
	/**
	 * Page height; MATCH_PARENT unless setH changes it. It applies to pages added afterwards.
	 */
	private int h = ViewGroup.LayoutParams.MATCH_PARENT;

	public ViewPagerAdapter(Context context, View[] views) {
		this.views = views;
	}

	/** 每页的高度 */
	public void setH(int h) {
		this.h = h;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, page 7 shows views[1]. An empty array makes the modulo throw
		// ArithmeticException.
		View view = views[position % views.length];
		// 同一个控件会用于多页，先从原来的位置取下
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不超过 3 张时同一控件可能正显示在相邻的另一页，留在原处
		if (views.length > 3) {
			container.removeView((View) object);
		}
	}
}
