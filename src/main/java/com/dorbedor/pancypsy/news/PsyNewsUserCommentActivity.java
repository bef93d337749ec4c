/*
 * Shows one comment as a header row followed by its paged replies, lets a logged-in user like the
 * comment or any reply, and posts new replies. onCreate reads the target URL and ids from the
 * intent and loads page 1 through initDataHandler, which builds the adapter. Pulling up past the
 * end requests the current page through loadMoreHandler, which appends replies. Both handlers move
 * the shared page counter forward only after they apply a page with data. Tapping a row opens a
 * reply dialog whose send result, through commentReleaseHandler, reloads the list from page 1;
 * every request goes to the same toUri and differs only by its cmd parameter.
 */
package com.dorbedor.pancypsy.news;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.simple_class.SimpleTextWatcher;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommentItemView;
import com.gallafen.panzijia.view.CommnetViews;
import com.gallafen.panzijia.view.SimpleMessage;

/**
 * 类描述：用户评论时新闻的评论界面
 */
public class PsyNewsUserCommentActivity extends YMFoundationActivity {
	
	PullToRefreshListView commentItem_lv;
	/**
	 * Next page number to request. It starts at 1 and is incremented only after a page with
	 * replies is applied, so a request that returns nothing is asked for again on the next pull;
	 * for example, after page 1 loads, page is 2 and a pull-up requests page 2.
	 */
	private int page = 1;
	/**
	 * Keeps a second pull-up from sending another request while one is in flight; only stopRefresh
	 * clears it again.
	 */
	private boolean isRefreshing;
	CommentItemAdapter commentItemAdapter;
	
	/**
	 * Handles the responses to pullREToUpRefresh. The default Handler constructor binds it to the
	 * thread building the activity, so the adapter is touched on the UI thread.
	 */
	private Handler	loadMoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					CommentItemView commentItemView = new Gson().fromJson(msg.obj.toString(),
					        CommentItemView.class);
					// This handler appends to the adapter built by initDataHandler; when the first
					// load failed, this page (still page 1) builds the adapter the same way.
					if (commentItemView == null || ToolUtil.isListEmpty(commentItemView.new_comment)) {
						TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					} else if (commentItemAdapter == null) {
						commentItemAdapter = new CommentItemAdapter(commentItemView);
						commentItem_lv.setAdapter(commentItemAdapter);
						page++;
					} else {
						// Appends in place to the list the adapter already holds, so getCount
						// grows by the size of the new page. For example, 10 replies plus a page
						// of 10 gives 21 rows including the header.
						commentItemAdapter.commentItemView.new_comment.addAll(commentItemView.new_comment);
						commentItemAdapter.notifyDataSetChanged();
						page++;
					}
				}
				break;
			// FINISH ends the pull-up animation and clears isRefreshing so the next pull can send
			// a request.
			case Constants.HANDRESUTL_FINISH:
				stopRefresh();
				break;
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			}
		}
	};
	/**
	 * Handles the first load and every reload after a reply is posted, showing the progress dialog
	 * on START and dismissing it on FINISH.
	 */
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				} else {
					CommentItemView commentItemView = new Gson().fromJson(msg.obj.toString(),
					        CommentItemView.class);
					// A body that parses to null leaves any existing adapter and the page counter
					// untouched.
					if (commentItemView != null) {
						// Builds a new adapter rather than appending, so any pages loaded earlier
						// are dropped and page ends at 2.
						commentItemAdapter = new CommentItemAdapter(commentItemView);
						commentItem_lv.setAdapter(commentItemAdapter);
						commentItemAdapter.notifyDataSetChanged();
						page++;
					}
				}
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(PsyNewsUserCommentActivity.this,
				        getResources().getString(R.string.data_loding), false, null);
				break;
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			}
		}
	};
	/**
	 * Endpoint for every request in this screen, read from the "toUri" intent extra.
	 */
	private String toUri;
	private int commenId;
	/**
	 * Used as the id for fetching the replies, for liking the header comment and as parent_id for
	 * every new reply; it is -1 when the intent carries no "commentId".
	 */
	private int commentId;//该评论的id
	
	/**
	 * Row 0 is the comment itself and rows 1..n are the entries of new_comment, which
	 * loadMoreHandler grows in place.
	 */
	class CommentItemAdapter extends BaseAdapter{

		CommentItemView commentItemView;
		public CommentItemAdapter(CommentItemView commentItemView) {
			this.commentItemView = commentItemView;
		}

		@Override
		public int getCount() {
			// The extra row is the header, so 3 replies give 4 rows and an empty reply list still
			// shows the comment.
			return  commentItemView.new_comment.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? commentItemView : commentItemView.new_comment.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, which the item click listener relies on to tell the
			// header (id 0) from reply id-1.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header is inflated fresh on every call and carries no tag, so it is never
			// mistaken for a recycled reply row.
			if (position == 0) {
				convertView = View.inflate(getApplicationContext(), R.layout.lv_news_usercomment, null);
				ImageView faceImageView = (ImageView) convertView.findViewById(R.id.faceImageView);
				TextView nickName_tv = (TextView) convertView.findViewById(R.id.nickName_tv);
				TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				TextView content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				final TextView good_tv = (TextView) convertView.findViewById(R.id.good_tv);
				TextView reply_commentCount_tv = (TextView) convertView.findViewById(R.id.reply_commentCount_tv);
				ImageView news_image = (ImageView) convertView.findViewById(R.id.news_image);//新闻图标
				TextView news_title = (TextView) convertView.findViewById(R.id.news_title);//新闻标题
				
				ToolUtil.displayImgWithMyloginOption(commentItemView.icon, faceImageView);
				nickName_tv.setText(commentItemView.nick_name);
				time_tv.setText(commentItemView.time);
				content_tv.setText(commentItemView.details);
				good_tv.setText(commentItemView.this_clicks+"");
				reply_commentCount_tv.setText(commentItemView.this_comment_number+"");
				ToolUtil.displayImgWithMyOption(commentItemView.news.image+"", news_image);
				news_title.setText(commentItemView.news.title);
				
				// Likes or unlikes the comment itself, sending commentId rather than a reply id.
				good_tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
			                TipUtil.showTip(getApplicationContext(),
				                    R.string.please_login);
		                } else {
		                	RequestParams params = new RequestParams();
		                	params.put("cmd", 1005); //点赞动作
		                	params.put("id", commentId);
		                	params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
		                	params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		                	Handler goodUpHandler = new Handler(){
		            			public void handleMessage(Message msg) {
		            				switch(msg.what){
			            				case Constants.HANDRESUTL_OK:
				            					if (!ToolUtil.isEmpty(msg.obj.toString())) {
					            				SimpleMessage simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
					            				Toast.makeText(getApplicationContext(), simpleMessage.message+"", Toast.LENGTH_SHORT).show();
					            				// Only two exact server messages change the count,
					            				// one subtracting one and the other adding one. Any
					            				// other message is shown as a toast and leaves the
					            				// count unchanged.
					            				if("点赞已取消".equals(simpleMessage.message)){
					            					commentItemView.this_clicks--;
					            					// Updates the header's TextView directly. The model
					            					// field is also changed, so the next inflate of the
					            					// header shows the same number.
					            					good_tv.setText(commentItemView.this_clicks+"");
					            				}else if("真的好赞".equals(simpleMessage.message)){
					            					commentItemView.this_clicks++;
					            					good_tv.setText(commentItemView.this_clicks+"");
					            				}
				            				}
				            				break;
			            				case Constants.HANDRESUTL_FAILURE:
			            					Toast.makeText(getApplicationContext(), "点赞失败！", Toast.LENGTH_SHORT).show();
		            						break;
		            				}
		            			}
			            	};
			            	Log.e("toUri", "-->"+toUri);
			            	AsyncGotUtil.postAsyncStr(toUri, params, goodUpHandler);
		                }
					}
				});
			
			} else {
				ViewHolder viewHolder = null;
				// A view without a tag is the header layout, so it is not reused as a reply row
				// and a new one is inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_newscomment_lv, null);
					viewHolder = new ViewHolder();
					viewHolder.faceImageView = (ImageView) convertView.findViewById(R.id.faceImageView);
					viewHolder.nickName_tv = (TextView) convertView.findViewById(R.id.nickName_tv);
					viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
					viewHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
					viewHolder.good_tv = (TextView) convertView.findViewById(R.id.good_tv);
					viewHolder.reply_commentCount_tv = (TextView) convertView.findViewById(R.id.reply_commentCount_tv);
					// Reply rows never show a reply count; the field is hidden once, when the
					// holder is created.
					viewHolder.reply_commentCount_tv.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// Reply rows are offset by one because row 0 is the header.
				final CommnetViews.Comment comment = commentItemView.new_comment.get(position-1);
				ToolUtil.displayImgWithMyloginOption(comment.icon, viewHolder.faceImageView);
				viewHolder.nickName_tv.setText(comment.nickName);
				viewHolder.time_tv.setText(comment.time);
				// Status 1 marks a reply to another reply, shown with the replied-to nickname as a
				// prefix.
				if (comment.status == 1) {
					viewHolder.content_tv.setText("回复 "+comment.reply_nickName+":"+comment.details);
				} else {
					viewHolder.content_tv.setText(comment.details);
				}
				viewHolder.good_tv.setText(comment.clicks+"");
				// The reply redraws the list from the counts, so a row recycled before it arrives
				// shows its own reply's count.
				viewHolder.good_tv.setOnClickListener(new View.OnClickListener() {
					            public void onClick(View v) {
						                if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
							                    TipUtil.showTip(getApplicationContext(), R.string.please_login);
						                } else {
							                	RequestParams params = new RequestParams();
							                	params.put("cmd", 1005); //点赞动作
							                	// Sends the reply's own id, so the like applies to
							                	// that reply and not to the header comment.
							                	params.put("id", comment.id);
							                	params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
							                	params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
							                	Handler goodUpHandler = new Handler(){
							            			public void handleMessage(Message msg) {
							            				switch(msg.what){
							            					case Constants.HANDRESUTL_OK:
								            					if (!ToolUtil.isEmpty(msg.obj.toString())) {
									            					SimpleMessage simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
									            					Toast.makeText(getApplicationContext(), simpleMessage.message+"", Toast.LENGTH_SHORT).show();
									            					if("点赞已取消".equals(simpleMessage.message)){
									            						// Changes the shared model object and redraws the
									            						// list, rather than setting the text of a view that
									            						// may have been recycled.
									            						comment.clicks--;
									            						notifyDataSetChanged();
									            					}else if("真的好赞".equals(simpleMessage.message)){
									            						comment.clicks++;
									            						notifyDataSetChanged();
									            					}
							            				}
							            				break;
							            					case Constants.HANDRESUTL_FAILURE:
							            						Toast.makeText(getApplicationContext(), "点赞失败！", Toast.LENGTH_SHORT).show();
							            				break;
								            				}
							            			}
								            	};
								            	Log.e("toUri", "-->"+toUri);
								            	AsyncGotUtil.postAsyncStr(toUri, params, goodUpHandler);
						                }
					            }
				           });
			}
			return convertView;
		}
		
	}
	/**
	 * Holds the views of reply rows only; its presence as a tag is what getView checks to tell
	 * reply rows from the header.
	 */
	class ViewHolder {
		ImageView faceImageView;//头像
		TextView nickName_tv;//昵称
		TextView time_tv;
		TextView content_tv;
		TextView good_tv;//点赞数
		TextView reply_commentCount_tv;//回复数
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_usercomment);
		// initView runs before initData so the list and its listeners exist before the first
		// asynchronous response reaches initDataHandler.
		initTitleBar();
		initView();
		initData();
	}
	
	private void initTitleBar() {
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		TextView title_tv = (TextView) findViewById(R.id.title);
		TextView back_tv = (TextView) findViewById(R.id.back_tv);
		TextView uploadData_tv = (TextView) findViewById(R.id.type_tv);
		
		title_tv.setText("详情");
		back_tv.setVisibility(View.GONE);
		uploadData_tv.setVisibility(View.GONE);
		
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		initPullTOLv();
		isRefreshing = false;
		// Pull-up is the only gesture enabled, so this listener loads the next page rather than
		// reloading the first.
		commentItem_lv.setOnRefreshListener(
	    		new PullToRefreshBase.OnRefreshListener<ListView>() {
		            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		                    if (!isRefreshing) {
		                            isRefreshing = true;
		                            // Passes the current counter; the handler, not this call,
		                            // advances it on success.
		                            pullREToUpRefresh(page);
		                    }
		            }
			});
		
		commentItem_lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
			                TipUtil.showTip(getApplicationContext(),
				                    R.string.please_login);
		                } else {
		        			// Tapping the header starts a top-level reply with no reply_user_id.
		        			if(id == 0){//点击评论本身时
		        				parent_id = commentId;
		        				reply_user_id = null;
		        				Log.e("MyLog", "reply_user_id = "+reply_user_id);
		        				showSelfPopupWindows(false,null);
		        			}else{//点击评论的回复时
		        				parent_id = commentId;
		        				// Tapping a reply still uses commentId as the parent but records
		        				// that reply's author as the user being answered, and its nickname
		        				// becomes the dialog hint.
		        				reply_user_id = commentItemAdapter.commentItemView.new_comment.get((int) id-1).user_id;
		        				Log.e("MyLog", "reply_user_id = "+reply_user_id);
		        				showSelfPopupWindows(true, commentItemAdapter.commentItemView.new_comment.get((int) id-1).nickName);
		        			}
		                }
					}
				});
	}
	
	//刷新列表
	public void pullREToUpRefresh(int page) {
		// cmd 1006 fetches one page of replies for commentId; the result is appended by
		// loadMoreHandler.
		RequestParams params2 = new RequestParams();
		params2.put("cmd", 1006);
		params2.put("id", commentId);
		params2.put("page", page);
		Log.e("MyLog", toUri+","+",id = "+commentId+",page = "+page);
		AsyncGotUtil.postAsyncStr(toUri, params2, loadMoreHandler);
	}
	
	
	/**
	 * Sent as "id" when a new reply is posted, distinct from commentId; -1 when the intent lacks
	 * "noteId".
	 */
	private int noteId;
	/**
	 * Holds the currently shown reply dialog so the send button can close it.
	 */
	private Dialog dialog;
	
	//显示发表评论窗口
	public void showSelfPopupWindows(boolean flag,String replyNickName){
		// A new view is inflated on each call, so text typed into an earlier dialog is not kept.
		View contentView = View.inflate(this, R.layout.dialog_comment, null);
		final EditText et_comment = (EditText) contentView.findViewById(R.id.et_comment);//内容
		final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);//发表
		if (flag) {//是否是回复,true=是，false=不是
			et_comment.setHint("回复"+replyNickName+":");
		}
		et_comment.addTextChangedListener(new SimpleTextWatcher(this, et_comment) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				changeButtonState(s, bt_commentRelease);
			}
		});
		
		bt_commentRelease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
	                TipUtil.showTip(getApplicationContext(),R.string.please_login);
	            } else {
	            	RequestParams params = new RequestParams();
	            	// cmd 1004 posts the reply. parent_id and reply_user_id are the values set by
	            	// the row click just before this dialog opened.
	            	params.put("cmd", 1004);
	            	params.put("id", noteId);
	            	params.put("reply_userId", reply_user_id);
		            params.put("parent_id", parent_id);
	            	params.put("details", et_comment.getText().toString());
	            	params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
	            	Log.e("MyLog", "--->noteId = "+noteId);
	            	Log.e("MyLog", "--->reply_userId = "+reply_user_id);
	            	Log.e("MyLog", "--->parent_id = "+parent_id);
	            	Log.e("MyLog", "--->details = "+et_comment.getText().toString());
	            	Log.e("MyLog", "--->user_id = "+PsyToolUtil.getLoginUserId(getApplicationContext()));
	            	AsyncGotUtil.postAsyncStr(toUri, params, commentReleaseHandler);
	            	// The dialog closes right after the request is sent, before the server
	            	// answers; a failure only shows a tip and the typed text is lost.
	            	dialog.dismiss();
	            }
			}
		});
		// The watcher fires only on later edits, so the button is disabled here while the new
		// field is still empty.
		if (TextUtils.isEmpty(et_comment.getText().toString())) {
			bt_commentRelease.setEnabled(false);
		}
		dialog=TipUtil.showDialog(this, contentView);
	}
	
	/**
	 * Set by the item click listener before each dialog and read when send is pressed.
	 */
	protected Integer parent_id;//父类评论id
	/**
	 * Stays null for a reply to the header comment; an Integer is used so that null is possible.
	 */
	protected Integer reply_user_id;//回复评论的 用户id
	
	//监听回复框输入变化
	protected void changeButtonState(Editable s,Button bt_commentRelease) {
		// Whitespace alone counts as empty, so "   " keeps the button disabled.
		if(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())){
			bt_commentRelease.setEnabled(true);
		}else{
			bt_commentRelease.setEnabled(false);
		}
	}
	
	private Handler commentReleaseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.HANDRESUTL_OK:
					// Any non-empty body triggers a reload, even one that parses to null and shows
					// no message.
					if (!ToolUtil.isEmpty(msg.obj.toString())) {
						SimpleMessage simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
						if(simpleMessage != null){
							TipUtil.showTip(getApplicationContext(), simpleMessage.message + "");
						}
						reSetData();
					}
					break;
				case Constants.HANDRESUTL_FAILURE:
					TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
					break;
			}
		}
	};
	
	
	public void initPullTOLv(){
		commentItem_lv = (PullToRefreshListView) findViewById(R.id.commentItem_lv);
		// Only the end of the list responds, so the labels below are set on the end loading layout
		// (includeStart false, includeEnd true).
		commentItem_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		commentItem_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		commentItem_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		commentItem_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
	}
	
	//评论发表后重置数据
	protected void reSetData() {
		// Resets paging and goes through initDataHandler, which replaces the adapter so the new
		// reply appears after a fresh load from page 1.
		page = 1;
		RequestParams params = new RequestParams();
		params.put("cmd", 1006);
		params.put("id", commentId);
		params.put("page", page);
		AsyncGotUtil.postAsyncStr(toUri, params, initDataHandler);
	}
	
	public void stopRefresh() {
		// Called only for the FINISH message of a pull-up load.
		isRefreshing = false;
		commentItem_lv.onRefreshComplete();
	}
	
	public void initData() {
		toUri = getIntent().getStringExtra("toUri");
		// The -1 defaults are sent to the server unchanged when the extras are missing.
		commentId = getIntent().getIntExtra("commentId", -1);
		noteId = getIntent().getIntExtra("noteId", -1);
		page = 1;
		RequestParams params = new RequestParams();
    	params.put("cmd", 1006);
    	params.put("id", commentId);
    	params.put("page", page);
    	Log.e("MyLog", toUri+","+",id = "+commentId+",page = "+page);
    	// Uses initDataHandler, so this first page builds the adapter and a START message shows
    	// the progress dialog.
    	AsyncGotUtil.postAsyncStr(toUri, params, initDataHandler );
	}

}
