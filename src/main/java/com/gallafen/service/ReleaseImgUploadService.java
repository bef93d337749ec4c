/*
 * While the service is running, a broadcast receiver turns the post held in
 * ReleaseFragment.uploadView into request parameters, adds the picture files, and posts them
 * asynchronously. uploadHandler then shows the outcome as a toast. The receiver is registered in
 * onCreate and removed in onDestroy, so a broadcast sent while the service is stopped is not
 * handled.
 */
package com.gallafen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.gallafen.panzijia.fragment.ReleaseFragment;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.ReleaseUploadView;
import com.gallafen.panzijia.view.SimpleMessage;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

/**
 * 后台发布：收到 android.pan.action.IMG_UPLOAD 广播后，把 ReleaseFragment.uploadView 连同图片上传到广播带来的 toUri
 */
public class ReleaseImgUploadService extends Service {

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the shared static post, so the sender must fill ReleaseFragment.uploadView
			// before broadcasting. Each field is sent under the parameter name shown, with tel
			// going out as phone.
			ReleaseUploadView uploadView = ReleaseFragment.uploadView;
			RequestParams params = new RequestParams();
			params.put("cmd", 1002);
			params.put("menu_id", uploadView.menu_id);
			params.put("app_id", uploadView.app_id);
			params.put("user_id", uploadView.user_id);
			params.put("sort_id", uploadView.sort_id);
			params.put("type", uploadView.type);
			params.put("title", uploadView.title);
			params.put("phone", uploadView.tel);
			params.put("info", uploadView.info);
			params.put("time", uploadView.time);
			params.put("category_id", uploadView.category_id);
			try {
				// Adding the files can throw FileNotFoundException. In that case the post is
				// dropped with a toast and no request is sent.
				params.put("pics[]", uploadView.files);
			} catch (FileNotFoundException e) {
				Toast.makeText(getApplicationContext(), "图片不存在，发布失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The target address comes from the broadcast's toUri extra, and the reply is
			// delivered as a message to uploadHandler.
			AsyncGotUtil.postAsyncStr(intent.getStringExtra("toUri"), params, uploadHandler);
		}
	};

	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDRESUTL_OK:
				// On success msg.obj holds the reply text. The server's own message is shown, or
				// 发布失败 when parsing gives null.
				SimpleMessage message = new Gson().fromJson(msg.obj.toString(), SimpleMessage.class);
				Toast.makeText(getApplicationContext(), message == null ? "发布失败" : message.message, Toast.LENGTH_SHORT).show();
				break;
			case Constants.HANDRESUTL_FAILURE:
				// A failure message means the request itself failed, so the toast points at the
				// network.
				Toast.makeText(getApplicationContext(), "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(uploadReceiver, new IntentFilter("android.pan.action.IMG_UPLOAD"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
