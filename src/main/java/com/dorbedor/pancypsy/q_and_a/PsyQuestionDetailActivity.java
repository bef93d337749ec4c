/*
 * Shows one question with its author, time, text, images and answer count, lists its answers,
 * loads further answers on pull-up, and lets login type 2 users post an answer. initData reads the
 * question id from the Intent, and getCommentData posts cmd 1001 for the current page; its reply
 * fills the header through setQuestionDeatil and replaces the answer list. pullPORISEToUpRefresh
 * posts cmd 1004 and appends the next page, guarded by isgvRefreshing. Posting an answer sends cmd
 * 1003 and, on a non-empty reply, reSetData resets page to 1 and reloads through cmd 1001. Every
 * request goes to the URL from PsyToolUtil.getQuestionAndAnwser().
 */
package com.dorbedor.pancypsy.q_and_a;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.psypersoncenter.view.PsyMyAnsewerView;
import com.dorbedor.pancypsy.q_and_a.smadapter.PsyCommonAdapter;
import com.dorbedor.pancypsy.q_and_a.smadapter.PsyQuestionDetailReclyAdapter;
import com.dorbedor.pancypsy.q_and_a.view.PsyQuestionCommentView;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.simple_class.SimpleTextWatcher;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.ListViewForScrollView;
import com.gallafen.panzijia.view.SimpleMessage;

import java.util.ArrayList;

public class PsyQuestionDetailActivity extends TitlebarActivity {
	private PullToRefreshScrollView pull_refresh_scrollview;
	private ImageView faceImageView_iv;
	private TextView nickName_tv, time_tv, content_tv, reply_commentCount_tv;
	private RecyclerView recycler_imageview_rv;
	private PsyQuestionDetailReclyAdapter adapter;
	ListViewForScrollView comment_lv;
	private PsyCommonAdapter commentAdapter;
	/**
	 * True while a pull-up request is outstanding; set in onRefresh and cleared only by
	 * stopRefresh.
	 */
	protected boolean isgvRefreshing;
	/**
	 * Read from the "id" extra; -1 when the extra is absent, and then sent as is with every
	 * request.
	 */
	private int question_id;
	/**
	 * Next answer page to request; advanced only after a non-empty answer list and reset to 1 by
	 * reSetData.
	 */
	protected int page = 1;
	private Button writeComment_bt;
	/**
	 * Set each time showSelfPopupWindows runs; the release button dismisses whatever dialog this
	 * field holds at that moment.
	 */
	protected Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_questiondetail);
		initView();
		initData();
	}

	private void initView() {
		super.setInTitleBar();
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pull-up is enabled, so this view loads more answers and never reloads from the top
		// by pulling.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
		pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!isgvRefreshing) {
					isgvRefreshing = true;// 正在加载数据
					pullPORISEToUpRefresh(page);
				}
			}

		});

		comment_lv = (ListViewForScrollView) findViewById(R.id.comment_lv);
		commentAdapter = new PsyCommonAdapter(this, new ArrayList<>());
		comment_lv.setAdapter(commentAdapter);
		// 点一条解答：打开这条解答和它下面的评论
		comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PsyQuestionDetailActivity.this, PsyAnswerDetailActivity.class);
				// The adapter item is turned into JSON and parsed back as PsyMyAnsewerItem, so
				// only fields whose JSON names match carry over to the answer screen.
				intent.putExtra("PsyMyAnsewerItem", new Gson().fromJson(new Gson().toJson(commentAdapter.getItem((int) id)), PsyMyAnsewerView.PsyMyAnsewerItem.class));
				startActivity(intent);
			}
		});

		faceImageView_iv = (ImageView) findViewById(R.id.faceImageView_iv);
		nickName_tv = (TextView) findViewById(R.id.nickName_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		reply_commentCount_tv = (TextView) findViewById(R.id.reply_commentCount_tv);
		recycler_imageview_rv = (RecyclerView) findViewById(R.id.recycler_imageview__rv);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		// Horizontal layout, so the question's images form a single scrolling row.
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler_imageview_rv.setLayoutManager(manager);
		adapter = new PsyQuestionDetailReclyAdapter(this, new ArrayList<>());
		recycler_imageview_rv.setAdapter(adapter);

		writeComment_bt = (Button) findViewById(R.id.writeComment_bt);
		writeComment_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answering needs a login and login type 2; other logged-in users only get a tip.
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
					return;
				}
				// 登录用户
				int loginType = PsyToolUtil.getLoginType(getApplicationContext());
				if (loginType == 2) {
					showSelfPopupWindows();
				} else {
					TipUtil.showTip(getApplicationContext(), "普通用户无回答权限");
				}
			}
		});
	}

	/**
	 * Builds the answer dialog: a text box and a release button that is enabled only while the
	 * text holds something other than whitespace, rechecked after every edit.
	 */
	public void showSelfPopupWindows() {
		View contentView = View.inflate(this, R.layout.dialog_comment, null);
		final EditText et_comment = (EditText) contentView.findViewById(R.id.et_comment);
		final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);
		et_comment.addTextChangedListener(new SimpleTextWatcher(this, et_comment) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				changeButtonState(s, bt_commentRelease);
			}

		});

		bt_commentRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
					return;
				}

				String toUri = PsyToolUtil.getQuestionAndAnwser();
				RequestParams params = new RequestParams();
				// cmd 1003 posts the answer with the question id, the user id and the text exactly
				// as typed, without trimming.
				params.put("cmd", 1003);
				params.put("id", question_id);
				params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
				params.put("details", et_comment.getText().toString());
				// The dialog closes before the request is sent; the typed text is not kept
				// anywhere else.
				dialog.dismiss();
				CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
					@Override
					public void handerOk(Message msg) {
						super.handerOk(msg);
						// Only a non-empty reply shows a tip and reloads. A parsed reply whose
						// message is null shows the text "null", since null + "" gives that string
						// in Java.
						if (!ToolUtil.isEmpty(msg.obj.toString())) {
							SimpleMessage simpleMessage;
							try {
								simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
							} catch (JsonSyntaxException e) {
								simpleMessage = null;
							}
							if (simpleMessage != null) {
								TipUtil.showTip(getApplicationContext(), simpleMessage.message + "");
							}
							// Reloads even when the reply could not be parsed, as long as it was
							// non-empty.
							reSetData();
						}
					}
				};
				AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(PsyQuestionDetailActivity.this, iHanderlOK));
			}
		});

		// A freshly inflated box is empty, so the button starts disabled until the watcher sees
		// real text.
		if (TextUtils.isEmpty(et_comment.getText().toString())) {
			bt_commentRelease.setEnabled(false);
		}

		findViewById(R.id.write_ll);
		dialog = TipUtil.showDialog(this, contentView);
	}

	/**
	 * Going back to page 1 before reloading makes getCommentData fetch the first page again and
	 * replace the list, so a new answer shows up in place rather than being appended.
	 */
	protected void reSetData() {
		page = 1;
		getCommentData();
	}

	protected void changeButtonState(Editable s, Button bt_commentRelease) {
		// Example: "  " trims to "", so the button stays disabled; " a " trims to "a" and enables
		// it.
		if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim())) {
			bt_commentRelease.setEnabled(false);
		} else {
			bt_commentRelease.setEnabled(true);
		}
	}

	/**
	 * Asks for temp_page with cmd 1004; callers pass the current page, so after a first load of
	 * one page this requests page 2.
	 */
	public void pullPORISEToUpRefresh(int temp_page) {
		RequestParams params = new RequestParams();
		params.put("cmd", 1004);
		params.put("page", temp_page);
		params.put("id", question_id);
		CommonHandler.IHanderlOK freshHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			// None of these overrides calls super, so the base SimpleIHandlerOk behaviour is
			// skipped for start, ok and finish of pull-up requests.
			@Override
			public void handerStart(Message msg) {
			}

			@Override
			public void handerOk(Message msg) {
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyQuestionCommentView commentView;
					try {
						commentView = new Gson().fromJson(msg.obj.toString(), PsyQuestionCommentView.class);
					} catch (JsonSyntaxException e) {
						commentView = null;
					}
					// An empty body, unparsable JSON or an empty consult_comment list all give "no
					// more data" and leave page as it is.
					if (commentView == null || ToolUtil.isListEmpty(commentView.consult_comment)) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else {
						// Appends to the list installed by getCommentData instead of replacing it.
						commentAdapter.mDatas.addAll(commentView.consult_comment);
						commentAdapter.notifyDataSetChanged();
						page++;
					}
				}
			}

			@Override
			public void handerFinish(Message msg) {
				// Clears the guard and ends the pull animation so the next pull can request again.
				stopRefresh();
			}
		};
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getQuestionAndAnwser(), params, new CommonHandler(this, freshHanderlOK));
	}

	public void stopRefresh() {
		isgvRefreshing = false;
		pull_refresh_scrollview.onRefreshComplete();
	}

	private void initData() {
		Intent intent = getIntent();
		question_id = intent.getIntExtra("id", -1);
		getCommentData();
	}

	/**
	 * Fetches the question and one page of answers with cmd 1001; used for the first load and for
	 * the reload after posting.
	 */
	private void getCommentData() {
		String commentUri = PsyToolUtil.getQuestionAndAnwser();
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("page", page);
		params.put("id", question_id);
		CommonHandler.IHanderlOK iCommentHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				super.handerOk(msg);
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					PsyQuestionCommentView psyQuestionCommentView;
					try {
						psyQuestionCommentView = new Gson().fromJson(msg.obj.toString(), PsyQuestionCommentView.class);
					} catch (JsonSyntaxException e) {
						psyQuestionCommentView = null;
					}
					// The header is filled whenever the reply parses, even if it carries no
					// answers.
					if (psyQuestionCommentView != null) {
						setQuestionDeatil(psyQuestionCommentView);
					}
					if (psyQuestionCommentView == null || ToolUtil.isListEmpty(psyQuestionCommentView.consult_comment)) {
						TipUtil.showTip(getApplicationContext(), "没有更多解答");
					} else {
						// Replaces the whole list; with page reset to 1 this drops previously
						// appended pages.
						commentAdapter.mDatas = psyQuestionCommentView.consult_comment;
						commentAdapter.notifyDataSetChanged();
						page++;
					}
				}
			}

		};
		// This handler has no handerFinish override, so it never resets isgvRefreshing.
		AsyncGotUtil.postAsyncStr(commentUri, params, new CommonHandler(this, iCommentHanderlOK));
	}

	protected void setQuestionDeatil(PsyQuestionCommentView psyQuestionCommentView) {
		ToolUtil.displayImgWithMyloginOption(psyQuestionCommentView.icon, faceImageView_iv);
		nickName_tv.setText(psyQuestionCommentView.nickName);
		time_tv.setText(psyQuestionCommentView.time);
		content_tv.setText(psyQuestionCommentView.details);
		// The count is appended to "" so the String overload of setText is used rather than a
		// resource id.
		reply_commentCount_tv.setText(psyQuestionCommentView.number + "");

		// With no images the strip is hidden; otherwise the adapter gets the new image list and
		// redraws.
		if (ToolUtil.isListEmpty(psyQuestionCommentView.image)) {
			recycler_imageview_rv.setVisibility(View.GONE);
		} else {
			adapter.setData(psyQuestionCommentView.image);
			adapter.notifyDataSetChanged();
		}
	}
}
