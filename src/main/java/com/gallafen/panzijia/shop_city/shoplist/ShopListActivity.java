/*
 * Shows one category's products in two orderings, by sales and by price, each displayed either as
 * a pull-to-refresh list or as a grid inside a pull-to-refresh scroll view. onCreate reads the
 * request port and builds the views and listeners. initData then sends page 1 of both orderings
 * together behind a non-cancelable dialog. Each ordering keeps its own product list, page counter
 * and pair of adapters: CHOOSE_SALES picks which pair is attached, and CHOOSE_LV picks which
 * widget is visible. Pulling up fetches the next page of the current ordering, and the refreshing
 * flags block display-mode changes until stopRefresh clears them.
 */
package com.gallafen.panzijia.shop_city.shoplist;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView.ShopCityProduct;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonHandler.IHanderlOK;
import com.gallafen.panzijia.view.CommonHandler.SimpleIHandlerOk;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家商品分类列表
 */
public class ShopListActivity extends YMFoundationActivity implements OnClickListener {
	/**
	 * True while the list is shown and false for the grid; chooseLv and chooseGv set it, and the
	 * display-mode button flips it.
	 */
	private boolean CHOOSE_LV = true;
	/**
	 * True when the sales-ordered adapters are attached and false for price order; it also decides
	 * which request a pull-up sends.
	 */
	private boolean CHOOSE_SALES = true;
	public PullToRefreshListView shoplist_lv;
	private GridView shoplist_gv;
	/**
	 * Each ordering has a list adapter and a grid adapter built on the same data list, and every
	 * loader notifies both after appending, so the hidden widget stays current too.
	 */
	private ShopListLvAdapter salesLvAdapter;
	private ShopListGvAdapter salesGvAdapter;
	private ShopListLvAdapter priceLvAdapter;
	private ShopListGvAdapter priceGvAdapter;
	private RelativeLayout sales_rl;
	private RelativeLayout prise_rl;
	private TextView sales_title_tv;
	private TextView prise_title_tv;
	private ImageView salesImg;
	private ImageView priseImg;
	private Spinner chooseShowType_spinner;
	private Button chooseShowType_bt;
	private List<ShopCityProduct> salesData;
	private List<ShopCityProduct> priceData;
	/**
	 * Next page to request for each ordering; it starts at 1 and advances only when a page returns
	 * at least one product.
	 */
	protected int sales_page = 1;
	protected int prise_page = 1;
	/**
	 * Set when a pull-up starts on the list or the grid, and cleared by stopRefresh; while either
	 * is set, further pulls on that widget and any display-mode change are ignored.
	 */
	protected boolean islvRefreshing = false;
	protected boolean isgvRefreshing = false;
	/**
	 * Request address read from the left-menu data in onCreate; every request in this class posts
	 * to it.
	 */
	private String port;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Counts finished initial loads; the dialog closes when both initSalesData and initPriceData
	 * have reached handerFinish, that is, when the count hits 2.
	 */
	private int loadFirstData = 0;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoplist);
		// Read before initData, because initData's requests post to port.
		port = PanguDataUtil.getInstance().getLeftMenuData(getApplicationContext()).shop_port;
		initTitleBar();
		initView();
		setListener();
		initData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		findViewById(R.id.back_Img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopListActivity.this.finish();
				AEffectUtil.OUT_ANIM(ShopListActivity.this);
			}
		});
		TextView titleBar_tv = (TextView) findViewById(R.id.changeBG_tv);
		// Any failure while applying the title colour is swallowed, leaving the layout's own
		// background.
		try {
			titleBar_tv.setBackgroundColor(ToolUtil.getTitleBackColor(ShopListActivity.this));
		} catch (Exception e) {
		}
	}

	/**
	 * Creates fresh, empty sales and price lists and wraps each in a list adapter and a grid
	 * adapter. It must run before chooseSales attaches adapters and before any handler appends to
	 * the lists.
	 */
	public void initAdatper() {
		salesData = new ArrayList<ShopCityProduct>();
		priceData = new ArrayList<ShopCityProduct>();
		salesLvAdapter = new ShopListLvAdapter(ShopListActivity.this, salesData);
		salesGvAdapter = new ShopListGvAdapter(ShopListActivity.this, salesData);
		priceLvAdapter = new ShopListLvAdapter(ShopListActivity.this, priceData);
		priceGvAdapter = new ShopListGvAdapter(ShopListActivity.this, priceData);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		initAdatper();
		// The dialog is created and shown before the requests go out, because both initial finish
		// handlers dismiss it.
		dialog = new ProgressDialog(ShopListActivity.this);
		dialog.setTitle(R.string.data_loding);
		dialog.setCancelable(false);
		dialog.show();
		// Both page-1 requests go out together and can finish in either order, which is why
		// loadFirstData counts finishes instead of trusting one callback.
		initSalesData();
		initPriceData();
		// Sales is the starting ordering. Without the bigImg extra (default false) the list is
		// shown and the button offers the grid; with it set, the reverse.
		chooseSales();
		if (!getIntent().getBooleanExtra("bigImg", false)) {
			chooseShowType_bt.setText("大图");
			chooseLv();
		} else {
			chooseShowType_bt.setText("列表");
			chooseGv();
		}
	}

	private void initSalesData() {
		// A missing category_id extra is sent as -1.
		int category_id = getIntent().getIntExtra("category_id", -1);
		RequestParams sales_params = new RequestParams();
		sales_params.put("page", sales_page);
		sales_params.put("cmd", 1001);
		sales_params.put("category_id", category_id);
		sales_params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		LogSer.e("params : page = " + sales_page + ",cmd = 1001,category_id = " + category_id + ",app_id = " + PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		IHanderlOK iHanderlOK = new SimpleIHandlerOk() {
			@Override
			public void handerStart(Message msg) {
			}

			@Override
			public void handerOk(Message msg) {
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					return;
				}
				ShopListProductView shopListProductView;
				try {
					shopListProductView = new Gson().fromJson(msg.obj.toString(), ShopListProductView.class);
				} catch (JsonSyntaxException e) {
					shopListProductView = null; // not JSON, e.g. an error page: no data
				}
				// Only a parsed page with at least one product is appended; otherwise the
				// no-more-data tip shows and sales_page stays put, so the next pull asks for that
				// page again. Example: page 1 returns 10 products, salesData grows to 10 and
				// sales_page becomes 2.
				if (shopListProductView != null && !ToolUtil.isListEmpty(shopListProductView.product)) {
					salesData.addAll(shopListProductView.product);
					salesLvAdapter.notifyDataSetChanged();
					salesGvAdapter.notifyDataSetChanged();
					sales_page++;
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}

			@Override
			public void handerFinish(Message msg) {
				stopRefresh();
				// Counts this finish toward the two initial loads; once the price loader's finish
				// also runs, the count is 2 and the dialog closes.
				loadFirstData += 1;
				if (loadFirstData == 2) {
					dialog.dismiss();
				}
			}
		};
		AsyncGotUtil.postAsyncStr(port, sales_params, new CommonHandler(ShopListActivity.this, iHanderlOK));
	}

	private void initPriceData() {
		RequestParams price_params = new RequestParams();
		price_params.put("page", prise_page);
		price_params.put("cmd", 1001);
		price_params.put("category_id", getIntent().getIntExtra("category_id", -1));
		price_params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		// Matches the sales request except for order=price, which is the only thing that separates
		// the two orderings' requests.
		price_params.put("order", "price");
		IHanderlOK iHanderlOK = new SimpleIHandlerOk() {
			@Override
			public void handerStart(Message msg) {
			}

			@Override
			public void handerOk(Message msg) {
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					return;
				}
				ShopListProductView shopListProductView;
				try {
					shopListProductView = new Gson().fromJson(msg.obj.toString(), ShopListProductView.class);
				} catch (JsonSyntaxException e) {
					shopListProductView = null; // not JSON, e.g. an error page: no data
				}
				// Same append rule as the sales loader, applied to priceData and prise_page.
				if (shopListProductView != null && !ToolUtil.isListEmpty(shopListProductView.product)) {
					priceData.addAll(shopListProductView.product);
					priceLvAdapter.notifyDataSetChanged();
					priceGvAdapter.notifyDataSetChanged();
					prise_page++;
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}

			@Override
			public void handerFinish(Message msg) {
				stopRefresh();
				loadFirstData += 1;
				if (loadFirstData == 2) {
					dialog.dismiss();
				}
			}
		};
		AsyncGotUtil.postAsyncStr(port, price_params, new CommonHandler(ShopListActivity.this, iHanderlOK));
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		shoplist_lv = (PullToRefreshListView) findViewById(R.id.shoplist_lv);
		// Loading is triggered only by pulling from the bottom, so the gesture means "load the
		// next page". The labels that follow apply to the end loading layout only
		// (getLoadingLayoutProxy(false, true)).
		shoplist_lv.setMode(Mode.PULL_UP_TO_REFRESH);
		shoplist_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		shoplist_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		shoplist_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		shoplist_gv = (GridView) findViewById(R.id.shoplist_gv);
		sales_rl = (RelativeLayout) findViewById(R.id.sales_rl);
		prise_rl = (RelativeLayout) findViewById(R.id.prise_rl);
		sales_title_tv = (TextView) findViewById(R.id.sales_title_tv);
		prise_title_tv = (TextView) findViewById(R.id.prise_title_tv);
		salesImg = (ImageView) findViewById(R.id.salesImg);
		priseImg = (ImageView) findViewById(R.id.priseImg);
		chooseShowType_bt = (Button) findViewById(R.id.chooseShowType_bt);
		chooseShowType_spinner = (Spinner) findViewById(R.id.chooseShowType_spinner);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// The grid sits inside this scroll view, so the scroll view gets the same bottom-only pull
		// setup as the list.
		pull_refresh_scrollview.setMode(Mode.PULL_UP_TO_REFRESH);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		sales_rl.setOnClickListener(this);
		prise_rl.setOnClickListener(this);
		chooseShowType_bt.setOnClickListener(this);
		chooseShowType_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The first callback is skipped, so the Spinner's initial selection report does not
			// override the mode initData chose.
			private boolean firstInit = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (firstInit) {
					firstInit = false;
				} else {
					String[] styles = getResources().getStringArray(R.array.shoplist_style);
					// Non-short-circuit OR of both flags: while any refresh is in progress, the
					// style change is ignored.
					if (isgvRefreshing | islvRefreshing) {
						return;
					}
					// The style is matched by the text of the selected array entry, not its
					// position. The entry equal to the grid button label selects the grid; any
					// other entry selects the list.
					if ("大图".equals(styles[pos])) {
						chooseGv();
					} else {
						chooseLv();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		shoplist_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The flag stops a second pull from sending a duplicate request before stopRefresh
				// runs. The page sent is the current counter of whichever ordering is attached.
				if (!islvRefreshing) {
					islvRefreshing = true;
					if (CHOOSE_SALES) {
						pullSALESToUpRefresh(sales_page);
					} else {
						pullPORISEToUpRefresh(prise_page);
					}
				}
			}
		});
		pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!isgvRefreshing) {
					isgvRefreshing = true;
					if (CHOOSE_SALES) {
						pullSALESToUpRefresh(sales_page);
					} else {
						pullPORISEToUpRefresh(prise_page);
					}
				}
			}
		});
	}

	/**
	 * Sends tempPage for the sales ordering, appends to salesData on success and advances the
	 * sales_page field. Unlike the initial loader, it shows a progress dialog in handerStart,
	 * closes it in handerFinish and leaves loadFirstData untouched.
	 */
	protected void pullSALESToUpRefresh(int tempPage) {
		RequestParams sales_params = new RequestParams();
		sales_params.put("page", tempPage);
		sales_params.put("cmd", 1001);
		int category_id = getIntent().getIntExtra("category_id", -1);
		sales_params.put("category_id", category_id);
		sales_params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		IHanderlOK freshHanderlOK = new SimpleIHandlerOk() {
			@Override
			public void handerStart(Message msg) {
				CustomProgress.show(ShopListActivity.this, getResources().getString(R.string.data_loding), false, null);
			}

			@Override
			public void handerOk(Message msg) {
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					return;
				}
				ShopListProductView shopListProductView;
				try {
					shopListProductView = new Gson().fromJson(msg.obj.toString(), ShopListProductView.class);
				} catch (JsonSyntaxException e) {
					shopListProductView = null; // not JSON, e.g. an error page: no data
				}
				if (shopListProductView != null && !ToolUtil.isListEmpty(shopListProductView.product)) {
					salesData.addAll(shopListProductView.product);
					salesLvAdapter.notifyDataSetChanged();
					salesGvAdapter.notifyDataSetChanged();
					sales_page++;
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}

			@Override
			public void handerFinish(Message msg) {
				CustomProgress.disDia();
				stopRefresh();
			}
		};
		AsyncGotUtil.postAsyncStr(port, sales_params, new CommonHandler(ShopListActivity.this, freshHanderlOK));
	}

	/**
	 * Appends the next price page to priceData and moves prise_page forward on success.
	 */
	public void pullPORISEToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("cmd", 1001);
		params.put("category_id", getIntent().getIntExtra("category_id", -1));
		params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
		// Uses the same parameters as initPriceData, so page N continues the sequence that page 1
		// began there.
		params.put("order", "price");
		IHanderlOK freshHanderlOK = new SimpleIHandlerOk() {
			@Override
			public void handerStart(Message msg) {
				CustomProgress.show(ShopListActivity.this, getResources().getString(R.string.data_loding), false, null);
			}

			@Override
			public void handerOk(Message msg) {
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					return;
				}
				ShopListProductView shopListProductView;
				try {
					shopListProductView = new Gson().fromJson(msg.obj.toString(), ShopListProductView.class);
				} catch (JsonSyntaxException e) {
					shopListProductView = null; // not JSON, e.g. an error page: no data
				}
				if (shopListProductView != null && !ToolUtil.isListEmpty(shopListProductView.product)) {
					priceData.addAll(shopListProductView.product);
					priceLvAdapter.notifyDataSetChanged();
					priceGvAdapter.notifyDataSetChanged();
					prise_page++;
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}

			@Override
			public void handerFinish(Message msg) {
				CustomProgress.disDia();
				stopRefresh();
			}
		};
		AsyncGotUtil.postAsyncStr(port, params, new CommonHandler(ShopListActivity.this, freshHanderlOK));
	}

	/**
	 * Clears both flags and completes both pull widgets, whichever one started the request, so any
	 * loader's finish callback can call it.
	 */
	public void stopRefresh() {
		islvRefreshing = false;
		isgvRefreshing = false;
		shoplist_lv.onRefreshComplete();
		pull_refresh_scrollview.onRefreshComplete();
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the exit animation after finishing, as the title bar's back arrow does.
		AEffectUtil.OUT_ANIM(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sales_rl:
				// Tapping the tab that is already active does nothing. Otherwise the tapped tab's
				// title and arrow get the active colour and image, the other tab is reset, and its
				// adapters are attached. No request is sent, because both orderings were loaded in
				// initData.
				if (!CHOOSE_SALES) {
					sales_title_tv.setTextColor(Color.parseColor("#E12929"));
					prise_title_tv.setTextColor(Color.parseColor("#5D5D5D"));
					salesImg.setImageResource(R.drawable.down_pic);
					priseImg.setImageResource(R.drawable.up_pic);
					chooseSales();
				}
				break;
			case R.id.prise_rl:
				if (CHOOSE_SALES) {
					prise_title_tv.setTextColor(Color.parseColor("#E12929"));
					sales_title_tv.setTextColor(Color.parseColor("#5D5D5D"));
					priseImg.setImageResource(R.drawable.down_pic);
					salesImg.setImageResource(R.drawable.up_pic);
					choosePrice();
				}
				break;
			case R.id.chooseShowType_bt:
				// Refused while a pull is in progress. CHOOSE_LV is flipped here, and the button
				// then names the mode not shown: when the list shows, the button offers the grid.
				if (isgvRefreshing | islvRefreshing) {
					return;
				}
				CHOOSE_LV = !CHOOSE_LV;
				if (CHOOSE_LV) {
					chooseLv();
					chooseShowType_bt.setText("大图");
				} else {
					chooseGv();
					chooseShowType_bt.setText("列表");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 选择gv
	 */
	private void chooseGv() {
		// The grid becomes visible only through its parent scroll view, which is shown here too;
		// chooseLv hides both.
		CHOOSE_LV = false;
		shoplist_gv.setVisibility(View.VISIBLE);
		shoplist_lv.setVisibility(View.GONE);
		pull_refresh_scrollview.setVisibility(View.VISIBLE);
	}

	/**
	 * 选择lv
	 */
	private void chooseLv() {
		CHOOSE_LV = true;
		shoplist_lv.setVisibility(View.VISIBLE);
		shoplist_gv.setVisibility(View.GONE);
		pull_refresh_scrollview.setVisibility(View.GONE);
	}

	/**
	 * 选择销量
	 */
	public void chooseSales() {
		CHOOSE_SALES = true;
		// Both widgets get the sales adapters, so a later display-mode switch keeps the same
		// ordering.
		shoplist_lv.setAdapter(salesLvAdapter);
		shoplist_gv.setAdapter(salesGvAdapter);
	}

	/**
	 * 选择价格
	 */
	public void choosePrice() {
		CHOOSE_SALES = false;
		shoplist_lv.setAdapter(priceLvAdapter);
		shoplist_gv.setAdapter(priceGvAdapter);
	}

}
