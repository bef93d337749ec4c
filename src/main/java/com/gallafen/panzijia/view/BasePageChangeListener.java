/*
 * Implements all three ViewPager callbacks as no-ops, so subclasses override only the callbacks
 * they need.
 */
package com.gallafen.panzijia.view;

import android.support.v4.view.ViewPager;

/**
 * 页面切换监听：滑动过程与状态不处理，使用者只覆盖 onPageSelected
 */
public class BasePageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
