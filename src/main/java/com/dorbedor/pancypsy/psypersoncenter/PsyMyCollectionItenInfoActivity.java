/*
 * Shows the logged-in user's collected items in a pull-up list and opens a tapped item in the news
 * detail screen. onCreate builds the list with an empty adapter, then initData posts command 1008
 * for the current page, and initDataHandler replaces the adapter's data with that first page. Each
 * pull-up gesture calls pullREToUpRefresh with the shared page counter, and loadMoreHandler
 * appends what comes back. Both handlers advance page only when a non-empty list arrives.
 * isRefreshing keeps a second pull from sending a request until loadMoreHandler gets the finish
 * message.
 */
package com.dorbedor.pancypsy.psypersoncenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.news.PsyNewsDetailActivity;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.MyCollectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏内容
 *
 */
public class PsyMyCollectionItenInfoActivity extends PsyTitlebarActivity {

	/**
	 * Set to pull-up mode only, so the gesture loads more rows at the bottom rather than reloading
	 * from the top.
	 */
	private PullToRefreshListView lv_myreleaseItem;
	private MyCollectionInfosAdapter myCollectionInfosAdapter;
	/**
	 * Set true when a pull sends a request and cleared only in stopRefresh, so load-more requests
	 * never overlap.
	 */
	private boolean isRefreshing;
	/**
	 * Next page to request. initDataHandler resets it to 1 and moves it to 2 when the first page
	 * has items. Each later non-empty page adds one, so after the first page and one more page it
	 * is 3.
	 */
	protected int page = 1;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreleaseiteninfo);
		super.setInTitleBar();
		getTitlebarTitleTv().setText("收藏内容");
		// initView must run first, because both handlers write into the adapter it creates.
		initView();
		initData();
	}

	private void initData() {
		title = getIntent().getStringExtra("title");
		RequestParams params = new RequestParams();
		// The target URI is also sent as the port parameter, besides being the address posted to.
		params.put("port", PsyToolUtil.getPsyRegisterUri());
		params.put("cmd", 1008);
		params.put("user_id", PsyToolUtil.getLoginUserId(this));
		params.put("app_id",PsyPanguDataUtil.getInstance().getAppId());
		params.put("page", page);
		Log.e("MyLog", "cmd = 1008");
		Log.e("MyLog", "user_id = "+PsyToolUtil.getLoginUserId(this));
		Log.e("MyLog", "page = "+page);
		// The reply goes to initDataHandler, which also shows a progress dialog on the start
		// message and hides it on the finish message.
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params,initDataHandler);
	}

	private void initView() {
		
		lv_myreleaseItem = (PullToRefreshListView) findViewById(R.id.lv_myreleaseItem);
		lv_myreleaseItem.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// The proxy arguments pick only the end (bottom) loading layout, matching the pull-up
		// mode.
		lv_myreleaseItem.getLoadingLayoutProxy(false,true).setPullLabel("上拉刷新");
		lv_myreleaseItem.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在载入...");
		lv_myreleaseItem.getLoadingLayoutProxy(false,true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		lv_myreleaseItem.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores pulls while a request is still in flight; the flag is cleared by
				// stopRefresh on the finish message.
				if(!isRefreshing){
					isRefreshing = true;
					pullREToUpRefresh(page);
				}
			}
		});
		lv_myreleaseItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long viewId) {

				// The click's row id is used as the index into the adapter's data.
				MyCollectionView.MyCollectionItem myCollectionItem = (MyCollectionView.MyCollectionItem) myCollectionInfosAdapter.getItem((int) viewId);
				Intent intent = new Intent(PsyMyCollectionItenInfoActivity.this.getApplicationContext(),PsyNewsDetailActivity.class);
				
				intent.putExtra("id", myCollectionItem.collection_id);
				intent.putExtra("menu_id", myCollectionItem.menu_id);
				// The detail screen loads the article from the public prefix port plus the news
				// endpoint.
				intent.putExtra("uriPort", PsyToolUtil.getPublicPrefixPort()+"/client/news.do");
				intent.putExtra("imageUri", myCollectionItem.collection_image);
				startActivity(intent);
				// The transition animation is applied right after the detail activity is started.
				AEffectUtil.IN_ANIM(PsyMyCollectionItenInfoActivity.this);
				
				LogSer.e("id = " + myCollectionItem.collection_id
						+ ",menu_id = " + myCollectionItem.menu_id+",uriPort = "+myCollectionItem.port);
			}
		});
		
		myCollectionInfosAdapter = new MyCollectionInfosAdapter(this, new ArrayList<MyCollectionView.MyCollectionItem>());
		lv_myreleaseItem.setAdapter(myCollectionInfosAdapter);
		
	}
	
	/**
	 * Runs on the finish message of a load-more request. It clears the guard so the next pull can
	 * fire, and closes the bottom indicator.
	 */
	public void stopRefresh() {
		
		isRefreshing = false;
		lv_myreleaseItem.onRefreshComplete();
	}

	/**
	 * Sends the same command 1008 as initData, but for the given page, and routes the reply to
	 * loadMoreHandler. The parameter shadows the page field.
	 */
	public void pullREToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("port", PsyToolUtil.getPsyRegisterUri());
		params.put("cmd", 1008);
		params.put("user_id", PsyToolUtil.getLoginUserId(this));
		params.put("app_id",PsyPanguDataUtil.getInstance().getAppId());
		params.put("page", page);
		Log.e("MyLog", "-->page = "+page);
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(),params, loadMoreHandler);
	}

	class MyCollectionInfosAdapter extends CommonAdapter<MyCollectionView.MyCollectionItem> {

		public MyCollectionInfosAdapter(Context context,List<MyCollectionView.MyCollectionItem> mDatas) {
			super(context, mDatas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// CommonViewHolder reuses convertView when it is given, so child views are looked up
			// through the holder.
			CommonViewHolder viewHolder = CommonViewHolder.get(
					PsyMyCollectionItenInfoActivity.this, convertView,
					parent, R.layout.news_item_info, position);
			ImageView news_info_image = (ImageView) viewHolder.getView(R.id.news_info_image);
			TextView news_info_list_title = (TextView) viewHolder.getView(R.id.news_info_list_title);
			TextView news_info_list_comment_num = (TextView) viewHolder.getView(R.id.news_info_list_comment_num);
			TextView news_info_list_click_num = (TextView) viewHolder.getView(R.id.news_info_list_click_num);
			// Collected items hide the description line that the shared news row layout has.
			viewHolder.getView(R.id.news_info_list_description).setVisibility(View.GONE);
			
			MyCollectionView.MyCollectionItem myCollectionItem = mDatas.get(position);
			
			ToolUtil.displayImgWithMyOption(myCollectionItem.collection_image, news_info_image);
			
			news_info_list_title.setText(myCollectionItem.collection_title);
			// Both counters are turned into strings before being set, because an int passed to
			// setText would be taken as a resource id.
			news_info_list_comment_num.setText(""+myCollectionItem.clicks);
			news_info_list_click_num.setText(""+myCollectionItem.comment_number);
			
			return viewHolder.getConvertView();
		}
	}

	/**
	 * Handles load-more replies. It appends a page, or shows a no-more-data tip when the body is
	 * empty or holds no items, and on the finish message it ends the refresh.
	 */
	private Handler loadMoreHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(getApplicationContext(), "数据获取失败",Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_OK:
				
				// An empty body counts as the end of the list, not as an error.
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					break;
				}
				
				Gson gson = new Gson();
				MyCollectionView myCollectionView = gson.fromJson(msg.obj.toString(), MyCollectionView.class);
				if(myCollectionView != null && !ToolUtil.isListEmpty(myCollectionView.my_collection)){
					// Appends to the existing list so earlier pages stay. page moves only after
					// items are added, so an empty reply makes the next pull ask for the same page
					// again.
					myCollectionInfosAdapter.mDatas.addAll(myCollectionView.my_collection);
					myCollectionInfosAdapter.notifyDataSetChanged();
					page ++;
				}else{
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				break;
			case Constants.HANDRESUTL_FINISH:
				
				stopRefresh();
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理首次加载的收藏数据并显示到listview上
	 */
	private Handler initDataHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				break;
			case Constants.HANDRESUTL_OK:
				// Reset before parsing, so a successful first load leaves page at 2 and an empty
				// first page leaves it at 1.
				page = 1;
				
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(), "!--2131493163");
					break;
				}
				Gson gson = new Gson();
				MyCollectionView myCollectionView = gson.fromJson(msg.obj.toString(), MyCollectionView.class);
				if(myCollectionView != null && !ToolUtil.isListEmpty(myCollectionView.my_collection)){
					// Swaps in the parsed list object itself in place of the empty list from
					// initView. Later load-more pages are appended to this list.
					myCollectionInfosAdapter.mDatas = myCollectionView.my_collection;
					myCollectionInfosAdapter.notifyDataSetChanged();
					page ++; //刷新后再更新page
				}else{
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				
				
				
				break;
			case Constants.HANDRESUTL_START:
				// The progress dialog covers only the first load; the pull-up path shows the
				// list's own loading label instead.
				CustomProgress.show(PsyMyCollectionItenInfoActivity.this, "正在获取数据...",true, null);
				break;
			case Constants.HANDRESUTL_FINISH:

				CustomProgress.disDia();
				break;
			default:
				break;
			}
		}
	};
}
