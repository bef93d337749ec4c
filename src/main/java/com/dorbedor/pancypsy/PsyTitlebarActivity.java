/*
 * Runs the inherited title bar setup first, then replaces only the background of the titlebar
 * view.
 */
package com.dorbedor.pancypsy;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.TitlebarActivity;

/**
 * 心理咨询各页面的标题栏基类：与 TitlebarActivity 相同，背景为 psy_title_color
 */
public class PsyTitlebarActivity extends TitlebarActivity {

	@Override
	public void setInTitleBar() {
		super.setInTitleBar();
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
	}
}
