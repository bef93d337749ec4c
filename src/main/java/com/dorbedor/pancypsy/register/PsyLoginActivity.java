/*
 * Login screen that chains two asynchronous requests. The login button posts the user name,
 * password and app id, and loginHandler receives the start, ok, failure and finish states. On
 * status 1, loginHandler saves the account, marks the user as logged in and posts a profile
 * request whose reply goes to pcHandler. pcHandler stores the avatar path and login type, sends
 * broadcasts and closes the screen. The register button swaps this screen for PsyRegisterActivity.
 */
package com.dorbedor.pancypsy.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.PersonCenterDetail;

public class PsyLoginActivity extends YMFoundationActivity implements View.OnClickListener {

	private EditText account_et;
	private EditText password_et;
	private Button login_bt;
	private Button register_bt;
	private Context context;
	/**
	 * Captured on each login click and read later by loginHandler when it saves the account, so
	 * they hold the values from the latest click.
	 */
	private String account;
	private String password;
	/**
	 * Created in initView, so a click can only post to it after onCreate has run initView.
	 */
	private Handler loginHandler;

	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psylogin);
		// Every time the screen is created the stored status is set to logged out. It becomes true
		// again only through a status-1 reply.
		PsyToolUtil.setLoginStatu(this, false);
		initView();
		// Must come after initView, which assigns the buttons that it dereferences.
		setListener();

	}

	private void setListener() {
		login_bt.setOnClickListener(this);
		register_bt.setOnClickListener(this);
	}

	private void initView() {
		context = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the fade applies to this screen's exit.
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		findViewById(R.id.titlebar).setBackgroundResource(
				R.color.psy_title_color);
		account_et = (EditText) findViewById(R.id.account_et);
		password_et = (EditText) findViewById(R.id.password_et);
		login_bt = (Button) findViewById(R.id.login_bt);
		register_bt = (Button) findViewById(R.id.register_bt);
		// Built in onCreate with no Looper argument, so it uses the main looper and its messages
		// are handled on the UI thread.
		loginHandler = new Handler(){
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	switch(msg.what){
            	case Constants.HANDRESUTL_FAILURE:
            		TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
            		break;
            	case Constants.HANDRESUTL_OK:
            		// A body that ToolUtil.isEmpty flags gets the server-data-error tip and is not
            		// parsed.
            		if(ToolUtil.isEmpty(msg.obj.toString())){
            			TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
            			break;
            		}
            		// Gson returns null for a JSON null body, which the check below turns into the
            		// load-error tip.
            		LoginMessage loginMessage = new Gson().fromJson(msg.obj.toString(), LoginMessage.class);
            		if(loginMessage == null){
            			TipUtil.showTip(getApplicationContext(), R.string.data_load_error);
            			break;
            		}
            		// Shown for every parsed reply, whatever its status. Appending "" turns a null
            		// message into the text null instead of throwing.
            		Toast toast = Toast.makeText(getApplicationContext(), loginMessage.message + "", Toast.LENGTH_SHORT);
            		toast.setGravity(Gravity.CENTER, 0, 0);
            		toast.show();
            		// status 1 means success: account and id are saved and logged-in is set
            		// before the profile request, because that request reads the user id from the
            		// saved values.
            		if (loginMessage.status == 1) {
            			PsyToolUtil.setLoginMessage(context, account,password, loginMessage.id,"");
            			PsyToolUtil.setLoginStatu(context, true);
            			// 得到个人信息
            			RequestParams params = new RequestParams();
            			params.put("id", PsyToolUtil.getLoginUserId(getApplicationContext()));
            			params.put("cmd", 1003);
            			// Only status 1 reaches this call. For other statuses the screen stays
            			// open for another try.
            			AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(),params, pcHandler);
            		}
            		break;
            	case Constants.HANDRESUTL_START:
            		 CustomProgress.show(PsyLoginActivity.this, "登录中...", false,
    						null);
            		break;
            	case Constants.HANDRESUTL_FINISH:
            		CustomProgress.disDia();
            		break;
            	}
            };
        };
	}

	/**
	 * Shows the server message after 500 ms, then saves the account and id after 1000 ms and, on
	 * status 1, broadcasts login success and closes.
	 */
	protected void showMessage(final LoginMessage loginMessage) {
		// A null reply shows a fixed retry toast and schedules nothing.
		if(loginMessage == null){
			Toast.makeText(this, "登录信息获取出错，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both delays count from this call, so the toast appears about 500 ms before the save and
		// close.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), loginMessage.message + "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
					
			}
		},500);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The account and id are saved whatever the status; only the broadcast and the finish
				// depend on success.
				PsyToolUtil.setLoginMessage(context, account,password, loginMessage.id,"");
				if (loginMessage.status == 1) {
					Intent intent = new Intent(PsyBrocastAction.ACTION_LOGINSUCCESS);
					sendBroadcast(intent);
					finish();
				}
			}
		}, 1000);
	}
	
	 /**
	  * Built as a field initializer, so it exists before loginHandler can post the profile request
	  * to it.
	  */
	 private Handler pcHandler = new Handler() {
	        public void handleMessage(Message msg) {

	            switch (msg.what) {
	                case Constants.HANDRESUTL_FAILURE:
	                    TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
	                    break;
	                case Constants.HANDRESUTL_OK:
	                    if (msg.obj != null && msg.obj.toString() != null) {
	                        PersonCenterDetail personCenterDetail = new Gson().fromJson(msg.obj.toString(), PersonCenterDetail.class);
	                        // An empty body or a JSON null gives no profile.
	                        if (personCenterDetail == null) {
	                            Toast.makeText(getApplicationContext(), "没有用户信息", Toast.LENGTH_SHORT).show();
	                            break;
	                        }
	                        // commit writes synchronously, so receivers of the broadcast below can
	                        // already read the new imgPath.
	                        SharedPreferences sharedPreferences = getSharedPreferences(PsyToolUtil.APPTAG+"login", Context.MODE_PRIVATE);
	                        sharedPreferences.edit().putString("imgPath", personCenterDetail.icon).commit();
	                        sendBroadcast(new Intent(PsyBrocastAction.ACTION_USER_FACE_CHANGE));
	                        // The same body is parsed a second time, here only to read the login
	                        // type.
	                        PsyUserLoginView psyUserLoginView = new Gson().fromJson(msg.obj.toString(), PsyUserLoginView.class);
	                		PsyToolUtil.setLoginType(getApplicationContext(), psyUserLoginView.type);
	                		finishThisActivity();
	                    } else {
	                        Toast.makeText(getApplicationContext(), "没有用户信息", Toast.LENGTH_SHORT).show();
	                    }
	                    break;
	                case Constants.HANDRESUTL_START:
	                    CustomProgress.show(PsyLoginActivity.this, "正在获取个人信息...", false,
	                            null);
	                    break;
	                case Constants.HANDRESUTL_FINISH:
	                    CustomProgress.disDia();
	                    break;
	            }
	        }

	    };

	   protected void finishThisActivity(){
   		// Sent through the application context before finish, then the exit animation runs.
   		getApplicationContext().sendBroadcast(new Intent(PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE));
	       finish();
	        AEffectUtil.OUT_ANIM(this);
	    }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			account = account_et.getText().toString();
			password = password_et.getText().toString();
			// TextUtils.isEmpty is true for null or zero length, so input made only of spaces
			// still passes.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				// 登录
				String toUri = PsyToolUtil.getPsyRegisterUri();
				RequestParams params = new RequestParams();
				params.put("user_name", account);
				params.put("password", password);
				// The app id comes from the PsyPanguDataUtil singleton and is sent with every
				// login.
				params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
				LogSer.e(account);
				AsyncGotUtil.postAsyncStr(toUri, params, loginHandler);
			} else {
				Toast.makeText(this, "请完成信息输入", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.register_bt:
			Intent intent = new Intent(this, PsyRegisterActivity.class);
			startActivity(intent);
			// This screen is finished, so leaving the register screen does not return here.
			finish();
			break;
		}
	}

}
