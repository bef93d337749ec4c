/*
 * Lists the logged-in user's consultation comments in a pull-up list. A tap opens the question
 * detail, and a long press offers deletion through a popup. initData posts command 1014 for page
 * one and replaces the adapter data, while pullREToUpRefresh posts the same command for the
 * current page and appends. delComment posts command 1015 with the comment's id and removes the
 * row when the server answers with status 1. All three requests go through a CommonHandler built
 * with a callback object, and page rises only when a non-empty page arrives.
 */
package com.dorbedor.pancypsy.psypersoncenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbedor.pancypsy.psypersoncenter.view.PsyMyAnsewerView;
import com.dorbedor.pancypsy.q_and_a.PsyQuestionDetailActivity;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.TitlebarActivity;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.SimpleMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评内容
 *
 */
public class PsyMyCommentItemActivity extends TitlebarActivity{
	/**
	 * Held in a field so the popup's button listeners can dismiss it; each long press replaces it.
	 */
	protected PopupWindow commentDelPopupWindow;
	/**
	 * After a first load with items it is 2, and each further non-empty page adds one.
	 */
	private int  page = 1;//从1开始;
	private CommentItemAdapter commentItemAdapter;
	private PullToRefreshListView commentItem_lv;
	/**
	 * True from the start of a pull request until stopRefresh, so only one load-more request runs
	 * at a time.
	 */
	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentitems);
		super.setInTitleBar();
		// initView must run first, because initData's callback writes into the adapter created
		// there.
		initView();
		initData();
	}
	private void initView() {
		getTitlebarTitleTv().setText(getIntent().getStringExtra("title"));
		// Paints the shared title bar with the psychology section's title colour.
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		initPullTOLv();
		
		isRefreshing = false;
		commentItem_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores pulls while a request is in flight.
				if(!isRefreshing){
					isRefreshing = true;
					pullREToUpRefresh(page);
				}
			}
		});
		commentItem_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long viewId) {
				// The click's row id is used as the index into the adapter's data.
				PsyMyAnsewerView.PsyMyAnsewerItem commentItemView = (PsyMyAnsewerView.PsyMyAnsewerItem) commentItemAdapter
						.getItem((int) viewId);

				// The detail screen gets the consultation's id, not the comment's own id.
				int itemid = commentItemView.consult_id;
				// 跳转到问答详细页面,传入参数itemid
				Intent intent = new Intent(PsyMyCommentItemActivity.this.getApplicationContext(), PsyQuestionDetailActivity.class);
				intent.putExtra("id", itemid);
				intent.putExtra("uriPort", PsyToolUtil.getQuestionAndAnwser());
				
				startActivity(intent);
			}
		});
		
		// Registered on the inner ListView returned by getRefreshableView.
		commentItem_lv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long viewId) {
				// Final so the delete button's listener can still use it after this method
				// returns.
				final PsyMyAnsewerView.PsyMyAnsewerItem commentItemView = (PsyMyAnsewerView.PsyMyAnsewerItem) commentItemAdapter.getItem((int) viewId);
				View contentView = View.inflate(PsyMyCommentItemActivity.this.getApplicationContext(), R.layout.popup_coment_del,null);
				contentView.findViewById(R.id.cancelBt).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The field is read when the button is clicked. By then it already
								// holds the popup assigned below, because the popup is shown only
								// after both listeners are attached.
								commentDelPopupWindow.dismiss();
							}
						});
				contentView.findViewById(R.id.delBt).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The popup closes at once without waiting for the server. The row
								// is removed later, in the reply callback.
								delComment(commentItemView);
								commentDelPopupWindow.dismiss();
								
							}
						});

				commentDelPopupWindow = TipUtil.showPopupWindow(findViewById(R.id.main),contentView);
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
		List<PsyMyAnsewerView.PsyMyAnsewerItem> commentItemViewList = new ArrayList<PsyMyAnsewerView.PsyMyAnsewerItem>();
		commentItemAdapter = new CommentItemAdapter(this, commentItemViewList);
		commentItem_lv.setAdapter(commentItemAdapter);
	}
	
	/**
	 * 删除评论
	 * @param commentItemView
	 */
	public void delComment(final PsyMyAnsewerView.PsyMyAnsewerItem commentItemView){
		RequestParams params = new RequestParams();
		params.put("cmd", 1015);
		// Deletion is keyed by the comment's own id, unlike the consult_id used to open the
		// detail.
		params.put("id", commentItemView.id);
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				
				// An empty reply is reported as a server data error, and the list is left
				// unchanged.
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
					return;
				}
				Gson gson = new Gson();
				SimpleMessage simpleMessage = gson.fromJson(msg.obj.toString(), SimpleMessage.class);
				if(simpleMessage != null){
					// The server's message is shown whatever the status is; only status 1 removes
					// the row.
					TipUtil.showTip(getApplicationContext(), simpleMessage.message);
					if(simpleMessage.status==1){
						//从列表中移除已删除的评论
						commentItemAdapter.mDatas.remove(commentItemView);
						commentItemAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(),params, new CommonHandler(this,iHanderlOK));
	}
	
	/**
	 * 上拉刷新
	 * @param page
	 */
	public void pullREToUpRefresh(int page){
		RequestParams params = new RequestParams();
		params.put("cmd", 1014);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		params.put("page", page);
		
		// handerStart is overridden with an empty body, and handerFinish ends the pull indicator
		// whether or not the page had items.
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerStart(Message msg) {
			}
			@Override
			public void handerFinish(Message msg) {
				stopRefresh();//刷新完成
			}
			@Override
			public void handerOk(Message msg) {
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					return;
				}
				Gson gson = new Gson();
				PsyMyAnsewerView commentView = gson.fromJson(msg.obj.toString(), PsyMyAnsewerView.class);
				// A null parse or an empty consult_comment list is treated as the end of the data.
				if(commentView != null && !ToolUtil.isListEmpty(commentView.consult_comment)){
					// Appends so earlier pages stay in the list.
					commentItemAdapter.mDatas.addAll(commentView.consult_comment);
					commentItemAdapter.notifyDataSetChanged();
					// Qualified so it updates the field, not the page parameter this request was
					// built from.
					PsyMyCommentItemActivity.this.page++;
				}else{
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}
		};
		
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(),params, new CommonHandler(this,iHanderlOK));
	}

	/**
	 * 停止刷新
	 */
	protected void stopRefresh() {
		isRefreshing = false;
		commentItem_lv.onRefreshComplete();
	}
	
	
	
	public void initPullTOLv() {
		commentItem_lv = (PullToRefreshListView) findViewById(R.id.lv_myCommentItem);
		commentItem_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		commentItem_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		commentItem_lv.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在载入...");
		commentItem_lv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以刷新");
	}

	/**
	 * Loads the first page. Its callback does not override handerFinish, because no pull gesture
	 * is pending at this point.
	 */
	private void  initData(){
		RequestParams params = new RequestParams();
		params.put("cmd", 1014);
		params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
		params.put("page", page);
		CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
			@Override
			public void handerOk(Message msg) {
				if(ToolUtil.isEmpty(msg.obj.toString())){
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
					return;
				}
				Gson gson = new Gson();
				PsyMyAnsewerView commentView = gson.fromJson(msg.obj.toString(), PsyMyAnsewerView.class);
				if(commentView != null && !ToolUtil.isListEmpty(commentView.consult_comment)){
					// Swaps in the parsed list object in place of the empty one from initView.
					// Later pages and deletions act on this list.
					commentItemAdapter.mDatas = commentView.consult_comment;
					commentItemAdapter.notifyDataSetChanged();
					PsyMyCommentItemActivity.this.page++;
				}else{
					TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
				}
			}
		};
		// The first page and later pages both go to the register URI with cmd 1014.
		AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(),params, new CommonHandler(this,iHanderlOK));
	}
	
	
	/**
	 * Fills the shared user-comment row layout with the commenter's avatar, nickname, time and
	 * text.
	 */
	class CommentItemAdapter extends CommonAdapter<PsyMyAnsewerView.PsyMyAnsewerItem> {
		public CommentItemAdapter(Context context,List<PsyMyAnsewerView.PsyMyAnsewerItem> mDatas) {
			super(context, mDatas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommonViewHolder commonViewHolder = CommonViewHolder.get(PsyMyCommentItemActivity.this,
					convertView, parent, R.layout.lv_news_usercomment, position);
			ImageView faceImageView = (ImageView) commonViewHolder.getView(R.id.faceImageView);
			TextView nickName_tv = (TextView) commonViewHolder.getView(R.id.nickName_tv);
			TextView time_tv = (TextView) commonViewHolder.getView(R.id.time_tv);
			TextView content_tv = (TextView) commonViewHolder.getView(R.id.content_tv);
			ImageView news_image = (ImageView) commonViewHolder.getView(R.id.news_image);
			TextView news_title = (TextView) commonViewHolder.getView(R.id.news_title);

			PsyMyAnsewerView.PsyMyAnsewerItem commentItemView = mDatas.get(position);
			// The avatar is loaded through ImageLoader with the display options from
			// Const.loginOptions().
			ImageLoader.getInstance().displayImage(commentItemView.icon, faceImageView, Const.loginOptions());

			nickName_tv.setText(commentItemView.nick_name);
			time_tv.setText(commentItemView.time);
			content_tv.setText(commentItemView.details);
			// Hides the news image and title parts of the shared row, which these comments don't
			// use.
			news_image.setVisibility(View.GONE);
			news_title.setVisibility(View.GONE);
			// The like and reply counters of the shared row are hidden too.
			commonViewHolder.getView(R.id.good_tv).setVisibility(View.GONE);//点赞
			commonViewHolder.getView(R.id.reply_commentCount_tv).setVisibility(View.GONE);//回复
			return commonViewHolder.getConvertView();
		}
	}
	
}
