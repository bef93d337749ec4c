/*
 * Shows one news category as a pull-up list of items fetched page by page from the server, and
 * opens a detail screen when a row is tapped. The activity supplies the endpoint, category id and
 * menu id as arguments; onCreateView builds the list and its first-page handler, then posts the
 * first request. Every reply that carries news appends it to the adapter's list and advances page,
 * so the next pull-up asks for the following page, while isRefreshing lets only one load-more
 * request run at a time. Both handlers parse the reply with Gson and treat an empty, non-JSON or
 * newsless reply as no more data.
 */
package com.dorbedor.pancypsy.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.QuotationData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价产品
 *
 */
public class PsyNewQuotationFragment extends Fragment {

	/**
	 * 新闻列表
	 */
	private PullToRefreshListView quotation_lv;

	/**
	 * 请求地址
	 */
	private String uriPort;
	
	/**
	 * 分类id
	 */
	private int id;
	/**
	 * Menu id from the arguments; it is only forwarded to the detail screen with each tapped item.
	 */
	private int menu_id;

	/**
	 * Endpoint that both the first-page and the load-more requests post to; initData sets it to
	 * uriPort.
	 */
	private String toUri;

	/**
	 * Reply last parsed by the first-page handler; the load-more handler parses into a local
	 * instead.
	 */
	protected QuotationData quotationData;

	private Handler dataHandler;

	private Context context;
	
	/**
	 * True from the start of a pull-up request until stopRefresh; while it is set, further pulls
	 * send nothing.
	 */
	private boolean isRefreshing;
	private QuotationAdapter quotationAdapter;
	/**
	 * Same list object the adapter holds, so appending through quotationAdapter.news changes what
	 * the list shows.
	 */
	private List<QuotationData.QuotationNewsInfo> quotationNews;
	
	// 默认从第一页开始读取
	protected int page = 1;
	/**
	 * 上拉加载更多数据处理Handler
	 */
	private Handler loadMoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Closes the pull indicator before anything else, so it closes on every reply,
			// including failures and replies that find no activity.
			stopRefresh();
			// A reply that arrives after the fragment left its activity has nowhere to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// A failure leaves page as it is, so the next pull-up asks for the same page again.
			case Constants.HANDRESUTL_FAILURE:// 请求数据失败
				TipUtil.showTip(getActivity(), R.string.data_load_failed);
				break;

			case Constants.HANDRESUTL_OK:// 请求数据成功,开始解析
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {// 返回数据为空
					TipUtil.showTip(getActivity(), R.string.no_more_data);
				} else {
					Gson gson = new Gson();
					QuotationData quotationData;
					// A body that is not JSON, such as an error page, counts as no data.
					try {
						quotationData = gson.fromJson(msg.obj.toString(), QuotationData.class);
					} catch (JsonSyntaxException e) {
						quotationData = null;
					}
					if (quotationData == null || quotationData.data == null ||
							quotationData.data.news == null 
							|| quotationData.data.news.size() == 0) {// 返回数据中没有新闻
						TipUtil.showTip(getActivity(),
								R.string.no_more_data);
					} else {
						// Only a page with news advances the counter; e.g. once page 2 has loaded
						// the next pull asks for page 3, while an empty reply keeps it at 3.
						page++;// 累加页数
						quotationAdapter.news.addAll(quotationData.data.news);
						quotationAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 获取实例
	 * 
	 * @param bundle
	 *            参数集合
	 * @return {@link PsyNewQuotationFragment}实例
	 */
	public static PsyNewQuotationFragment getInstance(Bundle bundle) {
		PsyNewQuotationFragment newNewsFragment = new PsyNewQuotationFragment();
		newNewsFragment.setArguments(bundle);
		return newNewsFragment;
	}

	/** The article screen a tapped row opens; the panzijia tab opens its own. */
	protected Class<?> detailActivity() {
		return PsyNewsDetailActivity.class;
	}
	
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dynamic,null);
		// initView must run first because it creates dataHandler, which initData hands to the
		// first request.
		initView(view);
		initData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsScreen");
	}
	
	private void initData() {
		// Needs the bundle set through getInstance, holding the uriPort, id and menu_id keys.
		uriPort = getArguments().getString("uriPort");
		id = getArguments().getInt("id");
		menu_id = getArguments().getInt("menu_id");
		context = getActivity();
		toUri = uriPort;
		// A recreated view starts with an empty list, so it loads from the first page again.
		page = 1;
		RequestParams params = new RequestParams();
		// Same command and category as the load-more request; only the page number differs.
		params.put("cmd", 1001);
		params.put("sort_id", id);
		params.put("page", page);
		AsyncGotUtil.postAsyncStr(toUri,params,dataHandler);
	}
	
	
	private void initView(View view) {
		// Handles the first-page reply; unlike loadMoreHandler it leaves the pull state alone.
		dataHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:// 请求数据失败
					TipUtil.showTip(getActivity(), R.string.data_load_failed);
					break;
				case Constants.HANDRESUTL_OK:// 请求数据成功,开始解析
					if (msg.obj == null
							|| TextUtils.isEmpty(msg.obj.toString())) {// 返回数据为空
						TipUtil.showTip(getActivity(), R.string.no_more_data);
					} else {
						Gson gson = new Gson();
						try {
							quotationData = gson.fromJson(msg.obj.toString(),
									QuotationData.class);
						} catch (JsonSyntaxException e) {
							quotationData = null;
						}
						if (quotationData == null || quotationData.data == null
								|| quotationData.data.news == null
								|| quotationData.data.news.size() <= 0) {// 没有更多数据
							TipUtil.showTip(getActivity(),
									R.string.no_more_data);
						} else {
							if (quotationData != null && quotationData.data != null && quotationData.data.news!=null) {// 判断返回数据是否为空
								// 累加页数
								page++;
								updateData(quotationData.data.news);// 将数据展示在控件上
							}
						}
					}
					break;

				default:
					break;
				}
			}
		};
		
		quotation_lv = (PullToRefreshListView) view
				.findViewById(R.id.dunamic_lv);
		initPullToLV();
		quotationNews = new ArrayList<QuotationData.QuotationNewsInfo>();
		quotationAdapter = new QuotationAdapter(quotationNews);
		quotation_lv.setAdapter(quotationAdapter);
		quotation_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so id is the row's index in the adapter's list.
				int itemid = quotationAdapter.news.get((int) id).id;
				Intent intent = new Intent(getActivity(),
						detailActivity());
				intent.putExtra("id",itemid);
				intent.putExtra("menu_id",menu_id);
				intent.putExtra("uriPort", uriPort);
				intent.putExtra("imageUri", quotationAdapter.news.get((int)id).image);
				startActivity(intent);
				// Sets the slide animation for the screen just started; it has to follow
				// startActivity.
				getActivity().overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);
			}
			
		});
	}
	
	/**
	 * 初始化PullToRefreshListView的字段，是否上拉刷新或下拉刷新
	 */
	public void initPullToLV() {
		// Only pull-up is enabled, so the list can only grow; there is no pull-down reload of the
		// first page.
		quotation_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// 设置上拉提示文字
		quotation_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		quotation_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		quotation_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		// 上拉下拉事件ListView
		quotation_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(
					com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true; // 设置正在刷新
					// Asks for the page after the last loaded one; the reply goes to
					// loadMoreHandler, which clears the flag.
					pullFORJOBToUpRefresh(page);
				}
			};
		});
	}
	
	/**
	 * 获取加载更多数据
	 * 
	 * @param page
	 *            页码
	 */
	public void pullFORJOBToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("page", page);
		params.put("sort_id", id);
		AsyncGotUtil.postAsyncStr(toUri, params, loadMoreHandler);
	}
	
	/**
	 * 关闭PullToRefreshListView刷新状态
	 */
	public void stopRefresh() {
		isRefreshing = false;
		// Called on every load-more reply; without it the refreshing footer would stay shown and
		// isRefreshing would block later pulls.
		quotation_lv.onRefreshComplete();
	}
	
	protected void updateData(List<QuotationData.QuotationNewsInfo> news) {
		// Appends and never replaces; within this class only dataHandler calls it.
		quotationAdapter.news.addAll(news);
		quotationAdapter.notifyDataSetChanged();
	}
	

	class QuotationAdapter extends BaseAdapter{

		/**
		 * The fragment's quotationNews list by reference; both handlers append to it before
		 * notifying.
		 */
		private List<QuotationData.QuotationNewsInfo> news;
		
		public QuotationAdapter(List<QuotationData.QuotationNewsInfo> news){
			this.news=news;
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
			// The position doubles as the id, which onItemClick uses to index news.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Child views are looked up once per new row and kept in the tag; recycled rows reuse
			// that ViewHolder.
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
			ToolUtil.displayImg(news.get(position).image,viewHolder.imageView);
			viewHolder.news_title.setText(news.get(position).title);
			viewHolder.description.setText(news.get(position).intro);
			// Appending "" turns the count into text, so setText does not take a bare number as a
			// string resource id.
			viewHolder.readCount.setText(news.get(position).clicks+"");
			viewHolder.comment_number_tv.setText(news.get(position).comment_number+"");
			return convertView;
		
		}
	}
	
	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	class ViewHolder {

		ImageView imageView;
		TextView news_title;
		TextView description;
		TextView readCount;
		TextView comment_number_tv;
	}

}
