/*
 * Shows one answer, passed in through the Intent, with its comments paged in from the
 * question-and-answer endpoint. Comments load with cmd 1004: getCommentData replaces the list
 * starting at the current page, and pulling up appends the next page through
 * pullPORISEToUpRefresh. A successful load advances page, and isgvRefreshing keeps a second pull
 * from starting while one is in flight. A user whose login type is 2 can post a comment through a
 * dialog with cmd 1003, which then reloads comments from page 1.
 */
package com.dorbedor.pancypsy.q_and_a;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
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

public class PsyAnswerDetailActivity extends TitlebarActivity {
    /**
     * Deserialized from the "PsyMyAnsewerItem" extra in initData. Its id keys both the comment
     * loads and the comment posts, and it must be set before any of them run.
     */
    private PsyMyAnsewerView.PsyMyAnsewerItem psyMyAnsewerItem;
    private PsyCommonAdapter commentAdapter;
    private PsyQuestionDetailReclyAdapter adapter;
    /**
     * 到第几页
     */
    protected int page = 1;
    /**
     * Supports pulling up only, which loads the next page of comments; there is no pull-down
     * reload.
     */
    private PullToRefreshScrollView pull_refresh_scrollview;
    ListViewForScrollView comment_lv;
    private Button writeComment_bt;
    /**
     * Comment-writing dialog created by showSelfPopupWindows and dismissed when a comment is sent.
     */
    protected Dialog dialog;

    /**
     * 假设gv正在刷新, 防止多次刷新
     */
    protected boolean isgvRefreshing;
    private ImageView faceImageView_iv;
    private TextView nickName_tv;
    private TextView time_tv;
    private TextView content_tv;
    private TextView reply_commentCount_tv;
    private RecyclerView recycler_imageview_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psy_questiondetail);
        // initView runs before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        super.setInTitleBar();
        findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pull_refresh_scrollview.getLoadingLayoutProxy(false,
                true).setPullLabel("上拉刷新");
        pull_refresh_scrollview.getLoadingLayoutProxy(false,
                true).setRefreshingLabel("正在载入...");
        pull_refresh_scrollview.getLoadingLayoutProxy(false,
                true).setReleaseLabel("放开以刷新");
        pull_refresh_scrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 上拉加载下一页评论
                        if (!isgvRefreshing) {
                            // The flag is set before the request and cleared in stopRefresh when
                            // the request finishes, so pulls made in between are ignored.
                            isgvRefreshing = true;
                            // After the first load, page is already 2, so the first pull asks for
                            // page 2; each successful pull then moves it on by one.
                            pullPORISEToUpRefresh(page);
                        }
                    }
                });
        comment_lv = (ListViewForScrollView) findViewById(R.id.comment_lv);
        // Starts empty; getCommentData replaces its list with the first page of comments.
        commentAdapter = new PsyCommonAdapter(
                this, new ArrayList<>());
        comment_lv.setAdapter(commentAdapter);
        faceImageView_iv = (ImageView) findViewById(R.id.faceImageView_iv);
        nickName_tv = (TextView) findViewById(R.id.nickName_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        reply_commentCount_tv = (TextView) findViewById(R.id.reply_commentCount_tv);
        recycler_imageview_rv = (RecyclerView) findViewById(R.id.recycler_imageview__rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The answer's images scroll sideways in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_imageview_rv.setLayoutManager(manager);
        adapter = new PsyQuestionDetailReclyAdapter(this, new ArrayList<>());
        recycler_imageview_rv.setAdapter(adapter);
        writeComment_bt = (Button) findViewById(R.id.writeComment_bt);
        writeComment_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user must be logged in, and only login type 2 may answer; any other type
                // gets the no-permission tip.
                if (!PsyToolUtil.getLoginStatu(getApplicationContext())) {
                    TipUtil.showTip(getApplicationContext(), R.string.please_login);
                } else {
                    if (PsyToolUtil.getLoginType(getApplicationContext()) == 2) {
                        showSelfPopupWindows();
                    } else {
                        TipUtil.showTip(getApplicationContext(), "普通用户无回答权限");
                    }
                }
            }
        });
    }

    /**
     * Builds the comment dialog. The send button is enabled only while the text has non-blank
     * content, and sending posts the comment and then reloads comments from page 1.
     */
    public void showSelfPopupWindows() {
        final View contentView = View.inflate(
                this, R.layout.dialog_comment, null);
        final EditText et_comment = (EditText) contentView.findViewById(R.id.et_comment);
        final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);
        et_comment.addTextChangedListener(new SimpleTextWatcher(this, et_comment) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // 根据输入内容处理发布按钮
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
                // Command 1003 posts a comment; details is the raw text, with no trimming.
                params.put("cmd", 1003);
                // The comment is posted against the answer's own id, as its comments are loaded.
                params.put("id", psyMyAnsewerItem.id);
                params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
                params.put("details", et_comment.getText().toString());
                // The dialog closes as soon as the request is built, because the text has already
                // been copied into params.
                dialog.dismiss();
                CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {

                    @Override
                    public void handerOk(Message msg) {
                        super.handerOk(msg);
                        // An empty body ends here without reloading comments.
                        if (ToolUtil.isEmpty(msg.obj.toString())) {
                            return;
                        }
                        SimpleMessage simpleMessage;
                        try {
                            simpleMessage = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
                        } catch (JsonSyntaxException e) {
                            simpleMessage = null;
                        }
                        if (simpleMessage != null) {
                            TipUtil.showTip(getApplicationContext(), simpleMessage.message + "");
                        }
                        // Reloads comments whether or not the reply parsed, so a posted comment
                        // shows up from page 1.
                        reSetData();
                    }
                };
                AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(PsyAnswerDetailActivity.this, iHanderlOK));
            }
        });

        // New dialog text starts empty, so the send button starts disabled until the watcher
        // enables it.
        if (TextUtils.isEmpty(et_comment.getText().toString())) {
            bt_commentRelease.setEnabled(false);
        }
        findViewById(R.id.write_ll);
        // Stores the dialog so the send button can dismiss it.
        dialog = TipUtil.showDialog(this, contentView);
    }

    /**
     * 重新请求网络数据
     */
    protected void reSetData() {
        /* 重置页码 */
        page = 1;
        /* 重新请求网络数据 */
        getCommentData();
    }

    /**
     * 根据输入内容控制按钮是否禁用
     * @param s               输入字符串
     * @param bt_commentRelease 发布按钮
     */
    protected void changeButtonState(Editable s, Button bt_commentRelease) {
        // Whitespace-only input also disables the button. For example, "  " trims to empty and
        // gives disabled, while " a" gives enabled.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim())) {
            bt_commentRelease.setEnabled(false);
        } else {
            bt_commentRelease.setEnabled(true);
        }
    }

    /**
     * Fetches page temp_page and appends it to the current comments. page advances only when the
     * page is non-empty, so an empty or unparsable reply leaves the next pull asking for the same
     * page.
     */
    public void pullPORISEToUpRefresh(final int temp_page) {
        RequestParams params = new RequestParams();
        params.put("cmd", 1004);
        params.put("page", temp_page);
        // Paging asks with psyMyAnsewerItem.id, as getCommentData does.
        params.put("id", psyMyAnsewerItem.id);
        CommonHandler.IHanderlOK freshHanderlOK = new CommonHandler.SimpleIHandlerOk() {
            @Override
            public void handerStart(Message msg) {
            }

            @Override
            public void handerOk(Message msg) {
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(getApplicationContext(),
                            R.string.no_more_data);
                    return;
                }
                PsyQuestionCommentView psyQuestionCommentView;
                try {
                    psyQuestionCommentView = new Gson().fromJson(msg.obj.toString(), PsyQuestionCommentView.class);
                } catch (JsonSyntaxException e) {
                    psyQuestionCommentView = null;
                }
                // A null parse or an empty list both mean the end of the comments; the list and
                // page are left unchanged.
                if ((psyQuestionCommentView) == null
                        || ToolUtil
                        .isListEmpty(psyQuestionCommentView.consult_comment)) {
                    TipUtil.showTip(getApplicationContext(),
                            R.string.no_more_data);
                } else {
                    // 下一页
                    commentAdapter.mDatas.addAll(psyQuestionCommentView.consult_comment);
                    commentAdapter.notifyDataSetChanged();
                    // 请求成功 page +1
                    page = page + 1;
                }
            }

            @Override
            public void handerFinish(Message msg) {

                // Always runs, so the pull spinner stops and the guard resets even when no more
                // data came back.
                stopRefresh();
            }
        };
        AsyncGotUtil.postAsyncStr(PsyToolUtil.getQuestionAndAnwser(), params, new CommonHandler(this,
                freshHanderlOK));
    }

    /**
     * Clears the pull guard and ends the pull animation; the flag must be cleared here or later
     * pulls are ignored.
     */
    public void stopRefresh() {
        // 完成整个更新动作
        isgvRefreshing = false;
        // 停止刷新
        pull_refresh_scrollview.onRefreshComplete();
    }

    private void initData() {
        // The caller must put a PsyMyAnsewerItem under this key. The fields below and every
        // request read from it.
        psyMyAnsewerItem = (PsyMyAnsewerView.PsyMyAnsewerItem) getIntent().getSerializableExtra("PsyMyAnsewerItem");
        ToolUtil.displayImgWithMyloginOption(psyMyAnsewerItem.icon, faceImageView_iv);
        nickName_tv.setText(psyMyAnsewerItem.nick_name);
        time_tv.setText(psyMyAnsewerItem.time);
        content_tv.setText(psyMyAnsewerItem.details);
        // The first load uses page 1 and leaves page at 2 on success.
        getCommentData();
    }

    /**
     * Loads page and replaces the whole comment list with it. On success page is incremented; for
     * example, after reSetData page 1 is shown and page becomes 2. An empty or unparsable reply
     * shows the no-more-data tip and leaves both the list and page as they were.
     */
    private void getCommentData() {
        String commentUri = PsyToolUtil.getQuestionAndAnwser();
        RequestParams params = new RequestParams();
        params.put("cmd", 1004);
        params.put("page", page);
        params.put("id", psyMyAnsewerItem.id);
        CommonHandler.IHanderlOK iCommentHanderlOK = new CommonHandler.SimpleIHandlerOk() {
            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(
                            getApplicationContext(), R.string.no_more_data);
                    return;
                }
                PsyQuestionCommentView psyQuestionCommentView;
                try {
                    psyQuestionCommentView = new Gson().fromJson(msg.obj.toString(), PsyQuestionCommentView.class);
                } catch (JsonSyntaxException e) {
                    psyQuestionCommentView = null;
                }
                if (psyQuestionCommentView == null
                        || ToolUtil.isListEmpty(
                        psyQuestionCommentView.consult_comment)) {
                    TipUtil.showTip(
                            getApplicationContext(), R.string.no_more_data);
                    return;
                }
                // Replaces the list rather than appending, so a reload after posting shows just
                // this page instead of duplicating comments.
                commentAdapter.mDatas =
                        psyQuestionCommentView.consult_comment;
                commentAdapter.notifyDataSetChanged();
                // 请求成功 page +1
                page++;
            }
        };
        AsyncGotUtil.postAsyncStr(
                commentUri, params, new CommonHandler(this, iCommentHanderlOK));

    }
}
