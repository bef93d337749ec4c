/*
 * Lists shop items either as a pull-to-refresh list or as a grid, chosen by the type extra of the
 * launching intent; only the string 1 picks the list. Both layouts bind rows from
 * MyDataSource.getShop through a SimpleAdapter and open BabyActivity on any item click. In list
 * mode, refresh and load-more wait two seconds on a handler and then stop the indicators, without
 * touching the adapter.
 */
package com.gallafen.panzijia.main.second.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.update.listview.XListView;
import com.gallafen.panzijia.util.MyDataSource;

public class ShopSecondActivity extends Activity implements XListView.IXListViewListener{
	String type="0";
	private GridView showDriview;
	private XListView showLiview;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_second);
		if(getIntent().getExtras()!=null){
			// getStringExtra can still return null if the extras lack this key; the equals check
			// below then falls through to the grid.
			type=getIntent().getStringExtra("type");
		}
		showDriview =  (GridView) findViewById(R.id.shop_griview);
		showLiview =  (XListView) findViewById(R.id.filter_view);
		if("1".equals(type)){
			inintListview();
		}else{
			inintGriview();
		}
		
	}
	/**
	 * 初始化ListView
	 */
	@SuppressWarnings("deprecation")
	private void inintListview(){
		//上拉加载可用
		showLiview.setPullLoadEnable(true,5,10);
		// The listener and mHandler are set up only in list mode, so onRefresh and onLoadMore,
		// which post on mHandler, are driven only from here.
		showLiview.setXListViewListener(this);
		mHandler = new Handler();
		showDriview.setVisibility(View.GONE);
		showLiview.setVisibility(View.VISIBLE);
		String[] from = { "icon", "desc", "id", "price", "xiaoliang" };
		// Keys in from map by position onto the view ids, so desc fills house_item_title and id
		// fills shop_item_dist.
		SimpleAdapter adapter = new SimpleAdapter(this,
				MyDataSource.getShop(), R.layout.list_shop_item, from,
				new int[] { R.id.shop_item_image, R.id.house_item_title,
						R.id.shop_item_dist, R.id.shop_item_agent_price,R.id.shop_item_xiaoliang});
	    showLiview.setAdapter(adapter);
	    showLiview.setOnItemClickListener(myOnItemClickListener());
	}
	/**
	 * 初始化GridView
	 */
	@SuppressWarnings("deprecation")
	private void inintGriview(){
		showDriview.setVisibility(View.VISIBLE);
		showLiview.setVisibility(View.GONE);
		String[] from = { "icon", "price", "xiaoliang", "desc" };
		// The grid binds only four keys: price goes to item_rem_price and desc to item_rem_title.
		SimpleAdapter adapter = new SimpleAdapter(this,
				MyDataSource.getShop(), R.layout.list_today_item, from,
				new int[] { R.id.item_image, R.id.item_rem_price, R.id.item_rem_arearoom,
						R.id.item_rem_title, });
		showDriview.setAdapter(adapter);
		showDriview.setOnItemClickListener(myOnItemClickListener());
	}
	/**
	 * 商铺下的ListView和GridView点击的监听
	 */
	public AdapterView.OnItemClickListener myOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    // Every item opens the same detail screen; position and id are not passed along.
			    Intent intent=new Intent(ShopSecondActivity.this,BabyActivity.class);
			    startActivity(intent);
			    overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		};
	}
	//返回
	public void back(View v) {
	    finish();
	    // Called after finish, so the closing screen slides out to the right with no enter
	    // animation.
	    overridePendingTransition(0,R.anim.base_slide_right_out);
	}
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(0,R.anim.base_slide_right_out);
	}
	/**
	 * 停止刷新和加载
	 */
	private void onLoad() {
		showLiview.stopRefresh();
		showLiview.stopLoadMore(5,5);
		showLiview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms on the main-thread handler, then stops the refresh and load indicators
		// through onLoad.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
}
