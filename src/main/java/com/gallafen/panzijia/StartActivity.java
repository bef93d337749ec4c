/*
 * Starts the data download service, mirrors each progress broadcast into the text view, and
 * switches to the main screen at exactly 100.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 后台下载的启动页：注册 DataDownloadStateReceiver，由 DataDownloadIntentService 下载菜单和首页，
 * 进度广播到 100 时进入主界面
 */
public class StartActivity extends Activity {
	private TextView datagetmes_tv;
	private DataDownloadStateReceiver receiver = new DataDownloadStateReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsplash);
		datagetmes_tv = (TextView) findViewById(R.id.datagetmes_tv);
		IntentFilter filter = new IntentFilter("com.gallafen.intent.action.RECEIVE_MESSAGE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the service starts so early progress broadcasts are not missed;
		// onDestroy unregisters it.
		registerReceiver(receiver, filter);
		DataDownloadIntentService.startActionData(this);
	}

	public void reloadData(Intent intent) {
		int progress = intent.getIntExtra(DataDownloadIntentService.DOWNLOAD_COMPLETE, 0);
		datagetmes_tv.setText("正在初始化数据..." + progress + "%");
		// Only exactly 100 advances; a missing extra reads as 0 and just shows 0%.
		if (progress == 100) {
			startActivity(new Intent(this, NewMainActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
