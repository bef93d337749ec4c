/*
 * Shows a paged list of psychology questions from the server, opens a question's detail screen on
 * tap, and offers an "ask" button to logged-in users. initData fixes type to 1 and the request
 * URL, then posts the current page; its handler replaces the adapter list. Pulling up calls
 * pullFORJOBToUpRefresh with the same page counter, and its handler appends instead. Both handlers
 * advance page only when a non-empty list arrives, and both reset the isRefreshing guard through
 * stopRefresh so the next pull can fire.
 */
package com.dorbedor.pancypsy.q_and_a;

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

public class PsyQuestionAndAnswerActivity extends PsyTitlebarActivity {
	private PullToRefreshListView question_lv;
	/**
	 * True from the moment a pull-up starts a request until stopRefresh runs; pulls made in
	 * between are ignored, so at most one pull-up request is outstanding.
	 */
	private boolean isRefreshing;
	/**
	 * Next page to request, starting at 1. Only a response with at least one item increments it,
	 * so an empty or unparsable reply leaves it unchanged and the same page is asked for again.
	 */
	private int page = 1;
	/**
	 * Set in initData together with type and reused by every pull-up request.
	 */
	private String toUri;
	private int type;
	private PsyQuestionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_q_and_a);
		initView();
		initData();
	}

	private void initView() {
		super.setInTitleBar();
		getTitlebarTitleTv().setText("心理问答");
		getTitlebarRightTv().setVisibility(View.VISIBLE);
		getTitlebarRightTv().setText("我要提问");
		getTitlebarRightTv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not logged in: only a tip is shown and the ask screen is not opened.
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
				} else {
					Intent intent = new Intent(getApplicationContext(), AskForQuestionActivity.class);
					startActivity(intent);
				}
			}
		});
		// Users of login type 2 get no ask button; the listener stays attached but the view is
		// gone.
		if (PsyToolUtil.getLoginType(getApplicationContext())==2) {
			getTitlebarRightTv().setVisibility(View.GONE);
		}
	
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		initPullToLV();
		// Starts empty; the first response replaces mDatas wholesale and later pages are appended
		// to that list.
		adapter = new PsyQuestionAdapter(this, new ArrayList<PsyQAndAViews.PsyQAndAItemView>());
		question_lv.setAdapter(adapter);
		question_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as the adapter index. The question's id is passed as the "id"
				// extra, which the detail screen reads with -1 as default.
				PsyQAndAViews.PsyQAndAItemView item = (PsyQAndAViews.PsyQAndAItemView) adapter.getItem((int) id);
				Intent intent = new Intent(getApplicationContext(), PsyQuestionDetailActivity.class);
				intent.putExtra("id", item.id);
				startActivity(intent);
			}
		});
	}

	public void initPullToLV() {
		question_lv = (PullToRefreshListView) findViewById(R.id.question_lv);
		// Only pulling from the bottom triggers a load, so this list can only grow by further
		// pages; there is no pull-down reload.
		question_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		question_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		question_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
		question_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
		isRefreshing = false;
		question_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					isRefreshing = true;// 正在加载数据
					pullFORJOBToUpRefresh(page);
				}
			}
		});
	}

	/**
	 * Example: after a first load of one page, page is 2; a pull-up requests page 2, appends its
	 * items and moves page to 3.
	 */
	public void pullFORJOBToUpRefresh(final int temp_page) {
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				// An empty body, JSON that Gson cannot parse, or an empty data list all end in the
				// same "no more data" tip, with the list and page left untouched.
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyQAndAViews psyQAndAViews;
					try {
						psyQAndAViews = new Gson().fromJson(msg.obj.toString(), PsyQAndAViews.class);
					} catch (JsonSyntaxException e) {
						psyQAndAViews = null;
					}
					if (psyQAndAViews == null || ToolUtil.isListEmpty(psyQAndAViews.data)) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else {
						// Appends to whatever list initData installed, unlike initData's handler,
						// which replaces it.
						adapter.mDatas.addAll(psyQAndAViews.data);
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

		RequestParams params = new RequestParams();
		params.put("page", temp_page);
		params.put("type", type);
		AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(PsyQuestionAndAnswerActivity.this, iHanderlOK));
	}

	public void stopRefresh() {
		isRefreshing = false;
		question_lv.onRefreshComplete();
	}

	private void initData() {
		// The type sent with every request of this screen is always 1.
		type = 1;
		toUri = PsyToolUtil.getQuestionAndAnwser();
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyQAndAViews psyQAndAViews;
					try {
						psyQAndAViews = new Gson().fromJson(msg.obj.toString(), PsyQAndAViews.class);
					} catch (JsonSyntaxException e) {
						psyQAndAViews = null;
					}
					if (psyQAndAViews == null || ToolUtil.isListEmpty(psyQAndAViews.data)) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else {
						// The adapter now holds the parsed list itself, so later pull-ups add to
						// this same list.
						adapter.mDatas = psyQAndAViews.data;
						adapter.notifyDataSetChanged();
						// After a non-empty first page, page becomes 2, which the first pull-up
						// then requests.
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

		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("type", type);
		LogSer.e(toUri);
		AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(PsyQuestionAndAnswerActivity.this, iHanderlOK));
	}
}
