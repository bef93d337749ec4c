/*
 * Lists training items page by page: the first page loads on create, and each pull-up loads the
 * next page and appends it. Both loaders share a page counter and a refreshing flag. The flag
 * blocks a new pull while a request is in flight, and the counter only advances on a non-empty
 * page. Tapping a row opens the detail screen with the chosen item and its images. onCreate must
 * build the views before loading, because initPullToLV clears the flag that initData then sets.
 */
package com.dorbedor.pancypsy.enterprise_tech;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.enterprise_tech.adapter.PsyEnterTechLvAdapter;
import com.dorbedor.pancypsy.enterprise_tech.view.PsyEnterTechLVData;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;

import java.util.ArrayList;

public class PsyEnterpriseTechActivity extends PsyTitlebarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_tech);
		initView();
		initData();
	}
	
	private void initData() {
		// First load: this response replaces the adapter's list, where later pages append to it.
		// Pulls wait for it, as for any page in flight.
		isRefreshing = true;
		String uriPort = PsyToolUtil.getEnterpriseTech();
		RequestParams params = new RequestParams();
		// The counter is still 1 here, so the first request asks for page 1.
		params.put("page", page);
		
		// user_id is sent only for a logged-in user.
		if (PsyToolUtil.getLoginStatu(getApplicationContext())) {
			params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		}
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyEnterTechLVData ecdata;
					// Malformed JSON is handled the same as an empty page and ends in the
					// no-more-data tip.
					try {
						ecdata = new Gson().fromJson(msg.obj.toString(), PsyEnterTechLVData.class);
					} catch (JsonSyntaxException e) {
						ecdata = null;
					}
					if (null != ecdata && !ToolUtil.isListEmpty(ecdata.data)) {
						// The adapter now shares the parsed list, which later pages append into.
						adapter.mDatas = ecdata.data;
						adapter.notifyDataSetChanged();
						// After a successful first page the counter becomes 2, the page the first
						// pull will request.
						page ++;
					} else {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					}
				}
			}
			
			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// Clears the flag and stops the pull indicator whatever the outcome, so pulls can
				// start again.
				stopRefresh();
			};
		};
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, iHanderlOK));
	}
	
	private PsyEnterTechLvAdapter adapter;
	private void initView() {
		initThisTitle();
		initPullToLV();
		
		adapter = new PsyEnterTechLvAdapter(this, new ArrayList<PsyEnterTechLVData.PsyEnterTechLVView>());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(
						getApplicationContext(),
						PsyEnterTechDetailActivity.class);
				// The item is looked up by the row id the list reports, cast to int, and is passed
				// along with its image array under the keys the detail screen reads.
				PsyEnterTechLVData.PsyEnterTechLVView tech = (PsyEnterTechLVData.PsyEnterTechLVView) adapter.getItem((int)id);
				intent.putExtra("PsyEnterTechLVView", tech);
				intent.putExtra("IMAGES", tech.image);
				startActivity(intent);
			}
		});
	}
	
	private PullToRefreshListView listView;
	protected int page = 1;
	
	public void initPullToLV() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pulling up from the bottom starts a load; there is no pull-down reload of page 1.
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		listView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新");
		listView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在载入...");
		listView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以刷新");
		isRefreshing = false;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while a load is running is ignored; its indicator is cleared when
				// that load finishes.
				if (!isRefreshing) {
					isRefreshing = true;
					pullFORJOBToUpRefresh(page);
				}
			}
		});
	}
	private boolean isRefreshing;
	public void pullFORJOBToUpRefresh(int temp_page) {
		String uriPort = PsyToolUtil.getEnterpriseTech();
		RequestParams params = new RequestParams();
		// Sends the current page counter; after two loaded pages it asks for page 3.
		params.put("page", page);
		
		if (PsyToolUtil.getLoginStatu(getApplicationContext())) {
			params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		}
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyEnterTechLVData ecdata;
					try {
						ecdata = new Gson().fromJson(msg.obj.toString(), PsyEnterTechLVData.class);
					} catch (JsonSyntaxException e) {
						ecdata = null;
					}
					if (null != ecdata && !ToolUtil.isListEmpty(ecdata.data)) {
						adapter.mDatas.addAll(ecdata.data);
						adapter.notifyDataSetChanged();
						// An empty or failed page leaves the counter unchanged, so the next pull
						// asks for the same page again.
						page ++;
					} else {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					}
				}
			}
			
			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				stopRefresh();
			};
		};
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, iHanderlOK));
	}
	
	public void stopRefresh() {
		isRefreshing = false;
		// Hides the loading indicator shown for the pull.
		listView.onRefreshComplete();
	}
	
	private void initThisTitle() {
		super.setInTitleBar();
		getTitlebarTitleTv().setText("机构培训");
		// This screen shows no right-hand title action.
		getTitlebarRightTv().setVisibility(View.GONE);
	}
}
