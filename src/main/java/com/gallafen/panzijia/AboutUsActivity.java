package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends Activity {
	private TextView commpanyName_tv, intro_tv, info_tv, phone_tv;
	private Button contactUs_bt;
	/**
	 * 标题栏
	 */
	private TextView title_tv, back_tv, type_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_aboutus);
		initTitleBar();
		initView();
		// initData must run after initView because it writes into the view fields that initView
		// looks up. In the reverse order those fields would still be null.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
			super.onBackPressed();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void initData() {
		LeftMenuData leftMenuData = PanguDataUtil.getInstance().getLeftMenuData(this);
		// Concatenating with an empty string turns a null company_name into the visible text
		// "null" instead of passing null to setText.
		commpanyName_tv.setText(leftMenuData.company_name + "");
		info_tv.setText(leftMenuData.info);
		phone_tv.setText("电话:" + leftMenuData.phone);
		intro_tv.setText(leftMenuData.copyright);
		contactUs_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// TextUtils.isEmpty treats null and "" alike, so a missing phone shows a toast
				// instead of starting a call to a bare "tel:" URI.
				if (TextUtils.isEmpty(leftMenuData.phone)) {
					Toast.makeText(getApplicationContext(), "没有预留电话", Toast.LENGTH_SHORT).show();
				} else {
					// ACTION_CALL places the call without the dialer confirming, which Android
					// allows only when the app holds the CALL_PHONE permission.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + leftMenuData.phone));
					// 启动
					 startActivity(phoneIntent);
				}
			}
		});

	}

	private void initView() {
		commpanyName_tv = (TextView) findViewById(R.id.commpanyName_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		intro_tv = (TextView) findViewById(R.id.intro_tv);
		info_tv = (TextView) findViewById(R.id.info_tv);
		contactUs_bt = (Button) findViewById(R.id.contactUs_bt);
	}

	private void initTitleBar() {
		title_tv = (TextView) findViewById(R.id.title);
		back_tv = (TextView) findViewById(R.id.back_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		// If the launcher sent no "title" extra, this is null, and the concatenation below then
		// displays the text "null".
		String title = getIntent().getStringExtra("title");

		// 从intent接收要显示的标题
		title_tv.setText(title + ""); // 根据选择字段显示相应模块名称在标题栏
		back_tv.setVisibility(View.GONE);
		type_tv.setVisibility(View.GONE);
		RelativeLayout rl = ((RelativeLayout) this.findViewById(R.id.titlebar)); // 标题栏布局
		// Any exception from the colour lookup is swallowed, leaving the layout's own background
		// colour in place.
		try {
			rl.setBackgroundColor(ToolUtil.getTitleBackColor(this));
		} catch (Exception e) {

		}
		findViewById(R.id.backRl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same fade as onBackPressed so both ways of leaving look alike.
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

	}
}
