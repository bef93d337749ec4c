/*
 * Builds a tabbed supply screen whose tabs come from a server reply: one SupplyListFragment per
 * sort, then a release tab. Category choice is shared through static fields and a package-local
 * broadcast named "update_data" plus the menu style, which every list fragment listens for to
 * reload from page 1. Each list fragment reads the static callBackId on every request, so one
 * choice filters all tabs. The static fields are reset in onCreate so an earlier visit's category
 * does not carry over.
 */
package com.gallafen.panzijia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.fragment.ReleaseFragment;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.SupplyForAppData;
import com.gallafen.panzijia.view.SupplyFragmentLV;
import com.gallafen.panzijia.view.SupplyFragmentLV.SupplyModularData;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 供求信息（menu_style 4）：每个供求栏目一页信息列表，最后一页发布（ReleaseFragment）。
 * 标题栏右侧选类别，所选类别经广播 "update_data"+broct 告诉各页
 */
public class Supply2Activity extends BaseFragmentActivity {
	/** 所选类别名称 */
	public static String category_str;
	/** 供求栏目与类别 */
	public static SupplyForAppData supplyForAppData;
	/** 所选类别id，-1 为未选 */
	public static int callBackId = -1;

	/**
	 * uriPort is the data endpoint; broct is the menu style as text and names the broadcast
	 * action.
	 */
	private String uriPort, broct;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new3_news);
		uriPort = getIntent().getStringExtra("uriPort");
		// Defaults to 4 when menu_style is absent, giving the action "update_data4".
		broct = "" + getIntent().getIntExtra("menu_style", 4);
		category_str = null;
		callBackId = -1;
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView type_tv = (TextView) findViewById(R.id.type_tv);
		type_tv.setText("类别");
		type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});
		viewpager = (ViewPager) findViewById(R.id.viewPager);

		RequestParams params = new RequestParams();
		params.put("app_id", PanguDataUtil.getInstance().getAppId(this));
		// The first request carries only app_id and returns the sorts and categories; with no
		// sorts a tip is shown and no tabs are built.
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				SupplyForAppData data = new Gson().fromJson(msg.obj.toString(), SupplyForAppData.class);
				if (data == null || ToolUtil.isListEmpty(data.sorts)) {
					TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
					return;
				}
				// Stored statically before the pages are built, so the category dialog and the
				// tabs see the same data.
				supplyForAppData = data;
				initPages();
			}
		}));
	}

	/** 每个栏目一页列表，最后是发布页 */
	private void initPages() {
		final List<Fragment> fragmentList = new ArrayList<Fragment>();
		final List<String> pagerTitle = new ArrayList<String>();
		for (SupplyForAppData.ProductSorts sort : supplyForAppData.sorts) {
			Bundle bundle = new Bundle();
			bundle.putString("uriPort", uriPort);
			bundle.putString("broct", broct);
			bundle.putInt("id", sort.id);
			fragmentList.add(SupplyListFragment.getInstance(bundle));
			pagerTitle.add(sort.title);
		}
		// The release tab gets the endpoint and broadcast suffix but no sort id.
		Bundle bundle = new Bundle();
		bundle.putString("uriPort", uriPort);
		bundle.putString("broct", broct);
		fragmentList.add(ReleaseFragment.getInstance(bundle));
		pagerTitle.add("发布");

		// 各页一直保留，发布页填的内容不因翻页丢失
		viewpager.setOffscreenPageLimit(fragmentList.size());
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return pagerTitle.get(position);
			}
		});
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewpager);
		tabs.setVisibility(View.VISIBLE);
	}

	private void showCategoryDialog() {
		// Categories arrive with the first reply; before that, or with none, only a tip is shown.
		if (supplyForAppData == null || ToolUtil.isListEmpty(supplyForAppData.category)) {
			TipUtil.showTip(getApplicationContext(), "没有类别");
			return;
		}
		final List<SupplyForAppData.Category> categorys = supplyForAppData.category;
		String[] names = new String[categorys.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = categorys.get(i).name;
		}
		// Unlike the recruitment screen there is no "no filter" entry, so a chosen category stays
		// until the activity is created again.
		new AlertDialog.Builder(this).setTitle("选择类别").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBackId = categorys.get(which).id;
				category_str = categorys.get(which).name;
				Intent intent = new Intent("update_data" + broct);
				// Restricting the broadcast to this package keeps it inside the app.
				intent.setPackage(getPackageName());
				intent.putExtra("category_id", callBackId);
				intent.putExtra("category_str", category_str);
				sendBroadcast(intent);
			}
		}).show();
	}

	/** 一个供求栏目的信息，上拉加载下一页；类别改变时从第一页重新加载 */
	public static class SupplyListFragment extends Fragment {
		private PullToRefreshListView supply_lv;
		private CommonAdapter<SupplyModularData> adapter;
		private int page = 1;
		private boolean isRefreshing;
		/**
		 * Any update broadcast restarts this tab at page 1; loadPage then reads the new static
		 * category.
		 */
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				loadPage();
			}
		};

		/**
		 * Arguments carry uriPort, broct and the sort id, all read again on each request.
		 */
		static SupplyListFragment getInstance(Bundle bundle) {
			SupplyListFragment fragment = new SupplyListFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			supply_lv = new PullToRefreshListView(getActivity());
			supply_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			// isRefreshing stops overlapping pull-up loads; broadcast reloads do not check it.
			supply_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (!isRefreshing) {
						isRefreshing = true;
						loadPage();
					}
				}
			});
			adapter = new CommonAdapter<SupplyModularData>(getActivity(), new ArrayList<SupplyModularData>()) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					CommonViewHolder holder = CommonViewHolder.get(getActivity(), convertView, parent, R.layout.news_item_info, position);
					bindRow(holder, mDatas.get(position));
					return holder.getConvertView();
				}
			};
			supply_lv.setAdapter(adapter);
			// Registered per view and unregistered in onDestroyView, so a recreated view registers
			// again without doubling.
			getActivity().registerReceiver(receiver, new IntentFilter("update_data" + getArguments().getString("broct")));
			loadPage();
			return supply_lv;
		}

		/** 把一条供求信息填入条目视图（我的发布也用） */
		public static void bindRow(CommonViewHolder holder, SupplyModularData data) {
			// Only the first image is shown, and only when the list has one.
			if (!ToolUtil.isListEmpty(data.image)) {
				ToolUtil.displayImgWithMyOption(data.image.get(0), (ImageView) holder.getView(R.id.news_info_image));
			}
			((TextView) holder.getView(R.id.news_info_list_title)).setText(data.title);
			((TextView) holder.getView(R.id.news_info_list_description)).setText(data.info);
			((TextView) holder.getView(R.id.news_info_list_comment_num)).setText(data.type);
			((TextView) holder.getView(R.id.news_info_list_click_num)).setText(data.time);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			getActivity().unregisterReceiver(receiver);
		}

		private void loadPage() {
			RequestParams params = new RequestParams();
			params.put("cmd", 1001);
			params.put("app_id", PanguDataUtil.getInstance().getAppId(getActivity()));
			// Each tab asks only for its own sort, using the id from its arguments.
			params.put("sort_id", getArguments().getInt("id"));
			params.put("page", page);
			// A callBackId of -1 leaves the category out, so the tab shows all categories.
			if (callBackId != -1) {
				params.put("category_id", callBackId);
			}
			AsyncGotUtil.postAsyncStr(getArguments().getString("uriPort"), params, new CommonHandler(getActivity(), new CommonHandler.SimpleIHandlerOk() {
				@Override
				public void handerOk(Message msg) {
					SupplyFragmentLV lv = new Gson().fromJson(msg.obj.toString(), SupplyFragmentLV.class);
					// page 1 means a fresh start, after the first load or a category change, so
					// earlier rows are dropped.
					if (page == 1) {
						adapter.mDatas.clear();
					}
					if (lv != null && !ToolUtil.isListEmpty(lv.data)) {
						adapter.mDatas.addAll(lv.data);
						// page advances only when rows arrive. Example: page 1 brings 10 rows and
						// page becomes 2; if page 2 is empty a tip shows and the next pull asks
						// for page 2 again.
						page++;
					} else {
						TipUtil.showTip(context, R.string.no_more_data);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void handerFinish(Message msg) {
					super.handerFinish(msg);
					// Releases the pull guard and stops the indicator when the request finishes.
					isRefreshing = false;
					supply_lv.onRefreshComplete();
				}
			}));
		}
	}
}
