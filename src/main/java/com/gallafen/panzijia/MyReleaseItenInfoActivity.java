/*
 * Pages through the user's own releases under one menu into a pull-up list. loadPage posts port,
 * user, app, menu and page number to the person center port from the left menu data; a non-empty
 * page is appended and advances page, while an empty one shows a no-more-data tip. isRefreshing
 * stops a second pull-up request until the current one finishes. parseRows and bindRow decide the
 * row type together, since the adapter holds plain Objects.
 */
package com.gallafen.panzijia;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.MyReleaseView;
import com.gallafen.panzijia.view.SupplyFragmentLV;
import com.gallafen.panzijia.view.SupplyFragmentLV.SupplyModularData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布：一个供求菜单（extra "MyReleaseView"，menu_style 4）下自己发布的供求信息，
 * 上拉加载下一页。与 MyCollectionItenInfoActivity 一样向个人中心端口请求（cmd 1005 带 menu_id）。
 */
public class MyReleaseItenInfoActivity extends TitlebarActivity {

	private MyReleaseView myReleaseView;
	private PullToRefreshListView lv_myreleaseItem;
	private ReleaseAdapter adapter;
	private boolean isRefreshing;
	/** 下一次请求的页 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreleaseiteninfo);
		super.setInTitleBar();
		// The extra must be present; its title, port and id drive every request.
		myReleaseView = (MyReleaseView) getIntent().getSerializableExtra("MyReleaseView");
		getTitlebarTitleTv().setText(myReleaseView.title);
		lv_myreleaseItem = (PullToRefreshListView) findViewById(R.id.lv_myreleaseItem);
		// Only pulling up triggers further loads; the first page is requested directly at the end
		// of onCreate.
		lv_myreleaseItem.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv_myreleaseItem.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;
					loadPage();
				}
			}
		});
		adapter = new ReleaseAdapter(this, new ArrayList<Object>());
		lv_myreleaseItem.setAdapter(adapter);
		loadPage();
	}

	/** 请求第 page 页，有数据则追加并翻页 */
	private void loadPage() {
		RequestParams params = new RequestParams();
		params.put("port", myReleaseView.port);
		params.put("cmd", 1005);
		params.put("user_id", ToolUtil.getLoginUserId(this));
		params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		params.put("menu_id", myReleaseView.id);
		params.put("page", page);
		AsyncGotUtil.postAsyncStr(PanguDataUtil.getInstance().getLeftMenuData(this).person_center_port, params,
				new CommonHandler(this, new CommonHandler.SimpleIHandlerOk() {
					@Override
					public void handerOk(Message msg) {
						List<?> rows = parseRows(msg.obj.toString());
						if (!ToolUtil.isListEmpty(rows)) {
							adapter.mDatas.addAll(rows);
							adapter.notifyDataSetChanged();
							// page advances only on rows, so after an empty or failed page the
							// next pull asks for the same page again. Example: pages 1 and 2
							// returned rows, page 3 was empty; page stays 3.
							page++;
						} else {
							TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
						}
					}

					@Override
					public void handerFinish(Message msg) {
						super.handerFinish(msg);
						isRefreshing = false;
						lv_myreleaseItem.onRefreshComplete();
					}
				}));
	}

	/** 一页应答中的发布条目 */
	protected List<?> parseRows(String json) {
		// A null parse result yields null, which the caller sends through the same isListEmpty
		// check as an empty list.
		SupplyFragmentLV lv = new Gson().fromJson(json, SupplyFragmentLV.class);
		return lv == null ? null : lv.data;
	}

	/** 把一条供求信息填入条目视图 */
	protected void bindRow(CommonViewHolder holder, Object item) {
		// Casts to SupplyModularData, matching what parseRows returns here, and reuses the supply
		// list's row binding.
		Supply2Activity.SupplyListFragment.bindRow(holder, (SupplyModularData) item);
	}

	class ReleaseAdapter extends CommonAdapter<Object> {

		public ReleaseAdapter(Context context, List<Object> mDatas) {
			super(context, mDatas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use news_item_info, the same layout the supply lists use.
			CommonViewHolder holder = CommonViewHolder.get(MyReleaseItenInfoActivity.this, convertView, parent,
					R.layout.news_item_info, position);
			bindRow(holder, mDatas.get(position));
			return holder.getConvertView();
		}
	}
}
