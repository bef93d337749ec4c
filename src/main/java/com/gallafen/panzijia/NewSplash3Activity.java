/*
 * Shows a splash screen that makes sure the left-menu JSON is stored locally before opening
 * NewMainActivity. onCreate calls initDataOrUpdateData. On a first run, or when no stored data can
 * be read, that method downloads the JSON straight into update_15.json. Otherwise it fetches a
 * fresh copy into update_15.tmp while the old file stays usable. The network callbacks post result
 * codes to firstHandler or updateHandler, which either go to the main screen or show the
 * retry/exit panel tipLL; retry repeats the same decision, so a later attempt may take the other
 * path.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gallafen.panzijia.util.Config;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * @说明： 整合版初始化界面
 **/

public class NewSplash3Activity extends Activity{

	private Context context;

	private TextView datagetmes_tv;

	private LinearLayout tipLL;

	/**
	 * Message codes for the first-download path; only firstHandler acts on them.
	 */
	private final int LEFTMENU_JSON_SUCCESS = 100;
	private final int LEFTMENU_JSON_FAILED = 200;

	/**
	 * Message codes for the update path; only updateHandler acts on them, and any other code falls
	 * to default and is ignored.
	 */
	private final int UPDATETMP_SUCCESS = 500;
	private final int UPDATETMP_FAILED = 600;
	
	/**
	 * Handles the outcome of downFile_UPDATE_X_JSON: success goes to the main screen, while
	 * failure sets an error text, shows a toast and reveals the retry/exit panel.
	 */
	private Handler firstHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LEFTMENU_JSON_SUCCESS:
				LogSer.e("LEFTMENU_JSON_SUCCESS");
				goMain();
				break;
			case LEFTMENU_JSON_FAILED:
				LogSer.e("LEFTMENU_JSON_FAILED");
				datagetmes_tv.setText("初始化数据加载出错！请重试");
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败", Toast.LENGTH_SHORT).show();
				tipLL.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATETMP_SUCCESS:					
				//将tmp文件重命名为update_x.json，成功则跳转，失败则提示
				ToolUtil.showFileContentLog_d(NewSplash3Activity.this,  "原文件update_x.json : ", "update_15.json");
				// The tmp file was already parsed as LeftMenuData before this message was sent, so
				// the rename only swaps in a copy that parsed; if the rename fails the user gets a
				// toast and the retry panel instead of proceeding.
				boolean renameStatue = ToolUtil.renameFile("update_15.tmp", "update_15.json",getApplicationContext());
				if (renameStatue) {
					LogSer.e("UPDATETMP_SUCCESS---文件重命名成功");
					ToolUtil.showFileContentLog_d(NewSplash3Activity.this,  "更名后新文件update_x.json : ", "update_15.json");
					//同时跳转
					goMain();
				} else {
					Toast.makeText(getApplicationContext(), "文件重命名失败,请重试", Toast.LENGTH_SHORT).show();
					tipLL.setVisibility(View.VISIBLE);
				}
				break;

			// A failed update is not fatal here because the earlier stored JSON can still be used,
			// so the screen continues to the main activity.
			case UPDATETMP_FAILED:
				LogSer.e("UPDATETMP_FAILED");
				//继续用旧版的json进行初始化
				goMain();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Waits 500 ms before starting NewMainActivity, so the splash stays visible briefly; finish()
	 * removes the splash so Back from the main screen does not return here.
	 */
	public void goMain(){
		System.out.println("gomain");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(NewSplash3Activity.this, NewMainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 500);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsplash2);
		context = this;

		datagetmes_tv = (TextView) findViewById(R.id.datagetmes_tv);
		
		tipLL = (LinearLayout) findViewById(R.id.tipLL);
		setTipListener();

		//初始化数据或更新数据
		initDataOrUpdateData();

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
	
	/**
	 * 初始化数据或更新数据
	 */
	public void initDataOrUpdateData(){
		// A first run, or stored data that getLeftMenuData cannot return, forces the initial
		// download, whose failure stops at the retry panel; otherwise the existing data is enough
		// and only an update check runs, whose failure is tolerated.
		if(ToolUtil.isFirstRun(this)||PanguDataUtil.getInstance().getLeftMenuData(this)==null){
			//初始化数据
			downFile_UPDATE_X_JSON(Config.getLeftMenuJson());
		}else{
			//可以使用旧版的json，但是需要检查更新
			updateTMPFile();
		}
	}
	/**
	 * 设置重试与退出按钮的点击事件
	 */
	private void setTipListener() {
		Button retry_bt = (Button) findViewById(R.id.retry_bt);
		retry_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the panel and resets the status text before retrying, so a second failure
				// shows the panel again.
				tipLL.setVisibility(View.GONE);
				datagetmes_tv.setText("正在初始化数据...");
				initDataOrUpdateData();
			}
		});
		Button ntsay_bt = (Button) findViewById(R.id.ntsay_bt);
		ntsay_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * Posts to the same left-menu URL as the first-run path but writes to update_15.tmp and parses
	 * it back; only a reply that both writes and parses yields UPDATETMP_SUCCESS.
	 */
	public void updateTMPFile(){
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				LogSer.d("--- UPDATE_1_JSON_TMP  onSuccess---");
				try {
					String str = new String(binaryData, "UTF-8");
					if (str != null) {
						boolean writeStatu = PanguDataUtil.getInstance().writeToLocalFile(str, "update_15.tmp",NewSplash3Activity.this);
						if (writeStatu) {
							LeftMenuData lmdTemp = (LeftMenuData) PanguDataUtil.getInstance().getJsonObject("update_15.tmp",
									LeftMenuData.class,getApplicationContext());
							if (lmdTemp == null) {
								LogSer.e("更新tmp文本出错");
								updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
							} else {
								updateHandler.sendEmptyMessage(UPDATETMP_SUCCESS);
							}
						} else {
							LogSer.e("更新tmp文本写入出错");
							updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
						}

					}
				} catch (Exception e) {
					// Any decoding, write or parse exception is reported as an update failure,
					// which still leads to the main screen.
					e.printStackTrace();
					updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				System.out.println("---onFailure---");
				error.printStackTrace();
				updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
			}
		};

		client.post(Config.getLeftMenuJson(), responseHandler);
	}
	
	
	/**
	 * 下载leftmenu对象，（主要是含有端口号，json和更新文件）
	 * 下载时只存在一个文本，即update_x.json文本
	 */
	public void downFile_UPDATE_X_JSON(String toUri) {
		AsyncHttpClient client = new AsyncHttpClient();

		/**
		 * 预存储的时候，只存一个文本，即可
		 */
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				System.out.println("---downFile_UPDATE_1_JSON onSuccess---");
				try {
					// The whole body is decoded as UTF-8 and written directly as update_15.json,
					// with no parse check, unlike the update path.
					String str = new String(binaryData, "UTF-8");
					if (str != null) {
						boolean writeStatu = PanguDataUtil.getInstance().writeToLocalFile(str,"update_15.json",
								NewSplash3Activity.this);
						if (writeStatu) {
							firstHandler.sendEmptyMessage(LEFTMENU_JSON_SUCCESS);
						} else {
							LogSer.e("初始化数据写入出错");
							firstHandler.sendEmptyMessage(LEFTMENU_JSON_FAILED);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					firstHandler.sendEmptyMessage(LEFTMENU_JSON_FAILED);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				System.out.println("---onFailure---");
				error.printStackTrace();
				// Shows the network exception's message first; the handler then adds its own toast
				// and the retry panel.
				Toast.makeText(getApplicationContext(), error.getMessage(),
						Toast.LENGTH_SHORT).show();
				firstHandler.sendEmptyMessage(LEFTMENU_JSON_FAILED);
			}
		};

		client.post(toUri, responseHandler);
	}

}
