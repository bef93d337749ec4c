/*
 * Shows one news item and lets the user comment on it or mark it as a favourite. onCreate binds
 * the views and builds dataHandler in initView. initData then reads the intent's "uriPort",
 * "imageUri" and "id", loads the header image and posts a cmd 1002 request; dataHandler parses the
 * reply into inforMationDeatail and fills the text views. setListener wires three actions: opening
 * the comment list, a write-comment dialog that posts cmd 1004 to the same address (reply to
 * commentReleaseHandler), and a favourite request with cmd 1009 to the person-center address
 * (reply to collecteHandler). Both write actions first check ToolUtil.getLoginUserId against -1.
 */
package com.gallafen.panzijia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.activity.NewsCommentActivity;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.simple_class.SimpleTextWatcher;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.InforMationDeatail;
import com.gallafen.panzijia.view.SimpleMessage;

/**
 * 详情页面
 */
public class NewsDetailActivity extends YMFoundationActivity {
    private TextView title_tv;// 标题
    private TextView time_tv;// 时间
    private TextView content_tv;// 内容
    private ImageView iamgeView;// 题头图
    private TextView readCount_tv;// 阅读数
    private TextView comment_tv;// 评论数
    /**
     * Taken from the intent extra "id", defaulting to -1, and sent as "id" in the detail, comment
     * and favourite requests.
     */
    private int noteId;
    /**
     * Stays null until a detail reply parses; the favourite click and the FINISH case both test it
     * to tell whether the detail loaded.
     */
    protected InforMationDeatail inforMationDeatail;

    /**
     * toUri is a copy of uriPort; the detail and comment requests are posted to it, and it is
     * passed on to the comment list.
     */
    private String toUri, uriPort;
    private String imageUri = "";

    private ImageView comment_iv;// 评论
    private Button write_comment_bt;// 写评论
    private ImageView collection_imageView;
    /**
     * Parsed from the "menu_id" parameter of toUri in initData and only used by the favourite
     * request.
     */
    private int menu_id;
    /**
     * Created in initView, so it already exists when initData passes it to the detail request.
     */
    private Handler dataHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData uses iamgeView and dataHandler,
        // which initView assigns; setListener likewise needs the views bound first.
        super.onCreate(savedInstanceState);
        // 布局
        setContentView(R.layout.activity_newsdetail);
        // 初始化布局组件
        initView();
        // 初始化布局数据
        initData();
        setListener();
    }

    private void setListener() {
        // 评论
        comment_iv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The comment list receives the same request address and item id, so it can query
                // comments for this item.
                Intent intent = new Intent(
                        getApplicationContext(), NewsCommentActivity.class);
                intent.putExtra("toUri", toUri);
                intent.putExtra("id", noteId);
                startActivity(intent);
                AEffectUtil.IN_ANIM(NewsDetailActivity.this);
            }
        });

        // 写评论
        write_comment_bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // An id of -1 means no user is logged in; only then is the prompt shown instead of
                // the dialog.
                if (ToolUtil.getLoginUserId(getApplicationContext()) == -1) {
                    TipUtil.showTip(getApplicationContext(), R.string.please_login);
                } else {

                    showSelfPopupWindows();
                }
            }
        });

        // 收藏
        collection_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The favourite request sends the item title from the loaded detail, so a tap
                // before the detail arrives only says that it is still loading.
                if (ToolUtil.getLoginUserId(getApplicationContext()) == -1) {
                    TipUtil.showTip(getApplicationContext(), R.string.please_login);
                } else if (inforMationDeatail == null) {
                    TipUtil.showTip(getApplicationContext(), R.string.data_loding);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("cmd", 1009);
                    params.put("id", noteId);
                    params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
                    params.put("menu_id", menu_id);
                    params.put("user_id",
                            ToolUtil.getLoginUserId(getApplicationContext()));
                    params.put("title", inforMationDeatail.title);

                    // Logs the same values that go into the favourite request.
                    LogSer.e("id = " + noteId
                            + ",user_id = "
                            + ToolUtil.getLoginUserId(getApplicationContext())
                            + ",menu_id = "
                            + menu_id
                            + ",title = "
                            + inforMationDeatail.title);

                    // Unlike the other requests, this goes to the person-center address rather
                    // than toUri, and collecteHandler only reports the server's message.
                    AsyncGotUtil.postAsyncStr(
                            ToolUtil.getPersonCenterUri(getApplicationContext()),
                            params, collecteHandler);
                }
            }
        });

    }

    public void collection() {

    }

    public void cancelCollection() {

    }

    /**
     * Holds the most recently shown comment dialog; the send button's listener reads this field at
     * click time, so it may be assigned after the listener is built.
     */
    private Dialog dialog;

    /**
     * Builds the comment dialog: the text watcher keeps the send button's enabled state in step
     * with the input, and the send click posts the comment.
     */
    public void showSelfPopupWindows() {
        View contentView = View.inflate(this,
                R.layout.dialog_comment, null);
        final EditText et_comment = (EditText) contentView
                .findViewById(R.id.et_comment);//发表的内容
        final Button bt_commentRelease = (Button) contentView.findViewById(R.id.bt_commentRelease);

        et_comment
                .addTextChangedListener(new SimpleTextWatcher(this, et_comment) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        // Runs after the superclass's handling so every edit re-evaluates the
                        // button.
                        changeButtonState(s, bt_commentRelease);
                    }
                });

        bt_commentRelease.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Login is checked again at send time; if it fails, the dialog stays open with its
                // text.
                if (ToolUtil.getLoginUserId(getApplicationContext()) == -1) {
                    TipUtil.showTip(getApplicationContext(), R.string.please_login);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("cmd", 1004);// 1004:评论
                    params.put("id", noteId);
                    params.put("user_id",
                            ToolUtil.getLoginUserId(getApplicationContext()));// 评论人
                    params.put("details", et_comment.getText().toString());// 评论内容
                    // The dialog closes before the request is posted; the outcome is reported only
                    // through commentReleaseHandler's toasts and counts.
                    dialog.dismiss();
                    AsyncGotUtil.postAsyncStr(toUri, params,
                            commentReleaseHandler);
                }
            }
        });

        // The watcher fires only on edits, so the button must start disabled for a freshly
        // inflated, empty field.
        if (TextUtils.isEmpty(et_comment.getText().toString())) {
            bt_commentRelease.setEnabled(false);
        }

        dialog = TipUtil.showDialog(this, contentView);

    }

    // 根据输入的文本改变button的状态
    protected void changeButtonState(Editable s, Button bt_commentRelease) {
        // Whitespace-only input counts as empty: "   " trims to "" and disables the button, while
        // " hi " enables it.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim())) {
            bt_commentRelease.setEnabled(false);
        } else {
            bt_commentRelease.setEnabled(true);
        }
    }

    // 初始化布局数据
    private void initData() {
        // 跳转的链接
        uriPort = getIntent().getStringExtra("uriPort");
        toUri = uriPort;
        // 图片链接
        imageUri = getIntent().getStringExtra("imageUri");

        LogSer.e("newsdatail " + toUri);
        // Reads the numeric "menu_id" query parameter from the request address for later use in
        // the favourite request.
        menu_id = ToolUtil.getParamNumberFromPort(toUri, "menu_id");

        noteId = getIntent().getIntExtra("id", -1);

        RequestParams params = new RequestParams();
        params.put("id", noteId);
        params.put("cmd", 1002);

        // The header image comes straight from the intent URL, so it appears even if the detail
        // request fails.
        ToolUtil.displayImgWithMyOption(imageUri, iamgeView);

        AsyncGotUtil.postAsyncStr(toUri, params, dataHandler);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after the normal back handling finishes the activity.
        AEffectUtil.OUT_ANIM(this);
    };

    private void initView() {
        // 标题背景
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
        // Any exception while reading the stored title colour is ignored, leaving the layout's
        // default background.
        try {
            rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
        } catch (Exception e) {
        }
        // 返回监听
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button uses its own slide animation, while the hardware back
                // key goes through AEffectUtil.OUT_ANIM.
                finish();
                overridePendingTransition(R.anim.myslide_in_left, R.anim.myslide_out_right);
            }
        });

        // 头部图片组件，题头图
        iamgeView = (ImageView) findViewById(R.id.imageview);
        // 跳转至评论
        comment_iv = (ImageView) findViewById(R.id.comment_iv);
        // 写评论
        write_comment_bt = (Button) findViewById(R.id.write_comment_bt);

        // 收藏
        collection_imageView = (ImageView) findViewById(R.id.collection_imageView);

        title_tv = (TextView) findViewById(R.id.title_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        readCount_tv = (TextView) findViewById(R.id.readCount_tv);
        comment_tv = (TextView) findViewById(R.id.comment_tv);

        dataHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.HANDRESUTL_FAILURE:
                        TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
                        break;
                    case Constants.HANDRESUTL_OK:
                        Gson gson = new Gson();
                        try {
                            // Malformed JSON is treated the same as a null result: a failure tip,
                            // with the views left unfilled.
                            inforMationDeatail = gson.fromJson(msg.obj.toString(), InforMationDeatail.class);
                        } catch (JsonSyntaxException e) {
                            inforMationDeatail = null;
                        }
                        if (inforMationDeatail == null) {
                            TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
                            break;
                        }

                        title_tv.setText(inforMationDeatail.title);
                        time_tv.setText(inforMationDeatail.update_time);
                        // Four trailing newlines add blank space below the article text.
                        content_tv.setText(inforMationDeatail.details + "\n\n\n\n");
                        readCount_tv.setText(inforMationDeatail.clicks + "");

                        // The count is underlined through HTML, but getText().toString() still
                        // returns only the digits, which the badge logic and the comment increment
                        // parse back as a number.
                        comment_tv.setText(Html.fromHtml("<u>" + inforMationDeatail.comment_number + "</u>"));

                        TextView comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
                        // The badge caps at 99: a count of 150 shows "99", while 42 shows "42".
                        if (Integer.valueOf(comment_tv.getText().toString()) > 99) {
                            comment_count_tv.setText("99");
                        } else {
                            comment_count_tv.setText(comment_tv.getText().toString());
                        }


                        break;
                    case Constants.HANDRESUTL_START:
                        CustomProgress.show(NewsDetailActivity.this, getResources().getString(R.string.data_loding), false, null);
                        break;
                    case Constants.HANDRESUTL_FINISH:
                        CustomProgress.disDia();

                        // FINISH hides the operation bar whenever no detail was parsed, which
                        // covers both a failed request and an unparseable reply.
                        if (inforMationDeatail == null) {
                            findViewById(R.id.operation_ll).setVisibility(View.GONE);
                        }
                        break;
                }
            }

            ;
        };
    }

    /**
     * Handles the comment post: it shows progress while sending, toasts the server message and, on
     * success, bumps both comment counters locally without reloading.
     */
    private Handler commentReleaseHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDRESUTL_FAILURE:
                    TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
                    break;
                case Constants.HANDRESUTL_OK:

                    // An empty reply is ignored without any message.
                    if (!ToolUtil.isEmpty(msg.obj.toString())) {
                        Gson gson = new Gson();
                        SimpleMessage simpleMessage;
                        try {
                            simpleMessage = gson.fromJson(
                                    msg.obj.toString(), SimpleMessage.class);
                        } catch (JsonSyntaxException e) {
                            TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
                            break;
                        }
                        if (null != simpleMessage) {
                            TipUtil.showTip(getApplicationContext(), simpleMessage.message + "");
                            // 评论成功
                            if ("发表成功".equals(simpleMessage.message)) {
                                TextView comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);

                                // The new count is the displayed count plus one, e.g. 99 becomes
                                // "100" on comment_tv, and the badge then shows "99".
                                int comment_number = Integer.valueOf(comment_tv.getText().toString());
                                comment_tv.setText(comment_number + 1 + "");

                                if (Integer.valueOf(comment_tv.getText().toString()) > 99) {
                                    comment_count_tv.setText("99");
                                } else {
                                    comment_count_tv.setText(comment_tv.getText().toString());
                                }
                            }
                        }

                    }
                    break;
                case Constants.HANDRESUTL_START:
                    CustomProgress.show(NewsDetailActivity.this, "正在发表...", false, null);
                    break;
                case Constants.HANDRESUTL_FINISH:
                    CustomProgress.disDia();
                    break;

            }
        }

        ;
    };
    /**
     * Handles the favourite request; it has no START or FINISH cases, so no progress dialog
     * appears, and it only toasts the result.
     */
    private Handler collecteHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constants.HANDRESUTL_FAILURE:
                    TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
                    break;
                case Constants.HANDRESUTL_OK:
                    // An empty reply and malformed JSON both show the server-data error instead of
                    // the server message.
                    if (ToolUtil.isEmpty(msg.obj.toString())) {
                        TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
                    } else {
                        Gson gson = new Gson();
                        SimpleMessage simpleMessage;
                        try {
                            simpleMessage = gson.fromJson(msg.obj.toString(), SimpleMessage.class);
                        } catch (JsonSyntaxException e) {
                            TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
                            break;
                        }
                        if (null != simpleMessage) {
                            TipUtil.showTip(getApplicationContext(), simpleMessage.message);
                        }
                    }
                    break;
            }
        }

        ;
    };
}
