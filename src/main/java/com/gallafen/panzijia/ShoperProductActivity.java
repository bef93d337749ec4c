/*
 * Shows one enterprise's products as a paged list, fetched by posting form parameters (cmd 1002,
 * enterprise_id, an optional category_id, page and app_id) to a URI taken from the intent or from
 * ToolUtil. initData sends the first request to callHandler, which drives the progress dialog,
 * switches between the list and a retry tip, and appends the parsed items. Pulling up at the
 * bottom calls pullFORJOBToUpRefresh with the shared page counter, and loadMoreHandler appends the
 * next batch. The category label opens ProCategoryActivity; a result code of 300 resets page to 1
 * and replaces the list. The last parsed ProductData and the tapped ProductInfo are kept in public
 * static fields instead of intent extras.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.ProductData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 企业商品列表页面
 */
public class ShoperProductActivity extends Activity {

	private TextView type_tv;
	private TextView tip_tv;
	private PullToRefreshListView product_lv;
	private ProDataAdapter proDataAdapter;

	/**
	 * Reassigned by each of the three response paths whenever a body is parsed, and set to null on
	 * malformed JSON. The category click handler reads its category list, so the categories
	 * offered come from the latest response.
	 */
	public static ProductData productData;
	/**
	 * Set on item click just before ProductDeatilActivity starts; the item travels through this
	 * static field, not through the intent.
	 */
	public static ProductData.ProductInfo productInfo;
	/**
	 * -1 means no category filter: every request built here then leaves out the category_id
	 * parameter.
	 */
	private int category_id = -1;
	private int enterprise_id;
	private String uriPort;
	protected ArrayList<String> imgs;
	protected ArrayList<String> imglinks;
	/**
	 * Copied from uriPort in initData; all three request paths post to this address.
	 */
	private String toUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoperproduct);
		// initView must run first: initData reads enterprise_id and category_id and uses
		// product_lv, which initView assigns.
		initView();
		initData();
	}

	private void initData() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
		// Any exception from the title colour lookup is swallowed, so the title bar keeps its
		// layout colour.
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShoperProductActivity.this.finish();
				AEffectUtil.OUT_ANIM(ShoperProductActivity.this);
			}
		});
		uriPort = getIntent().getStringExtra("uriPort");
		if (uriPort == null) {
			uriPort = ToolUtil.getProductUri();
		}
		toUri = uriPort;

		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);
		}
		// Also runs again on every retry through updateData, which re-registers the refresh
		// listener and clears isRefreshing.
		initPullToLV();
		// The first request uses the current page, which stays 1 until a response actually adds
		// items.
		RequestParams params = new RequestParams();
		params.put("enterprise_id", this.enterprise_id);
		params.put("cmd", 1002);
		if (category_id != -1) {
			params.put("category_id", category_id);
		}
		params.put("page", page);
		params.put("app_id", PanguDataUtil.getInstance().getAppId(this));
		// callHandler reacts to the START, OK, FAILURE and FINISH codes, so this path shows the
		// progress dialog and the retry tip.
		AsyncGotUtil.postAsyncStr(toUri, params, callHandler);
	}

	public void initPullToLV() {
		// Only pulling up at the bottom triggers loading; the list never reloads from the top.
		product_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		product_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		product_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		product_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		product_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The flag blocks a second pull while a request is in flight, so the same
						// page is not requested twice. stopRefresh clears it when loadMoreHandler
						// receives a message.
						if (!isRefreshing) {
							isRefreshing = true;
							// Passes the page field; the method parameter of the same name shadows
							// it.
							pullFORJOBToUpRefresh(page);
						}
					}
				});
	}

	/**
	 * Builds the same parameters as the first load but sends them to loadMoreHandler, so results
	 * are appended without touching the tip view or the progress dialog.
	 */
	public void pullFORJOBToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("enterprise_id", this.enterprise_id);
		params.put("cmd", 1002);
		if (category_id != -1) {
			params.put("category_id", category_id);
		}
		params.put("page", page);
		params.put("app_id", PanguDataUtil.getInstance().getAppId(this));
		AsyncGotUtil.postAsyncStr(toUri, params, loadMoreHandler);
	}

	/**
	 * Next page to request. It grows only after a response with non-empty data, so an empty or
	 * failed response retries the same page. Example: the first load adds items and page becomes
	 * 2; a pull asks for 2; if that comes back empty, page stays 2.
	 */
	protected int page = 1;

	/**
	 * 加载更多数据的回调
	 */
	private Handler loadMoreHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			stopRefresh();
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				// An OK message is expected to carry a body in msg.obj; an empty body counts as
				// the end of the data.
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					break;
				}
				try {
					productData = new Gson().fromJson(msg.obj.toString(),
							ProductData.class);
				} catch (JsonSyntaxException e) {
					productData = null; // not JSON, e.g. an error page: no data
				}
				// A null parse or an empty data list shows the no-more-data tip and leaves page
				// unchanged.
				if (productData != null
						&& (!ToolUtil.isListEmpty(productData.data))) {
					page++;
					proDataAdapter.infoDatas.addAll(productData.data);
					proDataAdapter.notifyDataSetChanged();
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				break;
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			}
		};
	};

	private boolean isRefreshing = false;

	/**
	 * Clears the pull guard and stops the list's loading indicator. Without it, no further pull
	 * could start a request.
	 */
	public void stopRefresh() {
		isRefreshing = false;
		product_lv.onRefreshComplete();
	}

	private Handler callHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before every message is handled; the START case shows it
			// again.
			CustomProgress.disDia();
			switch (msg.what) {
			// On failure the list is hidden and tip_tv becomes the tap-to-retry control. Its text
			// depends on whether a network is available.
			case Constants.HANDRESUTL_FAILURE:
				// 提示网络错误
				tip_tv.setVisibility(View.VISIBLE);
				product_lv.setVisibility(View.GONE);
				if (ToolUtil.isNetworkAvailable(ShoperProductActivity.this)) {
					tip_tv.setText("数据获取出错，点击重试");
				} else {
					tip_tv.setText("请检查网络，点击重试");
				}
				break;
			case Constants.HANDRESUTL_OK:
				tip_tv.setVisibility(View.GONE);
				product_lv.setVisibility(View.VISIBLE);
				// An empty body still leaves the list visible, just with no items.
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					break;
				}
				try {
					productData = new Gson().fromJson((String) msg.obj,
							ProductData.class);
				} catch (JsonSyntaxException e) {
					productData = null; // not JSON, e.g. an error page: no data
				}
				if (productData != null
						&& (!ToolUtil.isListEmpty(productData.data))) {
					// Appends rather than replaces, so a retry through tip_tv adds to whatever
					// items are already listed.
					page++;
					proDataAdapter.infoDatas.addAll(productData.data);
					proDataAdapter.notifyDataSetChanged();
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(ShoperProductActivity.this, "数据加载中...",
						true, null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			}
		};
	};

	/**
	 * Clears the tip text, then reruns initData with the current page and category.
	 */
	public void updateData() {
		tip_tv.setText("");
		// Retries the first load with the same parameters.
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Extras default to enterprise 0 and no category filter (-1).
		this.enterprise_id = getIntent().getIntExtra("enterprise_id", 0);
		this.category_id = getIntent().getIntExtra("category_id", -1);
		type_tv = (TextView) findViewById(R.id.type_tv);
		type_tv.setText("类别");
		type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works only after a response has been parsed with a non-empty category list;
				// otherwise a tip is shown.
				if (productData != null
						&& (!ToolUtil.isListEmpty(productData.category))) {
					Intent intent = new Intent(ShoperProductActivity.this,
							ProCategoryActivity.class);
					intent.putExtra("ProductCategory", (Serializable) productData.category);
					intent.putExtra("uriPort", uriPort);
					// The result is handled in onActivityResult, which checks only the result code
					// 300, not this request code 200.
					startActivityForResult(intent, 200);
				} else {
					TipUtil.showTip(getApplicationContext(), "没有条件数据");
				}
			}
		});
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		tip_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateData();
			}
		});
		product_lv = (PullToRefreshListView) findViewById(R.id.product_lv);
		product_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id comes from getItemId, which returns the adapter index, so it indexes
				// infoDatas directly.
				productInfo = (ProductData.ProductInfo) proDataAdapter.getItem((int) id);
				Intent intent = new Intent(ShoperProductActivity.this,
						ProductDeatilActivity.class);
				intent.putExtra("ISShoper", true); 
				startActivity(intent);
			}
		});
		// Starts empty, so nothing is shown until callHandler appends the first page.
		proDataAdapter = new ProDataAdapter(new ArrayList<ProductData.ProductInfo>());
		product_lv.setAdapter(proDataAdapter);
	}

	/**
	 * infoDatas is either appended to in place (first load, load more) or replaced wholesale
	 * (category change); each change is followed by notifyDataSetChanged.
	 */
	class ProDataAdapter extends BaseAdapter {
		private List<ProductData.ProductInfo> infoDatas;

		public ProDataAdapter(List<ProductData.ProductInfo> infoDatas) {
			this.infoDatas = infoDatas;
		}

		public int getCount() {
			return infoDatas.size();
		}

		public Object getItem(int position) {
			return infoDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view gets its holder attached as a tag; recycled rows reuse that holder,
			// so findViewById runs once per inflated row.
			if (convertView == null) {
				convertView = View.inflate(ShoperProductActivity.this,
						R.layout.item_product_lvl, null);
				ViewHoler viewHoler = new ViewHoler();
				viewHoler.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				viewHoler.intro_tv = (TextView) convertView
						.findViewById(R.id.intro_tv);
				viewHoler.money_tv = (TextView) convertView
						.findViewById(R.id.money_tv);
				viewHoler.enterprise_img = (ImageView) convertView
						.findViewById(R.id.enterprise_img);
				convertView.setTag(viewHoler);
			}
			ViewHoler viewHoler = (ViewHoler) convertView.getTag();
			viewHoler.title_tv.setText(infoDatas.get(position).title);
			viewHoler.intro_tv.setText(infoDatas.get(position).info);
			viewHoler.money_tv.setText("￥" + infoDatas.get(position).price);
			List<String> images = infoDatas.get(position).image;
			// With no image, the image view is left as it was.
			if (images == null || images.size() == 0) {
				return convertView;
			}
			// Only the first image of the product is displayed.
			ToolUtil.displayImg(images.get(0), viewHoler.enterprise_img);
			return convertView;
		}

	}

	class ViewHoler {
		public TextView title_tv;
		public TextView intro_tv;
		public TextView money_tv;
		public ImageView enterprise_img;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.myslide_in_left,
				R.anim.myslide_out_right);
	}

	/**
	 * Result code 300 means a category was picked, and data is then read without a null check. The
	 * code resets paging, requests page 1 with the returned category (-1 drops the filter) and
	 * replaces the list. Example: page is 4, a category is chosen, page 1 is requested, and on
	 * success page becomes 2 with only the new items listed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 300) {
			category_id = data.getIntExtra("category_id", -1);
			page = 1;
			RequestParams params = new RequestParams();
			params.put("enterprise_id", enterprise_id);
			params.put("cmd", 1002);
			params.put("page", page);
			if (category_id != -1) {
				params.put("category_id", category_id);
			}
			params.put("app_id", PanguDataUtil.getInstance().getAppId(this));
			// Only the OK callback is supplied here; any other codes are left to CommonHandler.
			CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

				@Override
				public void handerOk(Message msg) {
					if (ToolUtil.isEmpty(msg.obj.toString())) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else {
						try {
							productData = new Gson().fromJson((String) msg.obj,
									ProductData.class);
						} catch (JsonSyntaxException e) {
							productData = null; // not JSON, e.g. an error page: no data
						}
						LogSer.e("productActivity productData = "
								+ productData);
						if (productData != null
								&& (!ToolUtil.isListEmpty(productData.data))) {
							page++;
							// The adapter now holds productData.data itself, so later load-more
							// appends go into that same list.
							proDataAdapter.infoDatas = productData.data;
							proDataAdapter.notifyDataSetChanged();
						} else {
							TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
							// An empty result clears the previous category's products, instead of
							// leaving them listed.
							proDataAdapter.infoDatas = new ArrayList<ProductData.ProductInfo>();
							proDataAdapter.notifyDataSetChanged();
						}
					}
				}
			};
			AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(this,
					iHanderlOK));
		}
	}
}
