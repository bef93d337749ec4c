/*
 * Lists one category of dynamic news with pull-up paging and opens an article screen when a row is
 * tapped. onCreateView builds the list, the adapter and dataHandler, then requests page 1. Every
 * batch that comes back, whether from the first load or from a pull-up, is appended to the
 * adapter's single list. page is shared by both handlers and grows only on a reply that carries
 * news, while isRefreshing stops pull-ups from overlapping. Subclasses can override detailActivity
 * to change the target screen.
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
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.DynamicData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PsyNewDynamicFragment extends Fragment {

	private Context context;

	/**
	 * Endpoint from the arguments; every request posts to toUri, which is set to the same value.
	 */
	private String uriPort;
	private String toUri;
	/**
	 * Category id, sent as sort_id; menu_id is only passed on to the detail screen.
	 */
	private int id;
	private int menu_id;
	private List<DynamicData.DynamicNewsInfo> dynamicNews;

	private PullToRefreshListView dunamic_lv;
	protected int page = 1;

	private DynamicAdapter dynamicAdapter;

	/**
	 * The bundle must carry "uriPort" (String), "id" and "menu_id" (int); initData reads them, and
	 * a missing int key yields 0.
	 */
	public static PsyNewDynamicFragment getInstance(Bundle bundle) {
		PsyNewDynamicFragment newNewsFragment = new PsyNewDynamicFragment();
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
		// initView must run first because it creates dataHandler, which initData passes to the
		// first request.
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics measures how long the screen is shown.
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

	private Handler dataHandler;

	private void initView(View view) {

		// Handles the first-page reply; it reports outcomes through TipUtil and ignores replies
		// once the fragment is detached.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that arrives after the fragment left its activity has nowhere to show.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:
					// 数据加载失败
					TipUtil.showTip(getActivity(), R.string.data_load_failed);
					break;
				case Constants.HANDRESUTL_OK:
					Gson gson = new Gson();
					DynamicData dynamicData;
					// A body that is not JSON, such as an error page, counts as no data.
					try {
						dynamicData = gson.fromJson(msg.obj.toString(), DynamicData.class);
					} catch (JsonSyntaxException e) {
						dynamicData = null;
					}
					if (dynamicData != null && dynamicData.data != null
							&& dynamicData.data.news != null
							&& dynamicData.data.news.size() > 0) {
						// A successful first load moves page from 1 to 2, which the first pull-up
						// then requests.
						page += 1;
						updateData(dynamicData.data.news);
					} else {
						TipUtil.showTip(getActivity(), R.string.no_more_data);
					}
					break;
				default:
					break;
				}

			}

		};

		dunamic_lv = (PullToRefreshListView) view.findViewById(R.id.dunamic_lv);
		initPullToLV();
		// dynamicNews stays the adapter's list for the life of the view, since updateData and
		// loadMoreHandler both add to it.
		dynamicNews = new ArrayList<>();
		dynamicAdapter = new DynamicAdapter(dynamicNews);
		dunamic_lv.setAdapter(dynamicAdapter);
		dunamic_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so id picks the same entry as position.
				DynamicData.DynamicNewsInfo dynamicNewsInfo = (DynamicData.DynamicNewsInfo) dynamicAdapter
						.getItem((int) id);
				Intent intent = new Intent(getActivity(),
						detailActivity());
				// The detail screen receives the article id, the menu id, the endpoint and the
				// row's image URI.
				intent.putExtra("id", dynamicNewsInfo.id);
				intent.putExtra("menu_id", menu_id);
				intent.putExtra("uriPort", uriPort);
				intent.putExtra("imageUri", dynamicNewsInfo.image);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.myslide_in_right,
						R.anim.myslide_out_left);
			}
		});
	}

	public void initPullToLV() {
		// Only a pull from the bottom triggers loading, so this list pages forward and has no top
		// refresh.
		dunamic_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// 设置上拉刷新标签
		dunamic_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		// 设置上拉刷新刷新界面的标签
		dunamic_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		// 设置上拉刷新当释放屏幕显示的标签
		dunamic_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		dunamic_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Ignores a pull-up while one is pending; stopRefresh resets the flag once
						// loadMoreHandler receives the reply.
						if (isRefreshing == false) {
							isRefreshing = true;
							pullFORJOBToUpRefresh(page);
						}
					}
				});
	}

	private boolean isRefreshing;

	public void pullFORJOBToUpRefresh(int page) {
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("page", page);
		params.put("sort_id", id);// 加载下一页
		AsyncGotUtil.postAsyncStr(toUri, params, loadMoreHandler);
	}

	public void stopRefresh() {
		isRefreshing = false;
		dunamic_lv.onRefreshComplete();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	private Handler loadMoreHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Called first so the spinner and flag are reset whether the reply succeeds, fails or
			// arrives after detach.
			stopRefresh();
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
					DynamicData dynamicData;
					try {
						dynamicData = gson.fromJson(msg.obj.toString(), DynamicData.class);
					} catch (JsonSyntaxException e) {
						dynamicData = null;
					}
					if (dynamicData != null && dynamicData.data != null
							&& dynamicData.data.news != null
							&& dynamicData.data.news.size() != 0) {
						// An empty reply leaves page as it is, so the next pull-up retries the
						// same page.
						page += 1;
						dynamicAdapter.news.addAll(dynamicData.data.news);
						dynamicAdapter.notifyDataSetChanged();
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

	/**
	 * Appends instead of replacing, so the adapter keeps the dynamicNews list it was built with.
	 */
	protected void updateData(List<DynamicData.DynamicNewsInfo> news) {
		dynamicAdapter.news.addAll(news);
		dynamicAdapter.notifyDataSetChanged();
	}

	/**
	 * Row views found once per inflated row and stored in its tag.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView title_lv;
		TextView readCount_tv;
	}

	class DynamicAdapter extends BaseAdapter {

		private List<DynamicData.DynamicNewsInfo> news;

		public DynamicAdapter(List<DynamicData.DynamicNewsInfo> news) {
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
			// Only new rows are inflated; a recycled convertView already holds its ViewHolder in
			// the tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.dynamic_item_info, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.jingxuan_imageView);
				viewHolder.title_lv = (TextView) convertView
						.findViewById(R.id.jingxuan_txt_address);
				viewHolder.readCount_tv = (TextView) convertView
						.findViewById(R.id.readCount_tv);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			ToolUtil.displayImg(news.get(position).image, viewHolder.imageView);
			viewHolder.title_lv.setText(news.get(position).title);
			// The count is concatenated into a string because setText with an int would be treated
			// as a resource id.
			viewHolder.readCount_tv.setText(news.get(position).clicks + "");

			return convertView;
		}
	}
}
