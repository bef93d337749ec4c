/*
 * Collects an account, password and confirmation, checks them, and posts a registration with
 * command 1001 to the same URI the login uses. The user type comes from the radio group: the
 * common-user button sends 1, the consulter button 2, and no selection stops with a tip.
 * registerHandler shows progress, parses the reply as a LoginMessage and treats only the exact
 * text "注册成功" as success. showMessage then shows the text in a dialog and, after success, opens
 * PsyLoginActivity and finishes this screen.
 */
package com.dorbedor.pancypsy.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.PsyTitlebarActivity;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CopyOfCustomProgress;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.view.LoginMessage;

/**
 * 注册
 * 
 */
public class PsyRegisterActivity extends PsyTitlebarActivity {
	
	private EditText account_et;
	private EditText password_et;
	private EditText surepassword_et;
	private Button register_bt;
	protected String account;
	protected String password;
	protected String surepassword;
	
	/**
	 * Created in initView, which onCreate calls before setListener, so it exists before any click
	 * can send a request.
	 */
	private Handler registerHandler;
	private RadioGroup radioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psy_register);
		initView();
		setListener();
	}

	private void setListener() {
		// Looked up here rather than in initView; it is only read when the register button is
		// clicked.
		radioGroup = (RadioGroup) findViewById(R.id.user_radiogroup) ;
		register_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				account = account_et.getText().toString() ;
				password = password_et.getText().toString() ;
				surepassword = surepassword_et.getText().toString() ;
				if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(surepassword)){
					Toast.makeText(getApplicationContext(), "请完成信息输入", Toast.LENGTH_SHORT).show();
				}else{
					// Compared exactly, so a difference in case or trailing spaces fails the
					// check.
					if(!password.equals(surepassword)){
						Toast.makeText(getApplicationContext(), "确认密码不正确", Toast.LENGTH_SHORT).show();
					}else{
						
						int type = 0 ;
						// With no button checked the id is -1, so the default branch shows a tip
						// and returns without a request.
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.commonUser_rb:
							type = 1 ;
							break;
						case R.id.consulter_rb:
							type = 2 ;
							break;
						default:
							TipUtil.showTip(getApplicationContext(), "参数错误");
							return ;
						}
						
						LogSer.e("type = "+type);
						RequestParams params = new RequestParams();
						params.put("cmd", 1001);
						params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
						params.put("password", password);
						params.put("user_name", account);
						params.put("type", type);
						LogSer.e("PsyToolUtil.getPsyRegisterUri() = "+PsyToolUtil.getPsyRegisterUri());
						AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params, registerHandler);
					}
				}
			}
		});
	}

	private void initView() {
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),PsyLoginActivity.class);
				startActivity(intent);
				// Finishing after starting the login screen keeps the register screen off the back
				// stack.
				finish();
			}
		});
		findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
		account_et = (EditText) findViewById(R.id.account_et);
		password_et = (EditText) findViewById(R.id.password_et);
		surepassword_et = (EditText) findViewById(R.id.surepassword_et);
		register_bt = (Button) findViewById(R.id.register_bt);
		
		registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constants.HANDRESUTL_FAILURE:
					TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
					break;
				case Constants.HANDRESUTL_OK:
					// A null body, a null parsed object or a null message each throws inside this
					// block and is caught below as a bad reply.
					try {
						String str = msg.obj.toString();
						LoginMessage register_meg = new Gson().fromJson(str, LoginMessage.class);
						String message = register_meg.message ;
						// Any reply text other than this exact string is shown as a toast and the
						// screen stays open.
						if(message.equals("注册成功")){
							showMessage(message+"!",true);
						}else{
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// false keeps the user on this screen after the dialog closes.
						showMessage("注册返回参数出错!",false);
					}
					break;
				case Constants.HANDRESUTL_START:
					CustomProgress.show(PsyRegisterActivity.this, "注册提交中...", false, null);
					break;
				case Constants.HANDRESUTL_FINISH:
					CustomProgress.disDia();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Both delays count from this call, so the dialog appears at 500 ms and closes at 1000 ms,
	 * leaving it visible about half a second.
	 */
	protected void showMessage(final String str, final boolean registerSuccess) {
		new Handler().postDelayed (new Runnable() { 
            public void run() { 
                CopyOfCustomProgress.show(PsyRegisterActivity.this, str, false, null);
            } 
		}, 500);
		new Handler().postDelayed (new Runnable() { 
            public void run() { 
                CopyOfCustomProgress.disDia();
                if(registerSuccess){
                	Intent lintent = new Intent(getApplicationContext(),PsyLoginActivity.class) ;
                	startActivity(lintent);
                	finish() ;
                }
            } 
		}, 1000);
	}
}
