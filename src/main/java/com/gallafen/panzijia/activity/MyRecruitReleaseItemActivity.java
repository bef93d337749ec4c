/*
 * Supplies recruitment rows to the MyReleaseItenInfoActivity list: each page's JSON is parsed as
 * RecruitmentData, and every row is drawn by RecruitSortActivity's shared bindRow.
 */
package com.gallafen.panzijia.activity;

import com.google.gson.Gson;
import com.gallafen.panzijia.MyReleaseItenInfoActivity;
import com.gallafen.panzijia.RecruitSortActivity;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.RecruitmentData;
import com.gallafen.panzijia.view.RecruitmentData.RecruitmentInfo;

import java.util.List;

/**
 * 我的发布：一个招聘菜单（extra "MyReleaseView"，menu_style 5）下自己发布的招聘信息，
 * 上拉加载下一页；请求与翻页同 MyReleaseItenInfoActivity，条目为招聘信息。
 */
public class MyRecruitReleaseItemActivity extends MyReleaseItenInfoActivity {

	@Override
	protected List<?> parseRows(String json) {
		RecruitmentData lv = new Gson().fromJson(json, RecruitmentData.class);
		// Gson gives null for empty input, and this returns null rather than an empty list;
		// otherwise the parsed data list is returned as is.
		return lv == null ? null : lv.data;
	}

	@Override
	protected void bindRow(CommonViewHolder holder, Object item) {
		// Each item is cast to RecruitmentInfo, so any other row type throws ClassCastException.
		RecruitSortActivity.bindRow(holder, (RecruitmentInfo) item);
	}
}
