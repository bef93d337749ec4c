/*
 * Collects a merchant's settlement application and posts it to the URI passed in the intent.
 * onCreate sets up the title bar, binds the form fields and then attaches listeners. On submit,
 * uploadData checks that name, phone and message are filled, then posts all fields with cmd 1001
 * to uploadDataHandler. That handler shows and hides a progress dialog and toasts the server's
 * message or a failure notice. A call button dials the phone number from PanguDataUtil's left-menu
 * data.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 商家入住页面
 * 
 */
public class ShoperSettledActivity extends Activity {

	private TextView title_tv;
	private TextView back_tv;
	private TextView uploadData_tv;
	// 姓名
	private EditText name_et;
	// 电话
	private EditText phone_et;
	// 固定电话
	private EditText solidPhone_et;
	// 地址
	private EditText address_et;
	// qq
	private EditText qq_et;
	// 微信
	private EditText weixin_et;
	// 邮箱
	private EditText email_et;
	// 提醒方式
	private EditText reback_et;
	// 留言
	private EditText stayMessage_et;
	// 一键拨号
	private Button callphone_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoper_settled);
		initTitleBar();
		initView();
		setListener();
	}

	/**
	 * Each MobclickAgent resume is paired with the pause below so the analytics session matches
	 * the screen's visibility.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private void setListener() {
		uploadData_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadData();
			}
		});
		callphone_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number comes from the stored left-menu data; an empty one only shows a
				// toast.
				String phone = PanguDataUtil.getInstance().getLeftMenuData(ShoperSettledActivity.this).phone;
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(getApplicationContext(), "没有预留电话", Toast.LENGTH_SHORT).show();
					return;
				}
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
	}

	/**
	 * Field text is taken untrimmed, so a required field that holds only spaces still passes the
	 * emptiness check.
	 */
	protected void uploadData() {
		String name = getEtStr(name_et);
		String phone = getEtStr(phone_et);
		String solidPhone = getEtStr(solidPhone_et);
		String address = getEtStr(address_et);
		String qq = getEtStr(qq_et);
		String weixin = getEtStr(weixin_et);
		String email = getEtStr(email_et);
		String reback = getEtStr(reback_et);
		String stayMessage = getEtStr(stayMessage_et);

		// 姓名、电话、留言为必填
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
				|| TextUtils.isEmpty(stayMessage)) {
			Toast.makeText(getApplicationContext(), "星号字段为必填项，请填写", Toast.LENGTH_SHORT).show();
			return;
		}
		// There is no fallback address here, unlike the product list screen.
		String toUri = getIntent().getStringExtra("uriPort");
		RequestParams params = new RequestParams();
		params.put("cmd", 1001);
		params.put("name", name);
		params.put("phone", phone);
		params.put("telephone", solidPhone);
		params.put("address", address);
		// The server keys differ from the field names: QQ, wecat for WeChat, and warn for the
		// reminder method.
		params.put("QQ", qq);
		params.put("wecat", weixin);
		params.put("email", email);
		params.put("warn", reback);
		params.put("message", stayMessage);
		AsyncGotUtil.postAsyncStr(toUri, params, uploadDataHandler);
	}

	public String getEtStr(EditText editText) {
		return editText.getText().toString();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		title_tv = (TextView) findViewById(R.id.title);
		back_tv = (TextView) findViewById(R.id.back_tv);
		// The title bar's type_tv is reused as the submit button.
		uploadData_tv = (TextView) findViewById(R.id.type_tv);
		// Appending "" makes a missing title extra display as the text null.
		title_tv.setText(getIntent().getStringExtra("title") + "");
		// back_tv is hidden; the surrounding backRl still closes the screen.
		back_tv.setVisibility(View.GONE);
		uploadData_tv.setText("提交");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.titlebar);
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {
		}
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShoperSettledActivity.this.finish();
				ShoperSettledActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private void initView() {
		name_et = (EditText) findViewById(R.id.name_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		solidPhone_et = (EditText) findViewById(R.id.solidPhone_et);
		address_et = (EditText) findViewById(R.id.address_et);
		qq_et = (EditText) findViewById(R.id.qq_et);
		weixin_et = (EditText) findViewById(R.id.weixin_et);
		email_et = (EditText) findViewById(R.id.email_et);
		reback_et = (EditText) findViewById(R.id.reback_et);
		stayMessage_et = (EditText) findViewById(R.id.stayMessage_et);
		callphone_bt = (Button) findViewById(R.id.callphone_bt);
	}

	private Handler uploadDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_START:
				// 显示进度条
				CustomProgress.show(ShoperSettledActivity.this, "正在提交数据", true,
						null);
				break;
			case Constants.HANDRESUTL_FAILURE:
				// 提示失败
				Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_FINISH:
				// 隐藏进度条
				CustomProgress.disDia();
				break;
			case Constants.HANDRESUTL_OK:
				// 提示成功
				if (TextUtils.isEmpty(msg.obj.toString())) {
					Toast.makeText(getApplicationContext(), "服务器回调数据为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				Gson gson = new Gson();
				UploadBackMessage uploadBackMessage;
				try {
					uploadBackMessage = gson.fromJson(
							msg.obj.toString(), UploadBackMessage.class);
				} catch (JsonSyntaxException e) {
					// An error page or plain text instead of JSON: the submit failed
					Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
					break;
				}
				// The server's own message is shown; a missing message field displays as null.
				if (uploadBackMessage != null) {
					Toast.makeText(
							getApplicationContext(),
							uploadBackMessage.message + "",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "服务器回调数据为空", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}

		}
	};

	/**
	 * Gson target for the submit response: only message is read, and other JSON keys are ignored.
	 */
	class UploadBackMessage {
		public String message;
	}
}
