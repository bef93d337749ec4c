/*
 * Reuses the UITemplateNew3MainFragment home page, setting the inherited maxButtons to the largest
 * int and switching the grid to one column once the parent has built the view.
 */
package com.gallafen.panzijia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 首页模板：与 UITemplateNew3MainFragment 相同的首页，列表样式：全部按钮一列显示
 */
public class UITemplateNew2_Lv_MainFragment extends UITemplateNew3MainFragment {

	public UITemplateNew2_Lv_MainFragment() {
		maxButtons = Integer.MAX_VALUE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		((GridView) v.findViewById(R.id.t_first_grid1)).setNumColumns(1);
		return v;
	}
}
