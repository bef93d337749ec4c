/*
 * Shows a paged news list under an auto-scrolling image banner, both filled from one POST reply.
 * onCreateView inflates the layout, initView wires the views and builds dataHandler, and initData
 * then sends the first request, so initView must run first because initData reads news_lv, news
 * and dataHandler. Each reply is parsed with Gson in dataHandler: first-page ad entries feed
 * updateViewpager, news rows are appended to the list NewsAdapter shares, and page counts up for
 * the next load-more request. The banner advances through handler messages until onDestroy clears
 * canHandlerSend, and the scroll offset is saved and restored around visibility changes.
 */
package com.gallafen.panzijia.fragment;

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
import com.gallafen.panzijia.NewsDetailActivity;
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

public class NewInformationFragment extends YMFoundationFragment {
	private View mainview;
	private ListView news_lv;

	private TextView loadMore_tv;
	/**
	 * Next page to request; it starts at 1 and only dataHandler increments it.
	 */
	private int page = 1;
	private ViewPager viewPager;
	/**
	 * Filled together by updateViewpager, so index i in imgs and imglinks describes the same ad.
	 */
	protected ArrayList<String> imgs;
	protected ArrayList<String> imglinks;
	private LinearLayout mydot_layout;

	/**
	 * The same list object is handed to NewsAdapter, so appending here and calling
	 * notifyDataSetChanged is how rows appear, and item clicks index straight into it.
	 */
	private List<InformationData.InfomationNesInfo> news;

	private ViewPager myViewPager;
	private NewsAdapter newsAdapter;

	/**
	 * Banner timer: each message with what 1 moves the pager one item forward and queues the next
	 * one 3000 ms later, so a single chain keeps scrolling. The pager never runs out of items
	 * because ImagePagerAdapter reports Integer.MAX_VALUE of them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (canHandlerSend) {
			if (msg.what == 1) {
				myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(1, 3000);
			}
			}
		}
	};
	private int id;
	private String toUri;
	private Handler dataHandler;
	private Context context;
	/**
	 * While true, taps on the load-more text are ignored, so only one load-more request is in
	 * flight at a time.
	 */
	protected boolean isRefreshing = false;
	private String uriPort;
	private int menu_id;
	private ScrollView scrollView;
	/**
	 * Offset saved in onStop or when the fragment is hidden, and scrolled back to when it is shown
	 * again.
	 */
	private int scrollY = 0;
	/**
	 * Stays true until the first parsed reply; it gates banner setup and the delayed scroll to the
	 * top.
	 */
	protected boolean firstLoad = true;
	private ProgressBar progressbar;
	private boolean canHandlerSend = true;

	/**
	 * The bundle carries uriPort, used as the request URL and parsed for menu_id, and id, sent as
	 * sort_id.
	 */
	public static NewInformationFragment getInstance(Bundle bundle) {
		NewInformationFragment newNewsFragment = new NewInformationFragment();
		newNewsFragment.setArguments(bundle);
		return newNewsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mainview = inflater.inflate(R.layout.fragment_newnews, null);

		initView(mainview);
		initData();

		return mainview;
	}

	private void initData() {

		// The adapter receives the list initView just created, which is why initView has to run
		// before this.
		newsAdapter = new NewsAdapter(news);
		news_lv.setAdapter(newsAdapter);

		// Without arguments no request is sent, so the list stays empty and no progress dialog
		// appears.
		if (getArguments() != null) {
			uriPort = getArguments().getString("uriPort");
			id = getArguments().getInt("id");

			menu_id = ToolUtil.getParamNumberFromPort(uriPort, "menu_id");

			context = getActivity();

			toUri = uriPort;

			RequestParams params = new RequestParams();
			params.put("cmd", 1001);
			params.put("sort_id", id);
			params.put("page", page);

			// The dialog stays up until dataHandler dismisses it, which it does on every outcome:
			// empty body, unparsable body, success or failure.
			CustomProgress.show(getActivity(), "数据加载中...", true, null);
			AsyncGotUtil.postAsyncStr(toUri, params, dataHandler);
		}

	}

	/**
	 * Both states keep the footer visible; only its text, the spinner and the isRefreshing flag
	 * change.
	 */
	public void isRefreshingData(boolean isref) {
		if (isref) {
			loadMore_tv.setVisibility(View.VISIBLE);
			loadMore_tv.setText("正在加载...");
			isRefreshing = true;
			progressbar.setVisibility(View.VISIBLE);
		} else {
			loadMore_tv.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			loadMore_tv
					.setText("点击加载更多");
			isRefreshing = false;
		}
	}

	private void initView(View view) {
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
				// A click sends the same parameters as initData, with page already advanced past
				// the rows shown.
				if (!isRefreshing) {
					RequestParams params = new RequestParams();
					params.put("cmd", 1001);
					params.put("sort_id", id);
					params.put("page", page);

					isRefreshingData(true);

					AsyncGotUtil.postAsyncStr(toUri, params, dataHandler);
				}
			}
		});

		myViewPager = (ViewPager) view.findViewById(R.id.myViewPager);
		mydot_layout = (LinearLayout) view.findViewById(R.id.mydot_layout);

		String uri2 = "http://images.example:58080/upload/product/1/sample.png";

		List<String> list = new ArrayList<String>();
		list.add(uri2);

		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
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

		// Receives the outcome of AsyncGotUtil.postAsyncStr: HANDRESUTL_OK with the reply body in
		// obj, or HANDRESUTL_FAILURE.
		dataHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Constants.HANDRESUTL_OK:

					// The loading state is cleared before any check, so the footer is clickable
					// again even when the reply turns out empty.
					isRefreshingData(false);

					if (msg.obj == null
							|| TextUtils.isEmpty(msg.obj.toString())) {
						loadMore_tv.setText("没有更多所需数据");
						CustomProgress.disDia();
						return;
					}

					Gson gson = new Gson();
					InformationData informationData;
					try {
						informationData = gson
								.fromJson(msg.obj.toString(),
										InformationData.class);
					} catch (JsonSyntaxException e) {
						informationData = null;
					}

					// Gson may return null, fail on a body that is not JSON, or give a reply without
					// data; all are treated like an empty body.
					if (informationData == null || informationData.data == null) {
						loadMore_tv.setText("没有更多所需数据");
						CustomProgress.disDia();
						return;
					}

					// The banner is built only from page 1 of the first load; ad lists in later
					// replies are ignored. For example, a first reply with three ads gives three
					// dots and starts the pager ticking.
					if (firstLoad && page == 1 && informationData.data.ad != null && informationData.data.ad.size() > 0) {
						updateViewpager(informationData.data.ad);
					}

					if (informationData.data.news == null
							|| informationData.data.news.size() == 0) {
						loadMore_tv.setText("没有更多所需数据");
					} else {
						updateData(informationData);
						// page advances only when rows actually arrive, so it always names the
						// next page that a click asks for.
						page++;
					}

					// Only the first load jumps back to the top, 400 ms later, and dismisses the
					// dialog then; later loads keep the user's position and close the dialog at
					// once.
					if (firstLoad) {
						
						firstLoad  = false;

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								scrollView.scrollTo(0, 0);
								CustomProgress.disDia();
							}
						}, 400);
					} else {
						CustomProgress.disDia();
					}
					break;
				case Constants.HANDRESUTL_FAILURE:
					CustomProgress.disDia();
					isRefreshingData(false);

					// page is left unchanged on failure, so the next click asks for the same page
					// again.
					TipUtil.showTip(getActivity(), R.string.data_load_failed);
					break;
				default:
					break;
				}
			};
		};

		news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position matches an entry of news because the adapter draws its rows from the
				// same list.
				int itemid = news.get(position).id;

				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				intent.putExtra("id", itemid);
				intent.putExtra("menu_id", menu_id);
				intent.putExtra("uriPort", uriPort);
				intent.putExtra("imageUri", news.get(position).image);

				startActivity(intent);

				// Logs the item id, menu_id and uriPort that were just passed to
				// NewsDetailActivity.
				LogSer.e(itemid + "," + menu_id + "," + uriPort);

				getActivity().overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();

		scrollY = scrollView.getScrollY();
	}

	/**
	 * scrollView is null until onCreateView runs, so earlier hints are ignored. The restore is
	 * posted so that it runs after the view has been laid out.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			if (scrollView != null) {
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.scrollTo(0, scrollY);
					}
				});
			}
		} else {
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
			}
		}
	}

	/**
	 * Rebuilds both URL lists and the pager adapter from the ad entries, then (re)starts the
	 * banner timer.
	 */
	protected void updateViewpager(List<InformationData.ADData> ad) {
		imgs = new ArrayList<String>();
		imglinks = new ArrayList<String>();
		
		for (int i = 0; i < ad.size(); i++) {
			imgs.add(ad.get(i).image);
			imglinks.add(ad.get(i).link);
		}

		myViewPager.setAdapter(new ImagePagerAdapter(imgs));
		initDots(imgs);
		// Starts the auto-scroll loop; a chain already running is replaced, so one chain ticks.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);

	}

	/**
	 * 初始化底部小圆点
	 * 
	 * @param list
	 */
	private void initDots(List<String> list) {

		for (int i = 0; i < list.size(); i++) {

			// Gives up if the fragment is detached, because each dot View needs the activity as
			// its Context.
			if(getActivity() == null)
			{
				LogSer.e("NewInfogetActivity == null");
				return;
			}
			View view = new View(getActivity());
			// Each dot is 8x8 pixels, and every dot after the first gets an 8-pixel left gap.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);// 圆点大小

			if (i != 0) {
				params.leftMargin = 8;// 圆点之间的间隙
			}

			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);

			mydot_layout.addView(view);
		}
	}

	/**
	 * 更新小圆点显示
	 */
	private void updateIntroAndDot() {
		// Pager positions grow without bound, so the modulo maps them to an image index; with 3
		// images, position 7 gives dot 1. imgs is set by updateViewpager before the pager has an
		// adapter, so it has pages to select.
		int currentPage = myViewPager.getCurrentItem() % imgs.size();

		for (int i = 0; i < mydot_layout.getChildCount(); i++) {
			// Only the dot for the current image is enabled.
			mydot_layout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	protected void updateData(InformationData informationData) {
		if (informationData.data != null && informationData.data.news != null) {
			news.addAll(informationData.data.news);
			newsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The banner loop stops at its next tick, because handleMessage then neither moves the
		// pager nor queues another message.
		canHandlerSend = false;
	}

	/**
	 * Reads the fragment's news list by reference, so it never copies rows and always reflects the
	 * latest appends.
	 */
	class NewsAdapter extends BaseAdapter {

		private List<InformationData.InfomationNesInfo> news;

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

			// The row position doubles as the item id; entries carry no stable id of their own
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated only when none is recycled; its child views are looked up
			// once and kept in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.news_item_info, null);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.news_info_image);
				viewHolder.news_title = (TextView) convertView
						.findViewById(R.id.news_info_list_title);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.news_info_list_description);
				viewHolder.readCount = (TextView) convertView
						.findViewById(R.id.news_info_list_comment_num);
				viewHolder.comment_number_tv = (TextView) convertView
						.findViewById(R.id.news_info_list_click_num);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			ToolUtil.displayImgWithMyOption(news.get(position).image,
					viewHolder.imageView);

			viewHolder.news_title.setText(news.get(position).title);
			viewHolder.description.setText(news.get(position).intro);

			// The counts are concatenated into strings so that setText receives text.
			viewHolder.readCount.setText(news.get(position).clicks + "");
			viewHolder.comment_number_tv
					.setText(news.get(position).comment_number + "");

			return convertView;
		}

	}

	class ViewHolder {
		ImageView imageView;
		TextView news_title;
		TextView description;
		TextView readCount;
		TextView comment_number_tv;
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position to an image with position % size, so
	 * the banner can scroll forward without end; with 3 images, position 4 shows image 1.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private List<String> urilists;

		public ImagePagerAdapter(List<String> urilists) {
			this.urilists = urilists;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			ImageView imageview = new ImageView(getActivity());
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);

			// An empty URL leaves the image view blank but still clickable.
			if (!TextUtils.isEmpty(urilists.get(position % urilists.size()))) {
				Picasso.with(getActivity())
						.load(urilists.get(position % urilists.size()))
						.into(imageview);
			}

			imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An empty or absent link makes the tap do nothing; otherwise the link opens
					// in WebViewActivity. urilists and imglinks have the same size because they
					// are filled in the same loop.
					if (imglinks == null
							|| TextUtils.isEmpty(imglinks.get(position
									% urilists.size()))) {

					} else {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);

						intent.putExtra("link",
								imglinks.get(position % urilists.size()));
						startActivity(intent);
					}

				}
			});

			container.addView(imageview);
			return imageview;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

	}
}
