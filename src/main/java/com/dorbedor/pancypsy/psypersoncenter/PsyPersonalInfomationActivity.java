/*
 * Lets the logged-in user view and edit their phone, address and self-introduction. initData posts
 * command 1003 with the user id, and pcHandler fills the three fields from the PersonCenterDetail
 * in the reply. The commit button sends command 1004 with the three current values, but only when
 * none is empty. The save counts as successful only when the reply message is exactly "修改成功"; then
 * that text is shown and the screen closes, and any other reply leaves the screen open with no
 * message.
 */
package com.dorbedor.pancypsy.psypersoncenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonHandler;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.PersonCenterDetail;

public class PsyPersonalInfomationActivity extends PsyTitlebarActivity {
    /** 手机 */
    private EditText phone_et;
    /** 地址 */
    private EditText address_et;
    /** 留言 */
    private EditText stayMessage_et;
    /** 提交按钮 */
    private Button commit_bt;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psy_pesonal_information);
        super.setInTitleBar();
        initView();
        initData();
    }

    private void initData() {
        // 请求数据并装载显示在页面上
        RequestParams params = new RequestParams();
        // The user is identified under the key "id" here, not "user_id".
        params.put("id", PsyToolUtil.getLoginUserId(getApplicationContext()));
        params.put("cmd", 1003);
        AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, pcHandler );
    }

    private void initView() {
        mContext = getApplicationContext();
        phone_et = (EditText) findViewById(R.id.phone_et);
        address_et = (EditText) findViewById(R.id.address_et);
        stayMessage_et = (EditText) findViewById(R.id.stayMessage_et);
        commit_bt = (Button) findViewById(R.id.commit_bt);
        getTitlebarTitleTv().setText("个人资料");
        commit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	String phone = getEtText(phone_et);
            	String address = getEtText(address_et);
            	String stayMessage = getEtText(stayMessage_et);
            	// All three fields must be non-empty, as judged by ToolUtil.isEmpty; for example,
            	// a filled phone with a blank address shows a tip and sends nothing.
            	if (!ToolUtil.isEmpty(phone) && !ToolUtil.isEmpty(address) && !ToolUtil.isEmpty(stayMessage)) {
            		String uriPort = PsyToolUtil.getPsyRegisterUri();
            		RequestParams params = new RequestParams();
            		params.put("cmd", 1004);
            		params.put("id", PsyToolUtil.getLoginUserId(getApplicationContext()));
            		params.put("phone", phone);
            		params.put("address", address);
            		// The message field is sent as "intro", the same field that pcHandler loads
            		// into it.
            		params.put("intro", stayMessage);
            		LogSer.e("user_id = " + PsyToolUtil.getLoginUserId(getApplicationContext()));
					CommonHandler.IHanderlOK iHanderlOK = new CommonHandler.SimpleIHandlerOk() {
						@Override
						public void handerOk(Message msg) {
							super.handerOk(msg);
							if (ToolUtil.isEmpty(msg.obj.toString())) {
								TipUtil.showTip(getApplicationContext(), R.string.no_more_data);
							} else {
								LoginMessage lm = new Gson().fromJson(msg.obj.toString(), LoginMessage.class);
								// Only this exact success text closes the screen; any other
								// message is silently ignored.
								if(lm != null && "修改成功".equals(lm.message)) {
									TipUtil.showTip(getApplicationContext(), lm.message);
									finish();
								}
							}
						}

						@Override
						public void handerFinish(Message msg) {
							// No extra cleanup is needed when the save request ends.
							super.handerFinish(msg);
						}
					};
					AsyncGotUtil.postAsyncStr(uriPort, params, new CommonHandler(PsyPersonalInfomationActivity.this, iHanderlOK));
				} else {
					TipUtil.showTip(getApplicationContext(), R.string.please_dont_data_empty);
				}
            }
        });
    }
    
    /**
     * Returns the raw field text without trimming.
     */
    public String getEtText(EditText et){
    	return et.getText().toString();
    }

    /**
     * Only the success message is handled; start, failure and finish messages fall through without
     * action.
     */
    private Handler pcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.HANDRESUTL_OK:
                // A missing or empty reply shows a "no user info" tip and leaves the fields blank.
                if (msg.obj != null && !ToolUtil.isEmpty(msg.obj.toString())) {
                    Gson gson = new Gson();
                    PersonCenterDetail personCenterDetail = gson.fromJson(msg.obj.toString(), PersonCenterDetail.class);
                    // Concatenating with an empty string turns phone into text whatever its
                    // declared type.
                    phone_et.setText(personCenterDetail.phone + "");
                    address_et.setText(personCenterDetail.address);
                    stayMessage_et.setText(personCenterDetail.intro);
                    LogSer.e("个人中心信息获取成功");
                } else {
                    Toast.makeText(getApplicationContext(), "没有用户信息", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        };

    };
}
