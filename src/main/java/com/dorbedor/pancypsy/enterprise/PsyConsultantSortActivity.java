/*
 * Lists psychological consultants page by page and lets the user filter them by city and by
 * category. setData sends the first request; pulling up requests the current value of page.
 * updateData resets page to 1 whenever a filter changes or is cleared. The handler replaces the
 * list on page 1, appends on later pages, and moves page on after each non-empty result. The first
 * parsed response also supplies the static categorys list, which is handed to
 * PsyConsultSoftFirstActivity for picking a category and cleared again in onDestroy. Tapping a row
 * opens PsyConsultantDetailActivity with the same endpoint.
 */
package com.dorbedor.pancypsy.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.citylist.CityListActivity;
import com.dorbedor.pancypsy.enterprise.adapter.PsyEnterpriseFirstSortAdapter;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.view.EnterpriseCategoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * 心理咨询师列表
 * 
 */
public class PsyConsultantSortActivity extends YMFoundationActivity {

	private Context context;

	private Button workTypebt;

	private ImageView reset_img;
	private Button cityButton;

	/**
	 * 企业一级分类adpater
	 */
	private PsyEnterpriseFirstSortAdapter epFSAdapter;
	/**
	 * 企业分类列表
	 */
	private PullToRefreshListView epsort_lv;
	// 判断是否正在刷新数据，以免在刷新过程中连续点击刷新造成获取页码错误
	private boolean isRefreshing;

	// 请求参数
	private String toUri;
	private String cityName = null;// 城市
	private Integer category_id = null;// 分类id，null 表示不限

	/**
	 * Next page to request: it starts at 1, rises by one after each non-empty result, and is reset
	 * to 1 by updateData.
	 */
	protected int page = 1;

	/**
	 * Every message but the start (3) ends the pull-to-refresh and clears isRefreshing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 请求完成，关闭刷新视图
			if (msg.what != Constants.HANDRESUTL_START) {
				epsort_lv.onRefreshComplete();
				isRefreshing = false;
			}

			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(),
						R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					Toast.makeText(getApplicationContext(), "没有更多数据",
							Toast.LENGTH_SHORT).show();
					// An empty first page clears rows left over from an earlier filter; an empty
					// later page keeps the rows already shown.
					if (page == 1) {
						epFSAdapter.setData(new ArrayList<EnterpriseCategoryData.EnterpriseModel>());
						epFSAdapter.notifyDataSetChanged();
					}
					break;
				}
				EnterpriseCategoryData ecData;
				try {
					ecData = new Gson().fromJson(msg.obj.toString(), EnterpriseCategoryData.class);
				} catch (JsonSyntaxException e) {
					ecData = null;
				}
				if (ecData == null || ecData.data == null
						|| ecData.data.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有更多数据",
							Toast.LENGTH_SHORT).show();
					if (page == 1) {
						epFSAdapter.setData(new ArrayList<EnterpriseCategoryData.EnterpriseModel>());
						epFSAdapter.notifyDataSetChanged();
					}
				} else {
					// Page 1 replaces the rows and reattaches the adapter, while later pages are
					// appended. For example, a first load of 10 rows moves page to 2, so the next
					// pull-up asks for page 2.
					if (page == 1) {
						epFSAdapter.setData(ecData.data);
					} else {
						epFSAdapter.addData(ecData.data);
					}

					epFSAdapter.notifyDataSetChanged();
					if (page == 1) {
						epsort_lv.setAdapter(epFSAdapter);
					}
					page++;
				}

				// Categories are taken only once, from the first response that parses, even one
				// with no consultant rows.
				if (categorys == null && ecData != null) {
					categorys = ecData.category;
				}

				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(PsyConsultantSortActivity.this, "正在加载数据...",
						true, null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			default:
				break;
			}
		}
	};
	private String uriPort;
	/**
	 * Category tree shared through a static field with PsyConsultSoftFirstActivity; it is null
	 * until a response arrives and again after this screen is destroyed.
	 */
	public static List<EnterpriseCategoryData.IndustryCategory> categorys;// 用于接收子分类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_entersort);
		initView();
	}

	private void setListener() {
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CityListActivity.class);
				// The city picker's answer is recognised in onActivityResult by result code 101,
				// not by this request code.
				startActivityForResult(intent, 100);

			}
		});
		workTypebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the categories into the picker's static field before opening it at level
				// 1; its answer comes back with result code 300.
				if (categorys != null) {
					PsyConsultSoftFirstActivity.categorys = categorys;
					Intent intent = new Intent(context, PsyConsultSoftFirstActivity.class);
					intent.putExtra("uriPort", uriPort);
					intent.putExtra("level", 1);
					startActivityForResult(intent, 10);
				} else {
					Toast.makeText(context, "没有子分类", Toast.LENGTH_SHORT).show();

				}
			}
		});

		reset_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both filters and reloads from page 1 with neither city nor category sent.
				cityButton.setText("城市：不限");
				workTypebt.setText("行业：不限");
				cityName = null;
				category_id = null;
				updateData(null, null);
			}
		});

		epsort_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The clicked row's id is used as the adapter index to fetch the model; the
				// category is passed as -1 when unfiltered, which is the detail screen's default.
				Intent intent = new Intent(context,
						PsyConsultantDetailActivity.class);
				intent.putExtra("uriPort", uriPort);
				intent.putExtra("id",
						((EnterpriseCategoryData.EnterpriseModel) epFSAdapter.getItem((int) id)).id);
				if (category_id == null) {
					intent.putExtra("category_id", -1);
				} else {
					intent.putExtra("category_id", category_id);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.myslide_in_right,
						R.anim.myslide_out_left);
			}
		});
	}

	private void initView() {
		findViewById(R.id.titlebar).setBackgroundResource(
				R.color.psy_title_color);
		context = PsyConsultantSortActivity.this;
		findViewById(R.id.sortll).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText("心理咨询师");

		workTypebt = (Button) findViewById(R.id.workTypebt);
		cityButton = (Button) findViewById(R.id.citybt);
		reset_img = (ImageView) findViewById(R.id.reset_img);
		// 初始化列表Adapter
		epFSAdapter = new PsyEnterpriseFirstSortAdapter(context);
		epsort_lv = (PullToRefreshListView) findViewById(R.id.epsort_lv);
		// Only pull-up is enabled, so refreshing always loads the next page and never reloads the
		// first.
		epsort_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		epsort_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		/**
		 * 正在加载中...
		 */
		epsort_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		/** 释放以刷新 */
		epsort_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		epsort_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Ignores pulls while a request is still out; the handler clears the flag
						// on every message other than start.
						if (!isRefreshing) {
							isRefreshing = true;
							pullREToUpRefresh(page);
						}
					}
				});
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);
		}
		setListener();
		setData();
	}

	/**
	 * 上拉加载列表数据
	 * 
	 * @param page
	 */
	public void pullREToUpRefresh(int page) {
		// Sends the current page together with whichever city and category filters are set.
		RequestParams params = new RequestParams();
		params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		params.put("page", page);
		params.put("category_id", category_id);
		params.put("city", cityName);
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared category list so the next visit takes it again from its first response.
		categorys = null;
	}

	public void setData() {
		// The endpoint read here is kept in toUri for every later request; the first request
		// carries only the page and app id, without filters.
		uriPort = getIntent().getStringExtra("uriPort");
		toUri = uriPort;

		RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 101 carries a city name from the city list; an empty name leaves the filter
		// unchanged.
		if (resultCode == 101) {
			String city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(city)) {
				cityName = city;
				cityButton.setText("城市:" + cityName);
				updateData(cityName, category_id);
			}

		}
		// Result 300 carries the chosen category id and name; -1 means nothing was chosen and the
		// filter stays as it was.
		if (resultCode == 300) {
			int cid = data.getIntExtra("category_id", -1);
			if (cid != -1) {
				category_id = cid;
				workTypebt.setText("行业:" + data.getStringExtra("name"));
				updateData(cityName, category_id);
			}
		}
	}

	/**
	 * Filters absent (null) are left out of the request, and page is reset to 1 so the handler
	 * replaces the list instead of appending to it.
	 */
	private void updateData(String cname, Integer cid) {
		RequestParams params = new RequestParams();
		if (cname != null) {
			params.put("city", cname);
		}
		if (cid != null) {
			params.put("category_id", cid.intValue());
		}
		page = 1;
		params.put("page", page);
		params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
