/*
 * List of recent consultation conversations for the logged-in user. Each page is fetched from the
 * shared chat URL with a page number and user_id. initData wires the adapter and row clicks, then
 * loads page 1 into the list. Pulling up from the bottom appends the next page. page advances only
 * when a page returns items. Empty results show a tip whose text depends on login type: type 1
 * gets the consultation-record message, any other type the reply-record message. Tapping a row
 * opens PsyMessageItemContentActivity with that conversation's title, port and reply id.
 */
package com.dorbedor.pancypsy.amesserage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.amesserage.adapter.PsyMessageListAdapter;
import com.dorbedor.pancypsy.amesserage.view.ClientCharListData;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;

import java.util.ArrayList;

/**
 * 消息列表（咨询消息列表项的），显示最近对话的联系人。
 * 
 */
public class PsyMessageListActivity extends PsyTitlebarActivity {

	private PsyMessageListAdapter adapter;
	private PullToRefreshListView listView;

	/**
	 * Starts at 1 and is incremented after each non-empty page, so the first pull-up requests page
	 * 2.
	 */
	protected int page = 1;// 下一次操作的页码
	/**
	 * Prevents overlapping page requests; cleared in stopRefresh when a request finishes.
	 */
	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_psy_messagelist);
		super.setInTitleBar();
		getTitlebarTitleTv().setText("消息列表");

		// initView creates listView, which initData needs to attach the adapter, so this order
		// matters.
		initView();
		initData();
	}

	private void initView() {
		this.initPullToLV();
	}

	public void initPullToLV() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pulling up from the bottom triggers loading, which fits the paging of older
		// conversations.
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;
					pullFORJOBToUpRefresh(page);
				}
			}
		});
	}

	public void pullFORJOBToUpRefresh(int temp_page) {

		String uriPort = PsyToolUtil.getChars();
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				// An empty response body and a parsed but empty list produce the same
				// login-type-dependent tip.
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
						TipUtil.showTip(getApplicationContext(), "没有咨询记录");
					} else {
						TipUtil.showTip(getApplicationContext(), "没有答复记录");
					}
				} else {
					ClientCharListData clientCharListData = new Gson().fromJson(msg.obj.toString(),
							ClientCharListData.class);
					if (clientCharListData != null && !ToolUtil.isListEmpty(clientCharListData.data)) {
						// Appending relies on mDatas being mutable: it is either the initial
						// ArrayList or the list Gson built, which for a List field is an
						// ArrayList.
						adapter.mDatas.addAll(clientCharListData.data);
						adapter.notifyDataSetChanged();
						page++;
					} else {
						if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
							TipUtil.showTip(getApplicationContext(), "没有咨询记录");
						} else {
							TipUtil.showTip(getApplicationContext(), "没有答复记录");
						}
					}
				}
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// The refresh is ended on finish, so isRefreshing is reset and the loading footer
				// is hidden.
				stopRefresh();
			}
		};

		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, iHanderlOK));
	}

	public void stopRefresh() {
		isRefreshing = false;
		listView.onRefreshComplete();
	}

	/**
	 * 初始化适配器和点击跳转，并加载第一页消息列表。
	 */
	private void initData() {
		adapter = new PsyMessageListAdapter(getApplicationContext(), new ArrayList<ClientCharListData.ClientCharModel>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is looked up by row id cast to int, so the adapter's ids must
				// equal indexes into mDatas.
				ClientCharListData.ClientCharModel charModel = (ClientCharListData.ClientCharModel) adapter.getItem((int) id);
				// These extras are what PsyMessageItemContentActivity reads: its title bar text,
				// the port it polls, and the reply_id sent with messages.
				Intent intent = new Intent(getApplicationContext(), PsyMessageItemContentActivity.class);
				intent.putExtra("title", charModel.title);
				intent.putExtra("charPort", charModel.port);
				intent.putExtra("reply_id", charModel.replyId);
				intent.putExtra("IS_FROM_MSGLIST", true);
				startActivity(intent);
			}
		});

		String uriPort = PsyToolUtil.getChars();
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
						TipUtil.showTip(getApplicationContext(), "没有咨询记录");
					} else {
						TipUtil.showTip(getApplicationContext(), "没有答复记录");
					}
				} else {
					ClientCharListData clientCharListData = new Gson().fromJson(msg.obj.toString(),
							ClientCharListData.class);
					if (clientCharListData != null && !ToolUtil.isListEmpty(clientCharListData.data)) {
						// The first page replaces the list instead of appending, so a repeated
						// initData would not duplicate rows.
						adapter.mDatas = clientCharListData.data;
						adapter.notifyDataSetChanged();
						page++;
					} else {
						if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
							TipUtil.showTip(getApplicationContext(), "没有咨询记录");
						} else {
							TipUtil.showTip(getApplicationContext(), "没有答复记录");
						}
					}
				}
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// Also resets isRefreshing, though this load was not started by a pull.
				stopRefresh();
			}
		};
		AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(this, iHanderlOK));
	}
}
