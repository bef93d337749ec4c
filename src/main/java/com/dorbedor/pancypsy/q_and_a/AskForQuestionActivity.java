/*
 * Lets a user post a question with a title, details and at least one picture. Picking pictures
 * opens PicBucketActivity. On its result, the chosen paths in the shared Bimp.drr list are
 * compressed on a worker thread, which reports total, progress and completion to the main-thread
 * handler as messages 1, 2 and 3; message 3 shows the compressed files in the grid. The release
 * button validates the inputs and passes the files to uploadQuestion, which posts them with cmd
 * 1002 and shows the server's reply. sendFile and Bimp.drr are the shared state, and resetData
 * empties both, along with the grid, after each upload and on destroy.
 */
package com.dorbedor.pancypsy.q_and_a;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.q_and_a.smadapter.PsyMainGridAdapter;
import com.dorbedor.pancypsy.q_and_a.view.PsyUploadQuestionView;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.MyGridView;
import com.gallafen.sendpic.Bimp;
import com.gallafen.sendpic.CompressPostPICFileUtil;
import com.gallafen.sendpic.PicBucketActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AskForQuestionActivity extends PsyTitlebarActivity {
    /**
     * Compressed files ready for upload. It is null until a compression run finishes, and
     * resetData sets it back to null; the release button refuses to post while it is null or
     * empty.
     */
    private List<File> sendFile = null;
    private EditText et_title;
    private EditText detailed_information_et;
    private PsyMainGridAdapter gv_adapter;
    /**
     * Compression progress dialog. Message 1 creates it and message 3 dismisses it and nulls it,
     * so message 2 relies on message 1 having come first.
     */
    private ProgressDialog dialog = null;
    /**
     * Total number of pictures to compress, taken from message 1 and used as the denominator in
     * message 2's progress text.
     */
    private int picMaxCount = 0;
    private ImageButton ib_addPic;
    private Button releaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psy_askforquestion);
        // initView must run first, because setListener attaches listeners to the views it looks
        // up.
        initView();
        setListener();
    }

    private void initView() {
        initThisTitle();
        ib_addPic = (ImageButton) findViewById(R.id.ib_addPic);
        et_title = (EditText) findViewById(R.id.et_title);
        detailed_information_et = (EditText) findViewById(R.id.detailed_information_et);
        releaseButton = (Button) findViewById(R.id.releaseButton);
    }

    private void initThisTitle() {

        // The title bar is set up before getTitlebarTitleTv is used to set its text.
        super.setInTitleBar();
        getTitlebarTitleTv().setText("我要提问");
        findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
    }

    private void setListener() {
        ib_addPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        PicBucketActivity.class);
                // Request code 0 is not checked on return; onActivityResult acts on the result
                // code alone.
                startActivityForResult(intent, 0);
            }
        });
        releaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String sTitle = et_title.getText().toString();
                final String sDetailed_information = detailed_information_et.getText().toString();
                // The date is formatted to day precision with Chinese year, month and day markers,
                // for example 2024年03月05日, and is stored in the PsyUploadQuestionView built below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                Date curDate = new Date(System.currentTimeMillis());
                final String sTime = formatter.format(curDate);
                // Text fields are checked before pictures, so a blank title or blank details shows
                // the empty-field tip even when no picture is chosen either.
                if (ToolUtil.isEmpty(sTitle) || ToolUtil.isEmpty(sDetailed_information)) {
                    TipUtil.showTip(getApplicationContext(), "信息不能留空");
                    return;
                }
                // Also catches a tap made while compression is still running, since sendFile is
                // only assigned once the worker's compression call returns.
                if (sendFile == null || sendFile.size() <= 0) {
                    TipUtil.showTip(getApplicationContext(), "请选择图片");
                    return;
                }
                // PsyUploadQuestionView takes a File array, so the list is copied into one.
                // Existing files are only logged; files that are missing are still included.
                File[] arrayFiles = new File[sendFile.size()];
                for (int i = 0; i < sendFile.size(); i++) {
                    arrayFiles[i] = sendFile.get(i);
                    if (arrayFiles[i].exists()) {
                        LogSer.e("arrFILES PATH = " + arrayFiles[i].getAbsolutePath());
                    }
                }
                uploadQuestion(new PsyUploadQuestionView(sTitle, sDetailed_information, sTime, arrayFiles));
            }
        });
        // The grid starts with an empty list; message 3 in handler later swaps in sendFile as the
        // adapter's data.
        gv_adapter = new PsyMainGridAdapter(this, new ArrayList<File>());
        MyGridView imgchoosed_gv = (MyGridView) findViewById(R.id.imgchoosed_gv);
        imgchoosed_gv.setAdapter(gv_adapter);
    }

    /**
     * Posts the question as a multipart request. The progress overlay is shown when the handler
     * starts and removed when it finishes, and the form and pictures are cleared afterwards.
     */
    protected void uploadQuestion(
            final PsyUploadQuestionView psyUploadQuestionView) {
        CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
            @Override
            public void handerStart(Message msg) {
                CustomProgress.show(AskForQuestionActivity.this,
                        "正在上传...", false, null);
            }

            @Override
            public void handerOk(Message msg) {
                super.handerOk(msg);
                // An empty or unparsable body is treated as a load error; otherwise the server's own
                // message is shown whatever the status.
                if (ToolUtil.isEmpty(msg.obj.toString())) {
                    TipUtil.showTip(
                            getApplicationContext(), R.string.data_load_error);
                    return;
                }
                UploadMessage uploadMessage;
                try {
                    uploadMessage = new Gson().fromJson(msg.obj.toString(), UploadMessage.class);
                } catch (JsonSyntaxException e) {
                    TipUtil.showTip(getApplicationContext(), R.string.data_load_error);
                    return;
                }
                // Any parsed reply has its message shown whatever its status; status itself is not
                // read here.
                TipUtil.showTip(getApplicationContext(),
                        uploadMessage.message);

            }

            @Override
            public void handerFinish(Message msg) {
                CustomProgress.disDia();
                // Clears the picture selection and the grid once the request ends, so the next
                // question must pick its pictures again.
                resetData();
            }
        };
        String toUri = PsyToolUtil.getQuestionAndAnwser();
        RequestParams params = new RequestParams();
        // Command 1002 on the shared question-and-answer endpoint creates a question.
        params.put("cmd", 1002);
        params.put("user_id", PsyToolUtil.getLoginUserId(getApplicationContext()));
        params.put("title", psyUploadQuestionView.title);
        params.put("details", psyUploadQuestionView.detailed_information);
        try {
            // If a file cannot be opened, the exception is only printed and the request is still
            // sent.
            params.put("pics[]", psyUploadQuestionView.files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncGotUtil.postAsyncStr(toUri, params, new CommonHandler(this, iHanderlOK));
    }

    /**
     * Empties the static Bimp.drr selection shared with the picker, drops sendFile, and gives the
     * grid a fresh empty list so it shows no pictures.
     */
    private void resetData() {
        // 清空图片缓存
        Bimp.drr.clear();
        sendFile = null;
        gv_adapter.mDatas = new ArrayList<File>();
        gv_adapter.notifyDataSetChanged();

    }

    // 1: 开始压缩, 2: 压缩进度, 3: 压缩完成
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arrive in the order 1, then 2 once per picture, then 3. For example, with 3
            // pictures the dialog first reads "压缩图片：/3", then "压缩图片：1/3" and so on as each
            // progress value arrives.
            switch (msg.what) {
                case 1:
                    dialog = new ProgressDialog(AskForQuestionActivity.this);
                    dialog.setMessage("压缩图片：/" + msg.arg1);
                    picMaxCount = msg.arg1;
                    dialog.show();
                    break;
                case 2:
                    dialog.setMessage("压缩图片：" + msg.arg1 + "/" + picMaxCount);
                    break;
                case 3:
                    // The grid is refreshed only when the dialog from message 1 is still showing;
                    // sendFile is read here, and is assigned before message 3 is sent.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                        if (sendFile != null && sendFile.size() > 0) {
                            // The adapter now holds the same list object as sendFile, so resetData
                            // replaces the adapter's list rather than clearing this one.
                            gv_adapter.mDatas = sendFile;
                            gv_adapter.notifyDataSetChanged();
                            for (File file : sendFile) {
                                LogSer.e(file.getAbsolutePath() + "," + file.length());
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Clears the static Bimp.drr here, so a selection does not carry over to a later visit.
        resetData();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100 is handled, and the selection is read from Bimp.drr rather than
        // from the returned Intent.
        switch (resultCode) {
            case 100:
                LogSer.e("Bimp.drr = " + Bimp.drr.toString());
                // 当前选择的图片集合
                if (Bimp.drr != null && Bimp.drr.size() != 0) {
                    // Compression runs off the main thread on a copy of the paths, as resetData may
                    // clear Bimp.drr meanwhile; callbacks come from that thread and go through
                    // handler.
                    final List<String> paths = new ArrayList<String>(Bimp.drr);
                    Runnable r = new Runnable() {
                        // Counts getPro callbacks, only for the log line.
                        private int count;

                        public void run() {
                            // 压缩后的文件路径list 主要给上传图片用的
                            sendFile = CompressPostPICFileUtil.getMulCompressFile(paths,
                                    new CompressPostPICFileUtil.CallBack() {
                                        @Override
                                        public void total(int tol) {
                                            // 总共需要压缩图片的个数
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.arg1 = tol;
                                            handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void getPro(int progress) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 2;
                                            msg.arg1 = progress;
                                            handler.sendMessage(msg);

                                            // Counted on the worker thread; it is only read by the
                                            // log call.
                                            count++;
                                            LogSer.e("执行第" + count + "次");
                                        }

                                        @Override
                                        public void comFinish() {
                                            LogSer.e("执行finish");
                                        }
                                    });
                            // 压缩完成: sent once sendFile holds the list (comFinish comes before it is returned)
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    };
                    // Each result starts a new thread; a second selection made before the first
                    // finishes would run a second compression that also assigns sendFile.
                    new Thread(r).start();

                }
                break;
        }
    }

    /**
     * Gson target for the upload reply. message is shown to the user; status is parsed but not
     * read.
     */
    class UploadMessage {
        /**
         * message : 您发表的评论已经通过审核
         * status : 0
         */
        public String message;
        public int status;
    }
}
