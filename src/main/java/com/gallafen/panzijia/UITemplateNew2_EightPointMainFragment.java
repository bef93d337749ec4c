/*
 * Reuses the UITemplateNew3MainFragment home page, setting the inherited maxButtons to 8 in the
 * constructor and switching the grid to four columns once the parent has built the view.
 */
package com.gallafen.panzijia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 首页模板：与 UITemplateNew3MainFragment 相同的首页，8 个按钮的宫格（每行 4 个）
 */
public class UITemplateNew2_EightPointMainFragment extends UITemplateNew3MainFragment {

	public UITemplateNew2_EightPointMainFragment() {
		maxButtons = 8;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		((GridView) v.findViewById(R.id.t_first_grid1)).setNumColumns(4);
		return v;
	}
}
