/*
 * Shows one news category in a pull-up list and opens an article screen when a row is tapped.
 * onCreateView builds the views and handlers and then requests page 1 for the category id.
 * dataHandler puts that first batch in the list, and each pull-up requests the next page through
 * loadMoreHandler, which appends. The shared page counter advances only on a reply that carries
 * news, and isRefreshing keeps a second pull-up from starting while one is in flight. Subclasses
 * can override detailActivity to change the screen a tap opens.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.BrandData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PsyBrandFragment extends Fragment {
	private Context context;

	/**
	 * Category endpoint from the arguments; toUri holds the same value and is the address every
	 * request posts to.
	 */
	private String uriPort;
	private String toUri;
	/**
	 * Category id, sent as sort_id; menu_id is only forwarded to the detail screen.
	 */
	private int id;
	private int menu_id;

	protected BrandData brandData;

	private PullToRefreshListView brand_lv;
	/**
	 * Next page to request; starts at 1 and rises by one after each reply that carries news.
	 */
	protected int page = 1;

	private List<BrandData.BrandNewsInfo> brandnews;

	private BrandAdapter brandAdapter;

	private TextView dataloadmsg_tv;

	/**
	 * The bundle must carry "uriPort" (String), "id" and "menu_id" (int); initData reads them, and
	 * a missing int key yields 0.
	 */
	public static PsyBrandFragment getInstance(Bundle bundle) {
		PsyBrandFragment newNewsFragment = new PsyBrandFragment();
		newNewsFragment.setArguments(bundle);
		return newNewsFragment;
	}

	/** The article screen a tapped row opens; the panzijia tab opens its own. */
	protected Class<?> detailActivity() {
		return PsyNewsDetailActivity.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dynamic, null);
		// initView must come first: it creates dataHandler, which initData hands to the first
		// request.
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics counts the time this screen is visible.
		MobclickAgent.onPageStart("NewsScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsScreen");
	}

	private void initData() {
		uriPort = getArguments().getString("uriPort");
		id = getArguments().getInt("id");
		menu_id = getArguments().getInt("menu_id");
		context = getActivity();
		toUri = uriPort;
		// A recreated view starts with an empty list, so it loads from the first page again.
		page = 1;
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("sort_id", id);
		params.put("page", page);
		AsyncGotUtil.postAsyncStr(toUri, params, dataHandler);
	}

	/**
	 * Shows msgStr in the status text when showIt is true; otherwise hides the text and clears it.
	 */
	private void showDataGetMessage(boolean showIt, String msgStr) {
		if (showIt == true) {
			dataloadmsg_tv.setVisibility(View.VISIBLE);
			dataloadmsg_tv.setText(msgStr);

		} else {
			dataloadmsg_tv.setVisibility(View.GONE);
			dataloadmsg_tv.setText("");
		}
	}

	private Handler dataHandler;

	public void initPullToLV() {
		// Only a pull from the bottom fires the listener, so the list loads further pages but
		// never refreshes from the top.
		brand_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// 设置上拉刷新标签
		brand_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		// 设置上拉刷新刷新界面的标签
		brand_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		// 设置上拉刷新当释放屏幕显示的标签
		brand_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		brand_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Blocks a second request while one is in flight; stopRefresh clears the
						// flag when the reply comes.
						if (isRefreshing == false) {
							isRefreshing = true;
							// Passes the current page, which is 2 after a successful first load.
							pullFORJOBToUpRefresh(page);
						}
					}
				});
	}

	private boolean isRefreshing;

	public void stopRefresh() {
		isRefreshing = false;
		brand_lv.onRefreshComplete();
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler loadMoreHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs before any other check so the flag and spinner are reset on every outcome,
			// including a detached fragment.
			stopRefresh();
			// A reply that arrives after the fragment left its activity has nowhere to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case Constants.HANDRESUTL_OK:
				if (msg.obj != null
						&& !TextUtils.isEmpty(msg.obj.toString())) {
					Gson gson = new Gson();
					BrandData branData;
					// A body that is not JSON, such as an error page, counts as no data.
					try {
						branData = gson.fromJson(msg.obj.toString(), BrandData.class);
					} catch (JsonSyntaxException e) {
						branData = null;
					}
					if (branData != null && branData.data != null
							&& branData.data.news != null
							&& branData.data.news.size() != 0) {
						// page moves on only when news arrived; an empty reply leaves it
						// unchanged, so the next pull-up asks for the same page again.
						page += 1;
						// Appends to whatever list the adapter holds, which after a successful
						// first load is the list from that reply.
						brandAdapter.news.addAll(branData.data.news);
						brandAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "没有更多数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "没有更多数据",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};

	// 上拉加载..
	public void pullFORJOBToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("page", page);
		params.put("sort_id", id);
		AsyncGotUtil.postAsyncStr(toUri, params, loadMoreHandler);
	}

	private void initView(View view) {

		// Handles the first-page reply: failure or an empty result shows a message in
		// dataloadmsg_tv, and success hides it and shows the news.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:
					// 数据加载失败
					showDataGetMessage(true, "数据加载失败");
					break;
				case Constants.HANDRESUTL_OK:
					if (msg.obj != null
							&& !TextUtils.isEmpty(msg.obj.toString())) {
						Gson gson = new Gson();
						try {
							brandData = gson.fromJson(msg.obj.toString(),
									BrandData.class);
						} catch (JsonSyntaxException e) {
							brandData = null;
						}
						if (brandData != null && brandData.data != null
								&& brandData.data.news != null
								&& brandData.data.news.size() > 0) {
							showDataGetMessage(false, "");
							// After a successful first load page becomes 2, the page the first
							// pull-up asks for.
							page++;
							updateData(brandData.data.news);
						} else {
							showDataGetMessage(true, "没有更多数据");
						}
					} else {
						showDataGetMessage(true, "没有更多数据");
					}
					break;
				default:
					break;
				}

			}

		};

		dataloadmsg_tv = (TextView) view.findViewById(R.id.dataloadmsg_tv);
		dataloadmsg_tv.setVisibility(View.GONE);
		
		brand_lv = (PullToRefreshListView) view
				.findViewById(R.id.dunamic_lv);
		initPullToLV();
		brandnews = new ArrayList<>();
		brandAdapter = new BrandAdapter(brandnews);
		// The adapter starts with the empty brandnews list, so no rows appear until a reply
		// arrives.
		brand_lv.setAdapter(brandAdapter);
		brand_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are looked up in the adapter's list, which also holds the rows of a pull-up
				// after a failed first load; getItemId returns the position, so id equals position.
				int itemid = brandAdapter.news.get((int) id).id;
				Intent intent = new Intent(getActivity(),
						detailActivity());
				// The detail screen gets the article id, the menu id, the endpoint and the row's
				// image URI.
				intent.putExtra("id", itemid);
				intent.putExtra("menu_id", menu_id);
				intent.putExtra("uriPort", uriPort);
				intent.putExtra("imageUri", brandAdapter.news.get((int) id).image);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.myslide_in_right,
						R.anim.myslide_out_left);
			}
		});
	}

	/**
	 * Replaces the adapter's list with the given one instead of adding to it, so brandnews is no
	 * longer shown after the first load.
	 */
	protected void updateData(List<BrandData.BrandNewsInfo> news) {
		brandAdapter.news = news;
		brandAdapter.notifyDataSetChanged();
	}

	/**
	 * Row views looked up once when a row is inflated and kept in its tag for reuse.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView news_title;
		TextView description;
		TextView readCount;
		TextView comment_number_tv;
	}

	class BrandAdapter extends BaseAdapter {

		private List<BrandData.BrandNewsInfo> news;

		public BrandAdapter(List<BrandData.BrandNewsInfo> news) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled convertView already carries its ViewHolder in its tag, so only new rows
			// are inflated and looked up.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.news_item_info, null);
				viewHolder = new ViewHolder();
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
			viewHolder = (ViewHolder) convertView.getTag();
			ToolUtil.displayImg(news.get(position).image, viewHolder.imageView);
			viewHolder.news_title.setText(news.get(position).title);
			viewHolder.description.setText(news.get(position).intro);
			// Numbers become strings by concatenation, since setText with an int would be read as
			// a resource id.
			viewHolder.readCount.setText(news.get(position).clicks + "");
			viewHolder.comment_number_tv.setText(news.get(position).comment_number+"");

			return convertView;
		}
	}
}
