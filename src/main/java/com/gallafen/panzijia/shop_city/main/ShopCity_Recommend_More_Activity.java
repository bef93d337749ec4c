/*
 * Shows a paged grid of products fetched from the URL passed in the intent extra "uriPort".
 * initData creates an empty adapter and posts the first request; each later pull-up on the scroll
 * view posts a request for the next page. Both response handlers parse the body with Gson into
 * ShopListProductView, append its products to the adapter's list and advance page only when at
 * least one product arrived, so an empty or unparsable reply leaves page unchanged and the next
 * pull asks for the same page again. The shared isRefreshing flag keeps requests from overlapping,
 * and stopRefresh clears it in each handler's handerFinish.
 */
package com.gallafen.panzijia.shop_city.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.shop_city.shoplist.ShopListProductView;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.MyGridView;

import java.util.ArrayList;

public class ShopCity_Recommend_More_Activity extends YMFoundationActivity {
	
	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyGridView gridView;
	
	
	/**
	 * Endpoint read from the intent in initData; both the first load and every pull-up post to it.
	 */
	private String toUriPort;
	
	private ThridEightGridViewAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and grows only after a page yields products, so after
	 * pages 1 and 2 have loaded it holds 3.
	 */
	protected int page=1;
	/**
	 * True while a request is in flight: it is set before each post and reset in stopRefresh, so
	 * pulls made meanwhile are ignored.
	 */
	private boolean isRefreshing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initData, which hands the adapter to gridView.
		setContentView(R.layout.activity_shopcity_third_eight_gridview);
		initTitleBar();
		initView();
		initData();
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		findViewById(R.id.back_Img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				AEffectUtil.OUT_ANIM(ShopCity_Recommend_More_Activity.this);
			}
		});
		// Any exception from the title colour lookup is swallowed, so the title bar keeps its
		// layout background.
		try {
			findViewById(R.id.changeBG_tv).setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {}
		
	}
	
	
	
	private void initView() {
		pull_refresh_scrollview=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		// getLoadingLayoutProxy(false, true) picks only the end (pull-up) loading layout, so these
		// labels describe loading more, not the top edge.
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");
		
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(!isRefreshing){
					isRefreshing = true;
					pullREToUpRefresh(page);
				}
			}
			
		});
		
		gridView=(MyGridView)findViewById(R.id.gridView);
	}


	
	/**
	 * 上拉加载更多的数据
	 * @param pageNo 页码
	 */
	protected void pullREToUpRefresh(int pageNo) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		
		CommonHandler.IHanderlOK iHanderlOK=new CommonHandler.SimpleIHandlerOk() {
			
			@Override
			public void handerStart(Message msg) {}
			
			@Override
			public void handerOk(Message msg) {
				// An empty body shows the no-more-data tip and leaves page and the list untouched.
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(),
							R.string.no_more_data);
				}else {
					//获取的是集合数据
					ShopListProductView shopListProductView;
					try {
						shopListProductView = new Gson().fromJson(msg.obj.toString(), ShopListProductView.class);
					} catch (JsonSyntaxException e) {
						shopListProductView = null; // not JSON, e.g. an error page: no data
					}
					// Null here comes from the parse failure above; an empty product list is
					// handled the same way, so page does not advance.
					if(shopListProductView==null || ToolUtil.isListEmpty(shopListProductView.product)){
						TipUtil.showTip(getApplicationContext(),
								R.string.no_more_data);
					}else {
						//数据添加
						adapter.mDatas.addAll(shopListProductView.product);
						//pageno 增加
						adapter.notifyDataSetChanged();
						// Incremented only after the items are appended, so page always names the
						// next page not yet shown.
						page++;
					}
				}
			}
			
			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// Ends the pull spinner and clears the isRefreshing guard once the request
				// finishes, so the next pull can start a request.
				stopRefresh();
			}
		};
		// The reply reaches the callbacks above through CommonHandler.
		AsyncGotUtil.postAsyncStr(toUriPort, params, new CommonHandler(this, iHanderlOK));
	}
	
	/**
	 * 第一次进去初始化数据
	 */
	private void initData() {
		// The adapter starts with an empty list; both response handlers append to its mDatas in
		// place and then call notifyDataSetChanged.
		adapter = new ThridEightGridViewAdapter(ShopCity_Recommend_More_Activity.this, new ArrayList<ShopCityInitDataView.ShopCityProduct>());
		gridView.setAdapter(adapter);

		toUriPort = getIntent().getStringExtra("uriPort");

		// Holds the guard for the first request, so a pull before it finishes does not load the
		// same page again; stopRefresh clears it.
		isRefreshing = true;
		RequestParams params = new RequestParams();
		params.put("page", page);

		// Same parsing and paging as in pullREToUpRefresh, so a successful first load leaves page
		// at 2.
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(),
							R.string.no_more_data);
				} else {
					ShopListProductView shopListProductView;
					try {
						shopListProductView = new Gson().fromJson(msg.obj.toString(), ShopListProductView.class);
					} catch (JsonSyntaxException e) {
						shopListProductView = null; // not JSON, e.g. an error page: no data
					}
					if(shopListProductView==null || ToolUtil.isListEmpty(shopListProductView.product)){
						TipUtil.showTip(getApplicationContext(),
								R.string.no_more_data);
					}else {
						//数据添加
						adapter.mDatas.addAll(shopListProductView.product);
						//pageno 增加
						adapter.notifyDataSetChanged();
						page++;
					}
				}
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				stopRefresh();
			}
		};
		AsyncGotUtil.postAsyncStr(toUriPort, params,
				new CommonHandler(this, iHanderlOK));
	}

	/**
	 * Called from both handerFinish callbacks.
	 */
	protected void stopRefresh() {
		isRefreshing=false;
		pull_refresh_scrollview.onRefreshComplete();
	}
}
