/*
 * Base activity whose setInTitleBar binds the shared title bar after setContentView. It keeps the
 * three TextViews for the getters, sets the title from the "title" extra, makes both back controls
 * finish the page and tints the bar.
 */
package com.gallafen.panzijia.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.ToolUtil;

/**
 * 带公共标题栏（@layout/common_titlebar）的 Activity 基类；setContentView 后调用 setInTitleBar
 */
public class TitlebarActivity extends Activity {
	private TextView titlebarLeftTv, titlebarTitleTv, titlebarRightTv;

	/** 绑定标题栏：标题取 intent 的 "title"，左边返回关闭页面，右边默认隐藏，背景用菜单文件的颜色 */
	public void setInTitleBar() {
		titlebarLeftTv = (TextView) findViewById(R.id.back_tv);
		titlebarTitleTv = (TextView) findViewById(R.id.title);
		titlebarRightTv = (TextView) findViewById(R.id.type_tv);
		// The right text starts hidden; a caller can show it again through getTitlebarRightTv.
		titlebarRightTv.setVisibility(View.GONE);
		// Without a "title" extra, the layout's own title text stays.
		if (getIntent().getStringExtra("title") != null) {
			titlebarTitleTv.setText(getIntent().getStringExtra("title"));
		}
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.backRl).setOnClickListener(backListener);
		titlebarLeftTv.setOnClickListener(backListener);
		// Any exception while getting or applying the colour is swallowed, and the bar keeps its
		// layout colour.
		try {
			findViewById(R.id.titlebar).setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
	}

	/**
	 * All three getters return null until setInTitleBar has run.
	 */
	public TextView getTitlebarLeftTv() {
		return titlebarLeftTv;
	}

	public TextView getTitlebarTitleTv() {
		return titlebarTitleTv;
	}

	public TextView getTitlebarRightTv() {
		return titlebarRightTv;
	}
}
