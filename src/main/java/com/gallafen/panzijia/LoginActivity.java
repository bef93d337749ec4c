/*
 * Logs in with account and password against the person center endpoint, then loads the user's
 * profile before closing. onClick posts the credentials with loginHandler; status 1 stores id,
 * token and login flag and starts a second request, cmd 1003, handled by pcHandler. pcHandler
 * stores the avatar address under "imgPath" in the "login" preferences and, when that request
 * finishes, broadcasts login success and closes the page. The account and password fields keep the
 * last submitted values so the success branch can save them.
 */
package com.gallafen.panzijia;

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
import com.gallafen.panzijia.activity.YMFoundationActivity;
import com.gallafen.panzijia.util.AEffectUtil;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.BrocastAction;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.PersonCenterDetail;

/**
 * 登录：在个人中心接口上用帐号和密码登录，登录信息经 ToolUtil 保存，再取个人信息（头像），并广播登录成功
 */
public class LoginActivity extends YMFoundationActivity implements View.OnClickListener {

	private EditText account_et;
	private EditText password_et;
	private Button login_bt;
	private Context context;
	private String account;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// Any failure reading or applying the title colour is ignored and the layout's own colour
		// stays.
		try {
			findViewById(R.id.titlebar).setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
		account_et = (EditText) findViewById(R.id.account_et);
		password_et = (EditText) findViewById(R.id.password_et);
		login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(this);
	}

	/**
	 * Receives the login request's events: START shows the progress dialog, FINISH hides it,
	 * FAILURE shows a load tip and OK parses the reply.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_FAILURE:
				TipUtil.showTip(getApplicationContext(), R.string.data_load_failed);
				break;
			case Constants.HANDRESUTL_OK:
				if (ToolUtil.isEmpty(msg.obj.toString())) {
					TipUtil.showTip(getApplicationContext(), R.string.server_data_error);
					break;
				}
				LoginMessage loginMessage = new Gson().fromJson(msg.obj.toString(), LoginMessage.class);
				if (loginMessage == null) {
					TipUtil.showTip(getApplicationContext(), R.string.data_load_error);
					break;
				}
				// The server message is shown for every parsed reply, whether or not the login
				// succeeded.
				Toast toast = Toast.makeText(getApplicationContext(), loginMessage.message + "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Only status 1 counts as success; any other status leaves the login state
				// untouched after the message.
				if (loginMessage.status == 1) {
					// Saves the account and password captured in onClick, not the fields' current
					// text.
					ToolUtil.setLoginMessage(context, account, password, loginMessage.id, "");
					ToolUtil.setLoginUserToken(context, loginMessage.token);
					ToolUtil.setLoginStatu(context, true);
					// 得到个人信息
					RequestParams params = new RequestParams();
					params.put("id", loginMessage.id);
					params.put("cmd", 1003);
					AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, pcHandler);
				}
				break;
			case Constants.HANDRESUTL_START:
				CustomProgress.show(LoginActivity.this, "登录中...", false, null);
				break;
			case Constants.HANDRESUTL_FINISH:
				CustomProgress.disDia();
				break;
			}
		}
	};

	/** 个人信息：保存头像地址，广播头像变化与登录成功，关闭页面 */
	private Handler pcHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				// A null profile leaves imgPath unchanged and sends no face-change broadcast.
				PersonCenterDetail personCenterDetail = new Gson().fromJson(msg.obj.toString(), PersonCenterDetail.class);
				if (personCenterDetail != null) {
					SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
					sp.edit().putString("imgPath", personCenterDetail.icon).commit();
					sendBroadcast(new Intent(BrocastAction.ACTION_USER_FACE_CHANGE));
				}
				break;
			case Constants.HANDRESUTL_FINISH:
				// 个人信息取得与否都已登录
				sendBroadcast(new Intent(BrocastAction.ACTION_LOGINSUCCESS));
				// The page closes only here, after the profile request ends, and the login success
				// broadcast is sent just before.
				finish();
				AEffectUtil.OUT_ANIM(LoginActivity.this);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		account = account_et.getText().toString();
		password = password_et.getText().toString();
		// Both fields must be non-empty; otherwise only a toast is shown and nothing is sent.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			RequestParams params = new RequestParams();
			params.put("user_name", account);
			params.put("password", password);
			params.put("app_id", PanguDataUtil.getInstance().getAppId(getApplicationContext()));
			AsyncGotUtil.postAsyncStr(ToolUtil.getPersonCenterUri(getApplicationContext()), params, loginHandler);
		} else {
			Toast.makeText(this, "请完成信息输入", Toast.LENGTH_SHORT).show();
		}
	}
}
