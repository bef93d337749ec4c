/*
 * Shows a paged list of comments on one news item and lets a logged-in user post a new one.
 * onCreate wires the views and loads page 1. Pulling up calls loadComments(false) to append the
 * next page. Posting sends cmd 1004 and, on the success message, calls loadComments(true) to
 * rebuild from page 1. The page counter, the isRefreshing flag and the adapter's list are shared
 * by these paths. After each load, handerFinish chooses between showing the list and showing the
 * empty-state text.
 */
package com.gallafen.panzijia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.simple_class.SimpleTextWatcher;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommnetViews;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.SimpleMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论：extras toUri（资讯接口）和 id（资讯）。评论列表 cmd 1003 分页，上拉加载下一页；
 * 登录用户（ToolUtil）写评论 cmd 1004，发表后从第一页重新加载。
 */
public class NewsCommentActivity extends YMFoundationActivity {
	private PullToRefreshListView lv_comment;
	private TextView noCommentToGetSofa_tv;
	private CommentAdapter commentAdapter;
	/**
	 * Blocks a second pull-up request while one is in flight; it is set in onRefresh and cleared
	 * in handerFinish.
	 */
	private boolean isRefreshing;
	protected int page = 1;// 下一次要取的页
	/**
	 * News id from the "id" extra; -1 when the extra is absent.
	 */
	private int noteId;
	private String toUri;
	/**
	 * The open comment dialog, kept so the send button can dismiss it; it is assigned at the end
	 * of showCommentDialog.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscomment);
		toUri = getIntent().getStringExtra("toUri");
		noteId = getIntent().getIntExtra("id", -1);

		((TextView) findViewById(R.id.title)).setText("评论");
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.myslide_in_left, R.anim.myslide_out_right);
			}
		});
		noCommentToGetSofa_tv = (TextView) findViewById(R.id.noCommentToGetSofa_tv);
		lv_comment = (PullToRefreshListView) findViewById(R.id.comment_lv);
		// Only pull-up is enabled. Besides the first load, the list restarts from page 1 only
		// after a successful post.
		lv_comment.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);
		lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while a load is running starts no new request; the running request's
				// handerFinish stops the indicator.
				if (!isRefreshing) {
					isRefreshing = true;
					loadComments(false);
				}
			}
		});
		findViewById(R.id.writeComment_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means nobody is logged in, so the tip is shown instead of the dialog.
				if (ToolUtil.getLoginUserId(getApplicationContext()) == -1) {
					TipUtil.showTip(getApplicationContext(), R.string.please_login);
				} else {
					showCommentDialog();
				}
			}
		});
		// The first load uses reload=true, so it starts at page 1; if nothing comes back,
		// handerFinish shows the empty-state text.
		loadComments(true);
	}

	/** reload: page 1 replaces the list; otherwise the next page is appended. */
	private void loadComments(final boolean reload) {
		// Resetting page before the params are built makes a reload request page 1 however far
		// paging had gone.
		if (reload) {
			page = 1;
		}
		RequestParams params = new RequestParams();
		params.put("cmd", 1003);
		params.put("id", noteId);
		// page goes up only when a page returned rows, so an empty page is asked for again on the
		// next pull. For example, after pages 1 and 2 load, page is 3; if page 3 is empty, it
		// stays 3.
		params.put("page", page);
		AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(this, new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				// An empty response string counts as no data and is not handed to Gson.
				CommnetViews views = ToolUtil.isEmpty(msg.obj.toString()) ? null
						: new Gson().fromJson(msg.obj.toString(), CommnetViews.class);
				if (reload) {
					// Old rows are cleared only when the reply arrives, so the previous comments
					// stay visible during a reload; they are cleared even if the reply has no
					// rows.
					commentAdapter.comments.clear();
				}
				if (views != null && !ToolUtil.isListEmpty(views.new_comment)) {
					page++;
					commentAdapter.comments.addAll(views.new_comment);
				} else if (!reload) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				commentAdapter.notifyDataSetChanged();
			}

			@Override
			public void handerFinish(Message msg) {
				super.handerFinish(msg);
				// Clears the in-flight flag and stops the pull-up indicator so the next pull can
				// send a new request.
				isRefreshing = false;
				lv_comment.onRefreshComplete();
				// An empty list after a load swaps the ListView for the no-comment text. For
				// example, a first load with no rows hides the list and shows the text.
				boolean none = commentAdapter.getCount() == 0;
				noCommentToGetSofa_tv.setVisibility(none ? View.VISIBLE : View.GONE);
				lv_comment.setVisibility(none ? View.GONE : View.VISIBLE);
			}
		}));
	}

	/**
	 * Builds the comment dialog. The send button is enabled only while the trimmed text is
	 * non-empty, and sending dismisses the dialog before posting.
	 */
	private void showCommentDialog() {
		View contentView = View.inflate(this, R.layout.dialog_comment, null);
		final EditText et_comment = (EditText) contentView.findViewById(R.id.et_comment);
		final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);
		// Starts disabled; whitespace-only input such as "   " trims to empty and keeps the button
		// disabled.
		bt_commentRelease.setEnabled(false);
		et_comment.addTextChangedListener(new SimpleTextWatcher(this, et_comment) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				bt_commentRelease.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
			}
		});
		bt_commentRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("cmd", 1004);
				params.put("id", noteId);
				// The user id is read when the comment is sent, not when the dialog opened.
				params.put("user_id", ToolUtil.getLoginUserId(getApplicationContext()));
				// The untrimmed text is sent; trimming only decides whether the button is enabled.
				params.put("details", et_comment.getText().toString());
				// dialog was assigned by the showDialog call at the end of this method, before any
				// click can reach here.
				dialog.dismiss();
				AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(NewsCommentActivity.this,
						new CommonHandler.SimpleIHandlerOk() {
							@Override
							public void handerOk(Message msg) {
								if (!ToolUtil.isEmpty(msg.obj.toString())) {
									SimpleMessage m = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
									TipUtil.showTip(getApplicationContext(), m.message + "");
									// Only the exact message 发表成功 reloads from page 1; any other
									// message is only shown as a tip.
									if ("发表成功".equals(m.message)) {
										loadComments(true);
									}
								}
							}
						}));
			}
		});
		dialog = TipUtil.showDialog(this, contentView);
	}

	/**
	 * Holds the rows that loadComments fills; the activity changes this list directly and then
	 * calls notifyDataSetChanged.
	 */
	class CommentAdapter extends BaseAdapter {
		List<CommnetViews.Comment> comments = new ArrayList<CommnetViews.Comment>();

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated once and then reused, but every call still looks up each child
				// view.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_newscomment_lv, null);
			}
			CommnetViews.Comment comment = comments.get(position);
			// status 0 shows details alone; any other status prefixes 回复 and reply_nickName, for
			// example 回复 A:hi. clicks and comment_number get + "" because setText(int) would treat
			// them as resource ids.
			ToolUtil.displayImgWithMyloginOption(comment.icon, (ImageView) convertView.findViewById(R.id.faceImageView));
			((TextView) convertView.findViewById(R.id.nickName_tv)).setText(comment.nickName);
			((TextView) convertView.findViewById(R.id.time_tv)).setText(comment.time);
			((TextView) convertView.findViewById(R.id.content_tv)).setText(comment.status == 0 ? comment.details
					: "回复 " + comment.reply_nickName + ":" + comment.details);
			((TextView) convertView.findViewById(R.id.good_tv)).setText(comment.clicks + "");
			((TextView) convertView.findViewById(R.id.reply_commentCount_tv)).setText(comment.comment_number + "");
			return convertView;
		}
	}
}
