/*
 * Lists enterprises page by page and lets the user filter them by city and by industry category.
 * setData posts the first request, and later requests come from pulling up to load more, from
 * changing a filter, or from resetting the filters. Every reply goes to one handler. That handler
 * either replaces or appends rows depending on the page field, and it caches the category tree the
 * first time one arrives. Tapping a row opens PsyEnterpriseDetailActivity with the same endpoint
 * and the current category.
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

public class PsyEnterpriseSortActivity extends YMFoundationActivity {

	private PullToRefreshListView epsort_lv;
	private Context context;
	private PsyEnterpriseFirstSortAdapter epFSAdapter;
	/**
	 * 城市名称
	 */
	private String cityName = null;
	/**
	 * 企业分类Id
	 */
	private Integer category_id = null;
	private Button cityButton;
	/**
	 * The next page to request: the handler replaces the rows when it is 1 and appends otherwise.
	 * It is incremented only after a non-empty reply and reset to 1 by updateData.
	 */
	protected int page = 1;
	private String uriPort;
	private String toUri;
	private Button workTypebt;
	/**
	 * Set when a pull-up starts and cleared by the first non-start handler message, so a second
	 * pull cannot send a duplicate request for the same page.
	 */
	private boolean isRefreshing;
	private ImageView reset_img;
	/**
	 * Static so PsyEpSoftFirstActivity can be handed the same list. It is filled once from the
	 * first parsed reply and cleared in onDestroy.
	 */
	public static List<EnterpriseCategoryData.IndustryCategory> categorys;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Every message but the start (3) ends the pull-up state.
			if (msg.what != Constants.HANDRESUTL_START) {
				epsort_lv.onRefreshComplete();
				isRefreshing = false;
			}
			switch (msg.what) {
			case Constants.HANDRESUTL_START:
				CustomProgress.show(PsyEnterpriseSortActivity.this, "正在加载数据...", true, null);
				break;

			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;

			case Constants.HANDRESUTL_OK:
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
					// An empty reply clears the rows only for a first page, so a filter that
					// matches nothing empties the list, while running out of pages keeps what is
					// shown.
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
				if (ecData == null || ecData.data == null || ecData.data.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
					if (page == 1) {
						epFSAdapter.setData(new ArrayList<EnterpriseCategoryData.EnterpriseModel>());
						epFSAdapter.notifyDataSetChanged();
					}
				} else {

					// For example, with page at 3, the rows are appended and page becomes 4. After
					// a filter change resets page to 1, the rows are replaced, the adapter is set
					// again and page becomes 2.
					if (page == 1) {// 设置数据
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

				// This runs even when the reply had no enterprise rows, as long as it parsed; a
				// reply without categories leaves the cache null, so a later reply can still fill
				// it.
				if (categorys == null && ecData != null) {
					categorys = ecData.category;
				}
				break;

			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_entersort);
		initView();
	}

	private void setListener() {
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CityListActivity.class);
				// Request codes 100 and 10 are not checked on return; onActivityResult tells the
				// results apart by result code alone.
				startActivityForResult(intent, 100);
			}
		});
		workTypebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category picker can only open once a reply has supplied the category tree.
				if (categorys != null) {
					PsyEpSoftFirstActivity.categorys = categorys;
					Intent intent = new Intent(context, PsyEpSoftFirstActivity.class);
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
				// Reset clears both filters and the button labels, then reloads from page 1
				// without city or category parameters.
				cityButton.setText("城市：不限");
				workTypebt.setText("行业：不限");
				cityName = null;
				category_id = null;
				updateData(null, null);
			}
		});
		epsort_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, PsyEnterpriseDetailActivity.class);
				intent.putExtra("uriPort", uriPort);
				// The row id is cast to an index into the adapter, so the adapter's item ids must
				// equal their positions.
				intent.putExtra("id", ((EnterpriseCategoryData.EnterpriseModel) epFSAdapter.getItem((int) id)).id);
				if (category_id == null) {
					intent.putExtra("category_id", -1);
				} else {
					intent.putExtra("category_id", category_id);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);

			}
		});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		context = this;
		// step1 :初始化标题数据
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		findViewById(R.id.sortll).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText("心理机构");
		workTypebt = (Button) findViewById(R.id.workTypebt);
		cityButton = (Button) findViewById(R.id.citybt);
		reset_img = (ImageView) findViewById(R.id.reset_img);
		// step2 :初始化视图
		epFSAdapter = new PsyEnterpriseFirstSortAdapter(context);
		epsort_lv = (PullToRefreshListView) findViewById(R.id.epsort_lv);
		epsort_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		epsort_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		epsort_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		epsort_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		// The pull-up requests the current value of page, which the handler has already advanced
		// past the last loaded page.
		epsort_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;
					pullREToUpRefresh(page);
				}
			}
		});
		// step3 :初始化监听事件
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);
		}
		// Listeners are set before setData, but they only fire on user action, after toUri has
		// been set by setData.
		setListener();
		// step4 :初始化数据
		setData();
	}

	/**
	 * It always sends category_id and city, even when they are null, while updateData leaves out
	 * the filters that are null.
	 */
	public void pullREToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("app_id", getAppId());
		params.put("page", page);
		params.put("category_id", category_id);
		params.put("city", cityName);
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	/** 请求带的应用 id（盘子家的企业列表用自己的） */
	protected int getAppId() {
		return PsyPanguDataUtil.getInstance().getAppId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		categorys = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 初始化数据
	public void setData() {
		// The endpoint comes only from the intent, and toUri, which every later request uses, is
		// set here; the first request carries no filters.
		uriPort = getIntent().getStringExtra("uriPort");
		toUri = uriPort;
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("app_id", getAppId());
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 101 carries a chosen city and 300 a chosen category, and each one reloads
		// from page 1 while keeping the other filter.
		if (resultCode == 101) {
			String city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(city)) {
				cityName = city;
				cityButton.setText("城市:" + cityName);
				updateData(cityName, category_id);
			}
		}
		if (resultCode == 300) {
			// -1 means no category was chosen, and the filter stays as it was.
			int cid = data.getIntExtra("category_id", -1);
			if (cid != -1) {
				category_id = cid;
				workTypebt.setText("行业:" + data.getStringExtra("name"));
				updateData(cityName, category_id);
			}

		}
	}

	/**
	 * 更新数据
	 */
	private void updateData(String cname, Integer cid) {
		// The filters are added only when they are set. Page is reset to 1 before the request so
		// the handler replaces the list instead of appending to it.
		RequestParams params = new RequestParams();
		if (cname != null) {
			params.put("city", cname);
		}
		if (cid != null) {
			params.put("category_id", cid.intValue());
		}
		this.page = 1;
		params.put("page", page);
		params.put("app_id", getAppId());
		AsyncGotUtil.postAsyncStr(toUri, params, handler);
	}
}
