package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein's SlidingMenu (not served by any registry): the members the app calls.
 * The menu (behind view) lies under the content (above view); showMenu slides the content to the
 * right, leaving the behind offset of it showing with a shadow at its edge; showContent slides it
 * back. In TOUCHMODE_FULLSCREEN a horizontal swipe anywhere on the content opens or closes the menu,
 * and a tap on the content while the menu shows closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View shadow;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		shadow = new View(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		shadow.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/**
	 * Ignored: the menu always opens from the left, whereas SlidingMenu also takes RIGHT and
	 * LEFT_RIGHT.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.VISIBLE);
		slideTo(Math.max(getWidth() - behindOffset, 0));
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private void slideTo(final float x) {
		android.animation.ValueAnimator anim = android.animation.ValueAnimator.ofFloat(above.getTranslationX(), x).setDuration(250);
		anim.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(android.animation.ValueAnimator a) {
				float now = (Float) a.getAnimatedValue();
				above.setTranslationX(now);
				shadow.setTranslationX(now - shadow.getLayoutParams().width);
				// the menu fades in by the fade degree as it opens
				behind.setAlpha(1 - fadeDegree * (1 - now / Math.max(getWidth() - behindOffset, 1)));
				if (!menuShowing && now == 0) {
					behind.setVisibility(View.INVISIBLE);
					shadow.setVisibility(View.INVISIBLE);
				}
			}
		});
		anim.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			return menuShowing && downX >= above.getTranslationX();
		}
		// In TOUCHMODE_MARGIN a swipe never opens the menu here; SlidingMenu opens it by a swipe
		// from the edge margin.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && (touchMode == TOUCHMODE_FULLSCREEN || menuShowing)) {
			float dx = ev.getX() - downX;
			return Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				showMenu();
			} else {
				showContent();
			}
		}
		return true;
	}
}
