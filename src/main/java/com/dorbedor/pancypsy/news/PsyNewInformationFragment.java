/*
 * Shows a paged news list for one category under an auto-scrolling image banner, all inside a
 * ScrollView, and opens a detail screen or a web page on tap. initData posts the first request
 * (cmd 1001 with sort_id and page), and the footer text posts later pages. Each reply comes back
 * to dataHandler, which parses the JSON, fills the banner from the first parsed reply, appends
 * news to the list shared with NewsAdapter and advances page. The banner pager reports an
 * effectively endless count and maps positions onto the image list by modulo, while handler moves
 * it one page every 3 s. Scroll position is saved when the fragment stops or leaves view, and
 * restored when it becomes visible.
 */
package com.dorbedor.pancypsy.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.WebViewActivity;
import com.gallafen.panzijia.base_class.YMFoundationFragment;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.InformationData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/*新闻资讯*/
public class PsyNewInformationFragment extends YMFoundationFragment {
	private ViewPager viewPager;
	private ListView news_lv;
	private TextView loadMore_tv;
	/**
	 * Number of the next page to request; it starts at 1 and only dataHandler advances it.
	 */
	private int page = 1;
	@SuppressWarnings("unused")
	private Context context;
	private NewsAdapter newsAdapter;
	private ProgressBar progressbar;
	private Handler dataHandler;
	private String toUri;
	/**
	 * Category sent as sort_id; it comes from the "id" argument.
	 */
	private int id;
	/**
	 * Request address from the "uriPort" argument; it is also passed on to the detail screen, and
	 * menu_id is read out of it.
	 */
	private String uriPort;
	private int menu_id;
	
	private ViewPager myViewPager;
	private LinearLayout mydot_layout;	
	/**
	 * Drives the banner auto-advance: each message moves one page forward and schedules the next
	 * in 3000 ms, so one chain runs until canHandlerSend turns false in onDestroy. Each
	 * updateViewpager call restarts the chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (canHandlerSend) {
				if (msg.what == 1) {
					myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1);// 发消息切换中后一个图片
					handler.sendEmptyMessageDelayed(1, 3000);
				}
			}
		}
	};	
	/**
	 * Guards the load-more footer so a second click is ignored while a request is in flight.
	 */
	protected boolean isRefreshing = false;
	protected ArrayList<String> imgs;
	/**
	 * Click targets for the banner, kept index-aligned with imgs.
	 */
	protected ArrayList<String> imglinks;
	private View mainview;
	/**
	 * The same list object is handed to NewsAdapter, so appending here plus notifyDataSetChanged
	 * is all a refresh needs.
	 */
	private List<InformationData.InfomationNesInfo> news;
	private ScrollView scrollView;
	private int scrollY = 0;
	/**
	 * True until the first reply with parseable data; it decides whether the banner is filled and
	 * whether the view scrolls back to the top.
	 */
	protected boolean firstLoad = true;
	private boolean canHandlerSend = true;
	
	/**
	 * The bundle should carry "uriPort" and "id"; without arguments initData sends no request.
	 */
	public static PsyNewInformationFragment getInstance(Bundle bundle){
		PsyNewInformationFragment newNewsFragment = new PsyNewInformationFragment();
		newNewsFragment.setArguments(bundle);
		return newNewsFragment;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mainview = inflater.inflate(R.layout.fragment_newnews, null);
		// initView must run before initData, because it creates the news list that initData hands
		// to the adapter.
		initView(mainview);
		initData();
		return mainview;
	}
	
	/**
	 * Shows a blocking progress dialog before posting page 1; every path through dataHandler
	 * dismisses it again.
	 */
	private void initData(){
		newsAdapter = new NewsAdapter(news);
		news_lv.setAdapter(newsAdapter);
		if(getArguments() != null){
			uriPort = getArguments().getString("uriPort");
			id = getArguments().getInt("id");
			menu_id = ToolUtil.getParamNumberFromPort(uriPort, "menu_id");
			context = getActivity();
			toUri = uriPort;
			RequestParams params= new RequestParams();
			params.put("cmd", 1001);
			params.put("sort_id", id);
			params.put("page", page);
			CustomProgress.show(getActivity(), "数据加载中...", true, null);
			AsyncGotUtil.postAsyncStr(toUri, params, dataHandler);
		}
	}

	/**
	 * Switches the footer between its loading state (spinner shown, clicks ignored) and its idle
	 * state (load-more text, spinner hidden).
	 */
	public void isRefreshingData(boolean isref){
		if(isref){
			loadMore_tv.setVisibility(View.VISIBLE);
			loadMore_tv.setText("正在加载...");
			isRefreshing = true;
			progressbar.setVisibility(View.VISIBLE);
		}else{
			loadMore_tv.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			loadMore_tv.setText("点击加载更多");
			isRefreshing = false;
		}
	}
	private void initView(View view){
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		news = new ArrayList<InformationData.InfomationNesInfo>();
		// A recreated view starts with an empty list and no banner, so both load again from page 1.
		page = 1;
		firstLoad = true;
		loadMore_tv = (TextView) view.findViewById(R.id.loadMore_tv);
		progressbar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressbar.setVisibility(View.GONE);
		loadMore_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRefreshing) {
					RequestParams params= new RequestParams();
					params.put("cmd", 1001);
					params.put("sort_id", id);
					params.put("page", page);
					// The flag is set before posting, so a quick second tap cannot send the same
					// page twice.
					isRefreshingData(true);
					AsyncGotUtil.postAsyncStr(toUri, params, dataHandler);
				}
			}
		});
		
		myViewPager = (ViewPager) view.findViewById(R.id.myViewPager);
		mydot_layout = (LinearLayout) view.findViewById(R.id.mydot_layout);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 图片轮播条目发生变化时，调用
				updateIntroAndDot();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		news_lv = (ListView) view.findViewById(R.id.news_lv);
		// Receives the outcome of each request; success carries the response body in msg.obj.
		dataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HANDRESUTL_OK:
					isRefreshingData(false);
					Gson gson = null;
					InformationData infomation;
					if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())){
						gson = new Gson();
						// A body that is not JSON, such as an error page, counts as no data.
						try {
							infomation = gson.fromJson(msg.obj.toString(), InformationData.class);
						} catch (JsonSyntaxException e) {
							infomation = null;
						}
						if(infomation !=null && infomation.data != null){
							// The banner is built at most once, from the first parsed reply, and
							// only if that reply was for page 1.
							if(firstLoad && page == 1){
								if(infomation.data.ad != null && infomation.data.ad.size() > 0){
									updateViewpager(infomation.data.ad);
								}
							}
							// page only advances when the response held news, so page always
							// names the next page that load more asks for.
							if(infomation.data.news != null && infomation.data.news.size() != 0){
								updateData(infomation);
								page++;
							}else{
								// An empty page leaves page unchanged, so the next click asks for
								// the same page again.
								loadMore_tv.setText("没有更多所需数据");
							}
							// On the first reply the ScrollView is reset to the top 400 ms later,
							// together with closing the dialog; later replies close the dialog at
							// once.
							if(firstLoad){
								firstLoad = false;
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, 0);
										CustomProgress.disDia();
									}
								}, 400);
							}else{
								CustomProgress.disDia();
							}
						}else{
							loadMore_tv.setText("没有更多所需数据");
							CustomProgress.disDia();
						}
					}else{
						loadMore_tv.setText("没有更多所需数据");
						CustomProgress.disDia();
					}
					break;
				case Constants.HANDRESUTL_FAILURE:
					CustomProgress.disDia();
					isRefreshingData(false);
					// A failed reply may arrive after the fragment has detached, when there is no
					// activity to show the tip in.
					if (getActivity() != null) {
						TipUtil.showTip(getActivity(), R.string.data_load_failed);
					}
					break;
				default:
					break;
				}
			}
		};
		news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the shared news list directly; the callback's own id parameter
				// hides the field, so the item id is read from the data.
				int itemid = news.get(position).id;
				Intent intent = new Intent(getActivity(), PsyNewsDetailActivity.class);
				intent.putExtra("id", itemid);
				intent.putExtra("menu_id", menu_id);
				intent.putExtra("uriPort", uriPort);
				intent.putExtra("imageUri", news.get(position).image);
				startActivity(intent);
				LogSer.e(itemid+","+menu_id+","+uriPort);
				// Plays a slide-in-from-right transition for the detail screen.
				getActivity().overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);
			}
		});
	}
	@Override
	public void onStop() {
		super.onStop();
		// Saved so setUserVisibleHint can restore the position when the fragment is shown again.
		scrollY  = scrollView.getScrollY();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			if(scrollView != null){
				// Posting defers the scroll until after any pending layout, so the saved offset is
				// not cut off by a shorter, unmeasured content height.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollY);
					}
				});
			}
	    }else{
	    	if(scrollView != null){
	    		scrollY = scrollView.getScrollY();
	    	}
	    }
	};
	
	/**
	 * Builds the image and link lists in step, so both have the same length and index i in one
	 * matches index i in the other.
	 */
	protected void updateViewpager(List<InformationData.ADData> ad) {
		imgs = new ArrayList<>();
		imglinks = new ArrayList<>();
		for (int i = 0; i < ad.size(); i++) {
			imgs.add(ad.get(i).image);
			imglinks.add(ad.get(i).link);
		}
		myViewPager.setAdapter(new ImagePagerAdapter(imgs));
		initDots(imgs);
		// 添加红点
		handler.removeMessages(1);
		// Any queued advance is removed first so that only one 3 s chain runs; two chains would
		// move the banner twice per period.
		handler.sendEmptyMessage(1);// 启动消息机制
	}

	/**
	 * Adds one 8 by 8 dot per image; the loop stops early if the fragment has detached.
	 */
	private void initDots(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			if(getActivity()==null){
				LogSer.e("NewInfogetActivity == null");
				break;
			}
			View view = new View(getActivity());
			// 设置小红点通用的参数
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					8, 8);
			// Every dot after the first gets an 8 px gap on its left.
			if (i != 0) {
				// 如果不是第0个点，设置左边距
				layoutParams.leftMargin = 8;
			}
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.selector_dot);
			mydot_layout.addView(view);
		}
	}

	private void updateIntroAndDot() {
		// Maps the pager position onto an image index, e.g. 3 images and item 7 give 7 % 3 = 1, so
		// only the second dot is enabled.
		int currentPage = myViewPager.getCurrentItem() % imgs.size();
		for (int i = 0; i < mydot_layout.getChildCount(); i++) {
			View view = mydot_layout.getChildAt(i);
			if (i == currentPage) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}
	}
	class ImagePagerAdapter extends PagerAdapter {
		private List<String> urilists;
		public ImagePagerAdapter(List<String> urilists) {
			this.urilists= urilists;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageview = new ImageView(getActivity());
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			// The same modulo picks the image, e.g. position 4 with 3 URLs loads index 1; an empty
			// URL leaves the ImageView blank.
			if(!TextUtils.isEmpty(urilists.get(position % urilists.size()))){
				Picasso.with(getActivity()).load(urilists.get(position % urilists.size())).into(imageview);
			}
			// 根据position的getCount取余 识别当前图片索引所对应的数组元素
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imglinks != null ){
						// Indexes imglinks with the size of urilists, which holds because both
						// lists come from the same ad loop; an empty link makes the tap do
						// nothing.
						if(!TextUtils.isEmpty(imglinks.get(position % urilists.size()))){
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("link", imglinks.get(position % urilists.size()));
							startActivity(intent);
						}
					}
				}
			});
			container.addView(imageview);
			return imageview;
		}
		@Override
		public int getCount() {
			// An effectively endless count lets auto-advance keep stepping forward by one without
			// ever reaching a last page.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself, so the key object and the view are the
			// same.
			return arg0 == arg1;
		}
	}
	/**
	 * Appends one page's items to the shared list and refreshes the list view; a reply without a
	 * news list changes nothing.
	 */
	protected void updateData(InformationData infomation) {
		if(infomation.data == null){
			return;
		}
		if(infomation.data.news !=null){
			news.addAll(infomation.data.news);
			newsAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner chain: the next message that arrives is dropped without scheduling
		// another.
		canHandlerSend = false;
	}
	
	class NewsAdapter extends BaseAdapter {
		private List<InformationData.InfomationNesInfo> news ;
		public NewsAdapter(List<InformationData.InfomationNesInfo> news) {
			this.news = news;
		}
		@Override
		public int getCount() {
			return news.size();
		}
		@Override
		public Object getItem(int position) {
			return news.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Items have no stable ids, so the row position stands in for one.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when none can be recycled; the holder saves repeated
			// findViewById calls on reused rows.
			if(convertView==null){
				convertView = View.inflate(getActivity(), R.layout.news_item_info, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.news_info_image);
				viewHolder.news_title = (TextView) convertView.findViewById(R.id.news_info_list_title);
				viewHolder.description = (TextView) convertView.findViewById(R.id.news_info_list_description);
				viewHolder.readCount = ((TextView) convertView.findViewById(R.id.news_info_list_comment_num));
				viewHolder.comment_number_tv = (TextView) convertView.findViewById(R.id.news_info_list_click_num);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			ToolUtil.displayImgWithMyOption(news.get(position).image, viewHolder.imageView);
			viewHolder.news_title.setText(news.get(position).title);
			viewHolder.description.setText(news.get(position).intro);
			// Concatenating with an empty string gives setText a String, so it never takes the int
			// overload that looks up a string resource.
			viewHolder.readCount.setText(news.get(position).clicks+"");
			viewHolder.comment_number_tv.setText(news.get(position).comment_number+"");
			return convertView;
		}
	}
	/**
	 * Caches one row's child views and is stored as the row's tag.
	 */
	class ViewHolder {
		TextView description;
		TextView news_title;
		ImageView imageView;
		TextView readCount;
		TextView comment_number_tv;
	}

}
