/*
 * Shows the logged-in user's own questions (login type 1) or answers (login type 2) in a list that
 * loads more rows when pulled up from the bottom. initData fetches the first page and replaces the
 * adapter's rows; each pull-up calls pullFORJOBToUpRefresh with the shared page counter, and its
 * result is appended. Both response handlers advance page only when a non-empty list arrives, and
 * both call stopRefresh when the request finishes, which clears isRefreshing so the next pull can
 * start. onCreate runs initView before initData, and toUri is set in initData, so every pull a
 * user can make happens after the endpoint is known.
 */
package com.dorbedor.pancypsy.psypersoncenter;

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
import com.dorbedor.pancypsy.q_and_a.AskForQuestionActivity;
import com.dorbedor.pancypsy.q_and_a.PsyQuestionDetailActivity;
import com.dorbedor.pancypsy.q_and_a.smadapter.PsyQuestionAdapter;
import com.dorbedor.pancypsy.q_and_a.view.PsyQAndAViews;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;

import java.util.ArrayList;

public class PsyMyQuestionActivity extends PsyTitlebarActivity {
	private PullToRefreshListView question_lv;
	private PsyQuestionAdapter adapter;
	/**
	 * Endpoint set once in initData and reused by every later page request.
	 */
	private String toUri;
	/**
	 * Guard against overlapping loads: set when a pull starts and cleared in stopRefresh, so pulls
	 * made while a request is in flight are ignored.
	 */
	private boolean isRefreshing;
	/**
	 * Next page number to request; for example the first load asks for page 1 and, if rows come
	 * back, page becomes 2, so the next pull asks for page 2, while an empty reply leaves it
	 * unchanged and the same page is asked for again.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_q_and_a);
		initView();
		initData();
	}

	private void initView() {
		super.setInTitleBar();
		// Title depends on login type; any other type keeps whatever title the base class set.
		if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
			getTitlebarTitleTv().setText("我的提问");
		} else if (PsyToolUtil.getLoginType(getApplicationContext()) == 2) {
			getTitlebarTitleTv().setText("我的回答");
		}
		getTitlebarRightTv().setVisibility(View.VISIBLE);
		getTitlebarRightTv().setText("我要提问");
		getTitlebarRightTv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
				} else {
					Intent intent;
					intent = new Intent(getApplicationContext(), AskForQuestionActivity.class);
					startActivity(intent);
				}
			}
		});

		// Answerers (type 2) cannot ask, so the ask button is hidden for them even though its
		// listener stays attached.
		if (PsyToolUtil.getLoginType(getApplicationContext()) == 2) {
			getTitlebarRightTv().setVisibility(View.GONE);
		}

		initPullToLV();
		// Starts empty; initData supplies the first page.
		adapter = new PsyQuestionAdapter(this, new ArrayList<PsyQAndAViews.PsyQAndAItemView>());
		question_lv.setAdapter(adapter);
		
		question_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks the item up by row id and hands its question id to the detail screen under
				// the key "id".
				PsyQAndAViews.PsyQAndAItemView qAndAItemView = (PsyQAndAViews.PsyQAndAItemView) adapter.getItem((int) id);
				Intent intent;
				intent = new Intent(getApplicationContext(), PsyQuestionDetailActivity.class);
				intent.putExtra("id", qAndAItemView.id);
				startActivity(intent);
			}
		});

	}

	public void initPullToLV() {
		question_lv = (PullToRefreshListView) findViewById(R.id.question_lv);
		// Only the bottom end loads data; getLoadingLayoutProxy(false, true) targets the end
		// layout, so these labels belong to the footer.
		question_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		question_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		question_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		question_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		isRefreshing = false;
		question_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;
					// Requests the page after the last one loaded, not a fixed page.
					pullFORJOBToUpRefresh(page);
				}
			}
		});
	}

	public void pullFORJOBToUpRefresh(int temp_page) {
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
					// An empty reply body means the server has nothing further for this user.
					if (ToolUtil.isEmpty(msg.obj.toString())) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else {
						PsyQAndAViews psyQAndAViews = new Gson().fromJson(msg.obj.toString(), PsyQAndAViews.class);
						if (psyQAndAViews == null || ToolUtil.isListEmpty(psyQAndAViews.data)) {
							TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
						} else {
							// Appends to the rows already shown rather than replacing them.
							adapter.mDatas.addAll(psyQAndAViews.data);
							adapter.notifyDataSetChanged();
							page++;
						}
					}
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// Releases the guard and closes the footer indicator so another pull can be made.
				stopRefresh();
			}
		};
		RequestParams params = new RequestParams();
		params.put("page", temp_page);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		// Command 1012 lists questions and 1014 lists answers; any other login type sends no
		// command at all.
		if (PsyToolUtil.getLoginType(getApplicationContext()) == 1) {
			params.put("cmd", 1012);
		} else if (PsyToolUtil.getLoginType(getApplicationContext()) == 2) {
			params.put("cmd", 1014);
		}
		AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(this, iHanderlOK));
	}

	public void stopRefresh() {
		isRefreshing = false;
		question_lv.onRefreshComplete();
	}

	private void initData() {
		toUri = PsyToolUtil.getPsyRegisterUri();

		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
					if (ToolUtil.isEmpty(msg.obj.toString())) {
						TipUtil.getString(getApplicationContext(), R.string.no_more_data);
					} else {
						PsyQAndAViews psyQAndAViews = new Gson().fromJson(msg.obj.toString(), PsyQAndAViews.class);
						if (psyQAndAViews == null || ToolUtil.isListEmpty(psyQAndAViews.data)) {
							TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
						} else {
							// The first page replaces the list outright instead of adding to it.
							adapter.mDatas = psyQAndAViews.data;
							adapter.notifyDataSetChanged();
							page++;
						}
					}
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				stopRefresh();
			}
		};
		// 将从服务器得到的数据表现出来
		RequestParams params = new RequestParams();
		// Still 1 here, since no page has been loaded yet.
		params.put("page", page);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		if(PsyToolUtil.getLoginType(getApplicationContext()) == 1){
			params.put("cmd", 1012);
		} else if(PsyToolUtil.getLoginType(getApplicationContext()) == 2 ){
			params.put("cmd", 1014);
		}
		LogSer.e(toUri);
		AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(this, iHanderlOK));
	}
}
