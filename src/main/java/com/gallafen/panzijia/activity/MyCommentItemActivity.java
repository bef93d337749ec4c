/*
 * Lists the logged-in user's comments page by page, each shown with the article it belongs to, and
 * lets the user open that article or delete the comment. initView sets up the pull-up list, the
 * tap and long-press listeners and an empty adapter before initData posts the first request (cmd
 * 1010, page 1), whose reply replaces the adapter's list. Each pull-up calls pullREToUpRefresh
 * with the shared page counter and appends the reply; isRefreshing blocks overlapping pull-ups
 * until the finish callback runs stopRefresh. A long press shows a popup whose delete button calls
 * delComment (cmd 1011), which removes the row only when the server answers status 1. All requests
 * go to person_center_port through a CommonHandler wrapping an IHanderlOK callback.
 */
package com.gallafen.panzijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallafen.panzijia.NewsDetailActivity;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommentItemView;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.CommonHandler.IHanderlOK;
import com.gallafen.panzijia.view.CommonHandler.SimpleIHandlerOk;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.MyCommentItems;
import com.gallafen.panzijia.view.SimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class MyCommentItemActivity extends TitlebarActivity {

    private PullToRefreshListView commentItem_lv;

    private CommentItemAdapter commentItemAdapter;

    /**
     * Next page to request; starts at 1, and each non-empty reply, from the first load or from a
     * pull-up, raises it by one.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commentitems);

        super.setInTitleBar();

        // initView must run before initData so commentItemAdapter exists when the first reply is
        // handled.
        initView();
        initData();
    }

    private void initView() {

        initPullTOLv();
        // Set false here and again in stopRefresh; while it is true, pull gestures start no
        // request.
        isRefreshing = false;
        commentItem_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshing) {
                    isRefreshing = true;

                    pullREToUpRefresh(page);
                }
            }
        });

        // 点击item的监听
        commentItem_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is found by the id argument cast to int. menu_id is not a field of the
                // item, so it is read out of the item's port string with
                // ToolUtil.getParamNumberFromPort.
                CommentItemView commentItemView = (CommentItemView) commentItemAdapter.getItem((int) id);

                Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                intent.putExtra("id", commentItemView.news.id);
                intent.putExtra("menu_id", ToolUtil.getParamNumberFromPort(commentItemView.port, "menu_id"));
                intent.putExtra("uriPort", commentItemView.port);
                intent.putExtra("imageUri", commentItemView.news.image);
                startActivity(intent);
                AEffectUtil.IN_ANIM(MyCommentItemActivity.this);

            }
        });
        // Registered on the inner ListView from getRefreshableView; returning true consumes the
        // long press, so it is not also handled as a tap.
        commentItem_lv.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so the delete button's listener can pass this same object to delComment.
                final CommentItemView commentItemView = (CommentItemView) commentItemAdapter.getItem((int) id);

                View contentView = View.inflate(MyCommentItemActivity.this.getApplicationContext(), R.layout.popup_coment_del, null);

                contentView.findViewById(R.id.cancelBt).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the field when clicked; by then it holds the window stored below,
                        // because the window is stored before it can receive a tap.
                        commentDelPopupWindow.dismiss();
                    }
                });
                contentView.findViewById(R.id.delBt).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The popup closes right away; the row itself disappears only later, when
                        // the server's reply reaches delComment's handler.
                        delComment(commentItemView);
                        commentDelPopupWindow.dismiss();
                    }

                });

                // Stored in the field so the two button listeners created above can dismiss the
                // window they belong to.
                commentDelPopupWindow = TipUtil.showPopupWindow(findViewById(R.id.main), contentView);
                return true;
            }
        });

        commentItemAdapter = new CommentItemAdapter(this, new ArrayList<CommentItemView>());
        commentItem_lv.setAdapter(commentItemAdapter);
    }

    protected PopupWindow commentDelPopupWindow;

    /**
     * Asks the server to delete one comment by its id and shows the server's message as a tip; an
     * empty reply shows the server-data-error tip instead.
     */
    public void delComment(final CommentItemView commentItemView) {
        RequestParams params = new RequestParams();
        params.put("cmd", 1011);
        params.put("id", commentItemView.id);

        IHanderlOK iHanderlOK = new SimpleIHandlerOk() {
            public void handerOk(Message msg) {
                if (ToolUtil.isEmpty(msg.obj.toString())) {

                    TipUtil.showTip(getApplicationContext(), R.string.server_data_error);

                } else {

                    SimpleMessage simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
                    // The message is shown whatever the status, but only status 1 removes the row.
                    // List.remove(Object) drops the first element equal to commentItemView, the
                    // same object the long press took from the adapter.
                    if (simpleMessage != null) {

                        TipUtil.showTip(getApplicationContext(), simpleMessage.message);

                        // 状态码
                        if (simpleMessage.status == 1) {

                            // 删除成功后
                            commentItemAdapter.mDatas.remove(commentItemView);
                            commentItemAdapter.notifyDataSetChanged();

                        }
                    }
                }
            }

            ;
        };

        AsyncGotUtil.postAsyncStr(PanguDataUtil.getInstance().getLeftMenuData(this).person_center_port, params, new CommonHandler(this, iHanderlOK));
    }


    private boolean isRefreshing;

    /**
     * The page parameter shadows the field, so the handler below must write
     * MyCommentItemActivity.this.page to advance the counter.
     */
    public void pullREToUpRefresh(int page) {

        RequestParams params = new RequestParams();
        params.put("cmd", 1010);
        params.put("user_id", ToolUtil.getLoginUserId(this));
        params.put("page", page);

        IHanderlOK iHanderlOK = new SimpleIHandlerOk() {
            // Overridden with an empty body, so this request does nothing on start and shows no
            // progress dialog.
            public void handerStart(Message msg) {

            }

            // The only call to stopRefresh, which clears isRefreshing so the next pull-up can send
            // a request.
            public void handerFinish(Message msg) {
                stopRefresh();
            }

            public void handerOk(Message msg) {

                if (ToolUtil.isEmpty(msg.obj.toString())) {

                    TipUtil.showTip(getApplicationContext(), R.string.no_more_data);

                } else {

                    // An empty comment list means no more data, and page stays unchanged. For
                    // example, after the first load page is 2; a non-empty page 2 is appended and
                    // page becomes 3.
                    MyCommentItems myCommentItems = new Gson().fromJson(msg.obj.toString(), MyCommentItems.class);
                    if (ToolUtil.isListEmpty(myCommentItems.comment)) {

                        TipUtil.showTip(getApplicationContext(), R.string.no_more_data);

                    } else {
                        // 加载item数据
                        commentItemAdapter.mDatas.addAll(myCommentItems.comment);
                        commentItemAdapter.notifyDataSetChanged();
                        MyCommentItemActivity.this.page++;
                    }
                }
            }
        };

        AsyncGotUtil.postAsyncStr(PanguDataUtil.getInstance().getLeftMenuData(this).person_center_port, params, new CommonHandler(this, iHanderlOK));
    }

    ;


    /**
     * Ends the pull-up state: clears the guard flag and hides the list's loading footer.
     */
    protected void stopRefresh() {
        isRefreshing = false;
        commentItem_lv.onRefreshComplete();
    }

    public void initPullTOLv() {
        commentItem_lv = (PullToRefreshListView) findViewById(R.id.lv_myCommentItem);


        // Pull-up only, so every refresh gesture loads the next page; the labels go on the end
        // loading layout through getLoadingLayoutProxy(false, true).
        commentItem_lv.setMode(Mode.PULL_UP_TO_REFRESH);

        commentItem_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚下拉时，显示的提示
        commentItem_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
        commentItem_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
    }

    /**
     * First-page request with the same cmd 1010 as pull-up, but its reply replaces the adapter's
     * list instead of appending. It does not override the finish callback, so it does not call
     * stopRefresh.
     */
    private void initData() {

        RequestParams params = new RequestParams();
        params.put("cmd", 1010);
        params.put("user_id", ToolUtil.getLoginUserId(this));
        params.put("page", page);

        IHanderlOK iHanderlOK = new SimpleIHandlerOk() {
            public void handerOk(Message msg) {
                if (ToolUtil.isEmpty(msg.obj.toString())) {

                    TipUtil.showTip(getApplicationContext(), R.string.no_more_data);

                } else {

                    MyCommentItems myCommentItems = new Gson().fromJson(msg.obj.toString(), MyCommentItems.class);
                    if (ToolUtil.isListEmpty(myCommentItems.comment)) {
                        TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
                    } else {
                        // 加载item数据
                        commentItemAdapter.mDatas = myCommentItems.comment;
                        commentItemAdapter.notifyDataSetChanged();
                        // Here page is the field, because this method has no parameter of that
                        // name; after this first load it goes from 1 to 2.
                        page++;
                    }
                }
            }
        };
        AsyncGotUtil.postAsyncStr(PanguDataUtil.getInstance().getLeftMenuData(this).person_center_port, params, new CommonHandler(this, iHanderlOK));
    }


    /**
     * Renders each comment into the lv_news_usercomment row: the commenter's avatar, name, time
     * and text, followed by the article's image and title. The like and reply-count views are
     * hidden.
     */
    class CommentItemAdapter extends CommonAdapter<CommentItemView> {

        public CommentItemAdapter(Context context, List<CommentItemView> mDatas) {
            super(context, mDatas);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder commonViewHolder = CommonViewHolder.get(MyCommentItemActivity.this, convertView, parent, R.layout.lv_news_usercomment, position);

            ImageView faceImageView = (ImageView) commonViewHolder.getView(R.id.faceImageView);
            TextView nickName_tv = (TextView) commonViewHolder.getView(R.id.nickName_tv);
            TextView time_tv = (TextView) commonViewHolder.getView(R.id.time_tv);
            TextView content_tv = (TextView) commonViewHolder.getView(R.id.content_tv);

            ImageView news_image = (ImageView) commonViewHolder.getView(R.id.news_image);
            TextView news_title = (TextView) commonViewHolder.getView(R.id.news_title);

            CommentItemView commentItemView = mDatas.get(position);

            // The avatar is loaded with Const.loginOptions(), while the article image goes through
            // ToolUtil.displayImgWithMyOption.
            ImageLoader.getInstance().displayImage(commentItemView.icon, faceImageView, Const.loginOptions());
            nickName_tv.setText(commentItemView.nick_name);
            time_tv.setText(commentItemView.time);

            // A non-zero reply_userId marks a reply, so the text gets a prefix; for example,
            // reply_nickName "X" and details "hi" give "回复 X : hi".
            if (commentItemView.reply_userId != 0) {
                content_tv.setText("回复 " + commentItemView.reply_nickName + " : " + commentItemView.details);
            } else {
                content_tv.setText(commentItemView.details);
            }

            ToolUtil.displayImgWithMyOption(commentItemView.news.image, news_image);
            news_title.setText(commentItemView.news.title);

            commonViewHolder.getView(R.id.good_tv).setVisibility(View.GONE);
            commonViewHolder.getView(R.id.reply_commentCount_tv).setVisibility(View.GONE);

            return commonViewHolder.getConvertView();
        }
    }
}
