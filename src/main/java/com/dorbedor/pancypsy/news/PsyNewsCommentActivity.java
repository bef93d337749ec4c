/*
 * Shows the comments on one news item, whose id and request endpoint arrive as intent extras, and
 * lets a logged-in user post comments and like them. Every list request posts cmd 1003 with the id
 * and a page number to that endpoint. initDataHandler replaces the adapter's list with the
 * returned page, while loadMoreHandler appends the next page after a pull-up gesture. The shared
 * page counter advances only after a non-empty result, so it names the next page to ask for.
 * Posting from the bottom dialog reloads from page 1, and each load's finish step switches between
 * the list and the empty placeholder.
 */
package com.dorbedor.pancypsy.news;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.simple_class.SimpleTextWatcher;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommnetViews;
import com.gallafen.panzijia.view.SimpleMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论
 */
public class PsyNewsCommentActivity extends YMFoundationActivity {
	
	// 控件
	// titleBar
	private TextView title_tv;
	private TextView back_tv;
	private TextView uploadData_tv;
	
	private Button writeComment_bt;
	private PullToRefreshListView lv_comment ;
	private TextView noCommentToGetSofa_tv;
	
	/**
	 * Initial backing list for the adapter; after the first successful load the adapter holds the
	 * server's list instead, so later appends go there, not here.
	 */
	private ArrayList<CommnetViews.Comment> comments;
	private CommentAdapter commentAdapter;
	/**
	 * Set when a pull-up starts and cleared in stopRefresh, so a second pull gesture sends no
	 * request while one is still pending.
	 */
	private boolean isRefreshing;//判断刷新操作
	/**
	 * Next page to request. It starts at 1, is reset to 1 before a full reload and is incremented
	 * only when a response contains comments.
	 */
	protected int page = 1;//评论分页
	
	/**
	 * Falls back to -1 when the launching intent carries no "id" extra.
	 */
	private int noteId ;// 获取新闻id
	private String toUri;
	
	/**
	 * Holds the dialog from the latest showSelfPopupWindows call so the release button can dismiss
	 * it before posting.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscomment);
		initTitleBar();
		initView();
		initData();

		writeComment_bt = (Button) findViewById(R.id.writeComment_bt);
		writeComment_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing a comment requires a login; otherwise only a tip is shown and no dialog
				// opens.
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
					TipUtil.showTip(getApplicationContext(),
							R.string.please_login);
				}else {
					showSelfPopupWindows();
				}
			}
		});
	}
	
	public void showSelfDialog(){
		//得到dialog的自定义布局
		View contentView = View.inflate(this, R.layout.dialog_comment, null);
		//创建dialog
		Dialog dialog = new Dialog(this);
		//去掉dialog的标题--顶部区域
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置dialog在布局中的位置--底部
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()
				- Const.dip2px(getApplicationContext(), 20), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		dialog.setContentView(contentView,lp);
		dialog.show();
	}
	
	/**
	 * Builds the comment input dialog. The release button stays disabled until the text has a
	 * non-blank character, and clicking it sends the text as cmd 1004 for this news id and the
	 * logged-in user.
	 */
	public void showSelfPopupWindows(){
		//得到dialog的自定义布局
		View contentView = View.inflate(this, R.layout.dialog_comment, null);
		
		final EditText et_comment = (EditText) contentView.findViewById(R.id.et_comment);
		final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);
		
		et_comment.addTextChangedListener(new SimpleTextWatcher(this, et_comment){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Re-evaluated on every edit, so the button tracks the current text rather than
				// only the first keystroke.
				changeButtonState(s,bt_commentRelease);
			}
		});
		
		bt_commentRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login is checked again at send time because the state may have changed while
				// the dialog was open.
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
					TipUtil.showTip(getApplicationContext(),
							R.string.please_login);
				}else{
					RequestParams params = new RequestParams();
					params.put("cmd", 1004);
					params.put("id", noteId);
					params.put("user_id",PsyToolUtil.getLoginUserId(getApplicationContext()));
					params.put("details", et_comment.getText().toString());
					
					// Closed before the request starts, so the progress indicator shown by
					// commentReleaseHandler is not hidden behind the dialog.
					dialog.dismiss();
					AsyncGotUtil.postAsyncStr(toUri, params, commentReleaseHandler );
				}
			}
		});
		
		// 初始为灰色
		if(TextUtils.isEmpty(et_comment.getText().toString())) {
			bt_commentRelease.setEnabled(false);
		}
		
		findViewById(R.id.write_ll);
		dialog = TipUtil.showDialog(this,contentView);
	}

	protected void changeButtonState(Editable s, Button bt_commentRelease) {
		// Whitespace-only input counts as empty. For example "   " trims to "" and disables the
		// button, while " a " enables it.
		if(TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim()) ) {
			bt_commentRelease.setEnabled(false);
		} else {
			bt_commentRelease.setEnabled(true);
		}
	}

	/**
	 * Full reload after posting. Page is reset to 1 and the response goes to initDataHandler,
	 * which replaces the list; a successful reply then sets page to 2.
	 */
	protected void reSetData() {
		// 重新获取评论
		page = 1;
		RequestParams params = new RequestParams();
		params.put("cmd", 1003);
		params.put("id", noteId);
		params.put("page", page);
		AsyncGotUtil.postAsyncStr(toUri, params,initDataHandler);
	}
	
	private void initData() {
		// Endpoint for every request in this screen, including likes and the extra passed to the
		// reply screen.
		toUri = getIntent().getStringExtra("toUri");
		noteId = getIntent().getIntExtra("id", -1);
		
		RequestParams params = new RequestParams();
		params.put("cmd", 1003);
		params.put("id", noteId);
		params.put("page", page);
		Log.e("MyLog", "initData--" + toUri +"," + noteId +"," +page);
		AsyncGotUtil.postAsyncStr(toUri, params,initDataHandler );
	}

	private void initTitleBar() {
		// titleBar
		title_tv = (TextView) findViewById(R.id.title);
		back_tv = (TextView) findViewById(R.id.back_tv);
		uploadData_tv = (TextView) findViewById(R.id.type_tv);
		
		title_tv.setText("");
		// INVISIBLE keeps the back label's layout space, while GONE removes the upload label
		// entirely.
		back_tv.setVisibility(View.INVISIBLE);
		uploadData_tv.setVisibility(View.GONE);
		
		// The whole back area closes the screen, with a slide animation matching the direction of
		// return.
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.myslide_in_left,
						R.anim.myslide_out_right);
			}
		});
	}
	
	/** 加载评论完成之后操作 **/
	protected void checkIsHaveComment() {
		// 检测是否有评论
		if(commentAdapter.getCount() == 0) {
			noCommentToGetSofa_tv.setVisibility(View.VISIBLE);
			lv_comment.setVisibility(View.GONE);
		}else {
			noCommentToGetSofa_tv.setVisibility(View.GONE);
			lv_comment.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};

	@SuppressWarnings("deprecation")
	public void initPullTOLv() {
		
		// 配置pullTORefreshListView基本属性
		lv_comment = (PullToRefreshListView) findViewById(R.id.comment_lv);
		// Only the bottom edge triggers a refresh; a pull-down at the top does nothing.
		lv_comment.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		
		// (false, true) selects only the end loading layout, the one used by pull-up, for these
		// labels.
		ILoadingLayout endLabels = lv_comment.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开以刷新");
	}
	
	private void initView() {
		// 没有评论去沙发
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		noCommentToGetSofa_tv = (TextView) findViewById(R.id.noCommentToGetSofa_tv);
		// The empty placeholder doubles as a retry: tapping it repeats the page-1 load, with
		// results handled by initDataHandler.
		noCommentToGetSofa_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 去沙发,刷新数据
				page = 1;
				RequestParams params = new RequestParams();
				params.put("cmd", 1003);
				params.put("id", noteId);
				params.put("page", page);
				Log.e("MyLog", "initData--" + toUri +"," + noteId +"," +page);
				AsyncGotUtil.postAsyncStr(toUri, params,initDataHandler );
			}
		});

		// list
		initPullTOLv();
		comments = new ArrayList<CommnetViews.Comment>();
		commentAdapter = new CommentAdapter(comments);
		lv_comment.setAdapter(commentAdapter);
		
		isRefreshing = false;

		// 刷新
		lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores new pull gestures until stopRefresh clears the flag in loadMoreHandler's
				// finish step.
				if (isRefreshing == false) {
					isRefreshing = true;
					// Passes the current page counter. After page 1 loaded, page is 2, so the pull
					// asks for page 2.
					pullREToUpRefresh(page);
				}
			}
		});
		
		// 其他评论事件
		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses id rather than position. getItemId returns the adapter position, so id
				// indexes the adapter's list directly.
				CommnetViews.Comment comment = (CommnetViews.Comment) commentAdapter.getItem((int)id);
				// Opens the reply thread for the tapped comment, passing its id together with the
				// news id and endpoint.
				Intent intent = new Intent(getApplicationContext(), PsyNewsUserCommentActivity.class);
				intent.putExtra("commentId", comment.id);
				intent.putExtra("noteId", noteId);
				intent.putExtra("toUri", toUri);
				
				startActivity(intent);
				AEffectUtil.IN_ANIM(PsyNewsCommentActivity.this);
			}
		});
	}

	// 上拉刷新
	public void pullREToUpRefresh(int page) {
		Log.e("MyLog", "-->page = " + page);
		RequestParams params = new RequestParams();
		params.put("cmd", 1003);
		params.put("id", noteId);
		params.put("page", page);
		// Results go to loadMoreHandler, which appends to the list instead of replacing it.
		AsyncGotUtil.postAsyncStr(toUri, params,loadMoreHandler );
	}

	public void stopRefresh() {
		isRefreshing = false;
		// Both resets are needed: the flag allows the next pull, and onRefreshComplete hides the
		// loading footer.
		lv_comment.onRefreshComplete();
	}

	/*
	 * 评论listView适配器
	 */
	class CommentAdapter extends BaseAdapter {
		private List<CommnetViews.Comment> commnets;
		
		/**
		 * Keeps a reference to the caller's list, not a copy, so changes to that list show after
		 * notifyDataSetChanged.
		 */
		public CommentAdapter(List<CommnetViews.Comment> commnets) {
			this.commnets = commnets;
		}
		
		public void setData(List<CommnetViews.Comment> commnets) {
			this.commnets = commnets;
		}


		@Override
		public int getCount() {
			return commnets.size();
		}

		@Override
		public Object getItem(int position) {
			return commnets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates and looks up child views only for new rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_newscomment_lv, null);
				viewHolder =  new ViewHolder();
				viewHolder.faceImageView = (ImageView) convertView.findViewById(R.id.faceImageView);
				viewHolder.nickName_tv = (TextView) convertView.findViewById(R.id.nickName_tv);
				viewHolder.time_tv =  (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.content_tv =  (TextView) convertView.findViewById(R.id.content_tv);
				viewHolder.good_tv =  (TextView) convertView.findViewById(R.id.good_tv);
				viewHolder.reply_commentCount_tv =  (TextView) convertView.findViewById(R.id.reply_commentCount_tv);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final CommnetViews.Comment comment = commnets.get(position);
			
			// 操作控件，设置内容
			ToolUtil.displayImgWithMyloginOption(comment.icon, viewHolder.faceImageView);
			viewHolder.nickName_tv.setText(comment.nickName);
			viewHolder.time_tv.setText(comment.time);
			
			// Status 0 shows the plain text. Any other status prefixes the text with the nickname
			// of the comment being replied to.
			if(comment.status == 0) {// 回复没
				viewHolder.content_tv.setText(comment.details);
				
			}else {
				viewHolder.content_tv.setText("回复 " +comment.reply_nickName +":" + comment.details);
			}
			
			viewHolder.good_tv.setText(comment.clicks + "");
			
			// A new listener is set on every bind, so it always refers to the comment now shown in
			// this row.
			viewHolder.good_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
						TipUtil.showTip(getApplicationContext(),
								R.string.please_login);
					} else {
						RequestParams params = new RequestParams();
						// Sends cmd 1005 with the comment id, app id and user id. The server's
						// reply text decides whether the count goes up or down.
						params.put("cmd", 1005);
						params.put("id", comment.id);
						params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
						params.put("user_id",PsyToolUtil.getLoginUserId(getApplicationContext()));
						
						Handler goodUpHandler = new Handler(){
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case Constants.HANDRESUTL_FAILURE:
									Toast.makeText(getApplicationContext(), "点赞失败！" , Toast.LENGTH_SHORT).show();
									break;
								case Constants.HANDRESUTL_OK:
									// Only these two reply texts change the count, by -1 or +1,
									// and the count is updated locally without a reload. Any other
									// text is only shown as a toast.
									if(!ToolUtil.isEmpty(msg.obj.toString())){
										Gson gson = new Gson();
										SimpleMessage simpleMessage = gson.fromJson(msg.obj.toString(), SimpleMessage.class);
										
										Toast.makeText(getApplicationContext(),simpleMessage.message + "",Toast.LENGTH_SHORT).show();
										
										if("点赞已取消".equals(simpleMessage.message)){
											comment.clicks --;
											viewHolder.good_tv.setText(comment.clicks + "");
										}else if("真的好赞".equals(simpleMessage.message)){
											comment.clicks ++;
											viewHolder.good_tv.setText(comment.clicks + "");
										}
									}
									 break;
								}
							};
						};
						Log.e("toUri", "-->" + toUri);
						AsyncGotUtil.postAsyncStr(toUri, params,goodUpHandler);
					}
				}
			});
			
			viewHolder.reply_commentCount_tv.setText(comment.comment_number + "");
			
			return convertView;
		}

	}
	
	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		ImageView faceImageView;
		TextView good_tv;
		TextView nickName_tv;
		TextView time_tv;
		TextView reply_commentCount_tv;
		TextView content_tv;
	}
	
	// 发布评论
	private Handler commentReleaseHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				// An empty body skips both the tip and the reload. A non-empty body always
				// triggers reSetData, even if it parses to null.
				if(!ToolUtil.isEmpty(msg.obj.toString())){
					Gson gson = new Gson();
					SimpleMessage simpleMessage = gson.fromJson(msg.obj.toString(), SimpleMessage.class);
					
					if (simpleMessage != null) {
						TipUtil.showTip(getApplicationContext(),simpleMessage.message + "");
					}
					
					// 重新加载评论数据
					reSetData();
				}
				break;
			case Constants.HANDRESUTL_START:
				// Not cancelable, so the user cannot interact while the comment is being sent; the
				// finish step closes it.
				CustomProgress.show(PsyNewsCommentActivity.this, "正在发表...", false ,null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			}
		};
	};
	
	/*********** 消息处理集合 *********/
	// 加载评论数据
	private Handler initDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				if(!ToolUtil.isEmpty(msg.obj.toString())){
					Gson gson = new Gson();
					CommnetViews views = gson.fromJson(msg.obj.toString(), CommnetViews.class);
					
					// An empty page keeps the current list and only shows a tip. For example, a
					// news item with no comments leaves the list empty, and the finish step then
					// shows the placeholder.
					if (views != null && !ToolUtil.isListEmpty(views.new_comment)) {
						page ++;
						// Replaces the backing list object, not its contents, so later appends in
						// loadMoreHandler extend this server list.
						commentAdapter.commnets = views.new_comment;
						commentAdapter.notifyDataSetChanged();
					} else {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					}
				}else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(PsyNewsCommentActivity.this, TipUtil.getString(getApplicationContext(), R.string.data_loding), false ,null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				// Runs after every outcome, success, failure or empty, so the placeholder always
				// matches the adapter's final count.
				checkIsHaveComment();
				break;
			}
		};
	};
	
	// 加载更多
	private Handler loadMoreHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				if(!ToolUtil.isEmpty(msg.obj.toString())){
					Gson gson = new Gson();
					CommnetViews views = gson.fromJson(msg.obj.toString(), CommnetViews.class);
					
					if (views != null && !ToolUtil.isListEmpty(views.new_comment)) {
						page ++;
						// Appends to the current list. With page 1 holding 10 items, a page 2 of
						// 10 gives 20 rows, and page becomes 3.
						commentAdapter.commnets.addAll(views.new_comment);
						commentAdapter.notifyDataSetChanged();
					} else {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					}
				}else {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
				break;
			case Constants.HANDRESUTL_FINISH:
				// Finish clears the refresh flag and footer whatever the outcome, so a failed pull
				// can be retried.
				stopRefresh();
				checkIsHaveComment();
				break;
			}
		};
	};
	
	private Handler goodUpHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "点赞失败！" , Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
