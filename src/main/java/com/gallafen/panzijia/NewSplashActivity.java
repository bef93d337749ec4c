/*
 * Splash screen that prepares both the left-menu JSON and the home page JSON before opening
 * NewMainActivity. onCreate picks one of two starting paths: a first-run download into
 * update_15.json, or an update check that writes update_15.tmp and renames it to update_15.json.
 * On success both paths continue to downHomepageBean, which reads the stored left menu to build
 * the home page URL and saves the reply as homepageben.json. Network callbacks report back to
 * firstHandler and updateHandler by message code, and the handlers chain the next step or call
 * goMain. Failures on the first-run path only change the status text, and no retry control is set
 * up.
 */
package com.gallafen.panzijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gallafen.panzijia.util.Config;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;

import org.apache.http.Header;

/**
 * @说明： 初始化左侧栏和首页数据的界面
 **/

public class NewSplashActivity extends Activity{

	private Context context;

	private TextView datagetmes_tv;

	/**
	 * Codes 100 to 400 go to firstHandler and 500/600 to updateHandler; each handler ignores the
	 * other's codes.
	 */
	private final int LEFTMENU_JSON_SUCCESS = 100;
	private final int LEFTMENU_JSON_FAILED = 200;
	private final int HOMEPAGE_JSON_SUCCESS = 300;
	private final int HOMEPAGE_JSON_FAILED = 400;

	private final int UPDATETMP_SUCCESS = 500;
	private final int UPDATETMP_FAILED = 600;
	
	/**
	 * Drives the first-run sequence: a stored left menu triggers the home page download, and only
	 * a stored home page leads to goMain. Both failure cases just change the status text and leave
	 * the activity open.
	 */
	private Handler firstHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LEFTMENU_JSON_SUCCESS:
				Log.e("MyLog", "LEFTMENU_JSON_SUCCESS");
				//初始化数据，完成后跳转
				downHomepageBean();
				break;
			case LEFTMENU_JSON_FAILED:
				Log.e("MyLog", "LEFTMENU_JSON_FAILED");
				datagetmes_tv.setText("初始化数据加载出错！请重试");
				break;
			case HOMEPAGE_JSON_SUCCESS:
				Log.e("MyLog", "HOMEPAGE_JSON_SUCCESS");
				//初始化包括左侧菜单与首页数据，如果两步都完成，则跳转
				goMain();

				break;
			case HOMEPAGE_JSON_FAILED:
				Log.e("MyLog", "HOMEPAGE_JSON_FAILED");
				datagetmes_tv.setText("初始化首页数据加载出错！请重试");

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
				// Only after a successful rename is the home page downloaded from the new menu; if
				// the rename fails, a toast is shown and the screen still proceeds with whatever
				// data was stored before.
				boolean renameStatue = ToolUtil.renameFile("update_15.tmp", "update_15.json",getApplicationContext());
				if (renameStatue) {
					//tmp文件重命名为update_15.json成功，继续下载首页数据，失败则提示
					Log.e("MyLog", "UPDATETMP_SUCCESS");
					 //获取主页json后跳转
					Log.e("MyLog", "TMP");
					downHomepageBean();
				} else {
					Toast.makeText(getApplicationContext(), "文件重命名失败,请重试", Toast.LENGTH_SHORT).show();
					goMain(); //继续用旧版的json进行初始化
				}
				break;

			case UPDATETMP_FAILED:
				Log.e("MyLog", "UPDATETMP_FAILED");
				//继续用旧版的json进行初始化
				goMain(); //同时跳转
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts NewMainActivity at once and finishes this activity 500 ms later, so the splash stays
	 * underneath briefly while the new screen opens.
	 */
	public void goMain(){
		System.out.println("gomain");
		Intent intent = new Intent(NewSplashActivity.this, NewMainActivity.class);
		startActivity(intent);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	}
	
	
	/**
	 * 下载首页数据，用于显示
	 */
	public void downHomepageBean(){
		// Re-reads the left menu from storage, so it sees the file just written or renamed; if it
		// cannot be read, the first-run failure text is shown, even when reached from the update
		// path.
		LeftMenuData lmd = PanguDataUtil.getInstance().getLeftMenuData(this);
		if(lmd == null){
			firstHandler.sendEmptyMessage(LEFTMENU_JSON_FAILED);
		}else{
			// Requires data to hold at least one entry; the URL is the first entry's port plus the
			// app_id query, so a port P and app_id 7 give P?app_id=7.
			String toUri = lmd.data.get(0).port + "?app_id=" + lmd.app_id;

			AsyncHttpClient client = new AsyncHttpClient();

			AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					System.out.println("--- homepagebean onSuccess---");
					try {
						String str = new String(binaryData, "UTF-8");
						System.out.println("str homepagebean= " + str);
						if (str != null) {
							// The body is stored as homepageben.json unchanged, and success
							// depends only on the write, not on parsing.
							boolean writeStatu = PanguDataUtil.getInstance().writeToLocalFile(str,"homepageben.json",NewSplashActivity.this);
							if (writeStatu) {
								firstHandler.sendEmptyMessage(HOMEPAGE_JSON_SUCCESS);

							} else {
								firstHandler.sendEmptyMessage(HOMEPAGE_JSON_FAILED);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						firstHandler.sendEmptyMessage(HOMEPAGE_JSON_FAILED);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					System.out.println("---onFailure---");
					// A network failure is reported like a write failure and leaves the status
					// text asking for a retry.
					firstHandler.sendEmptyMessage(HOMEPAGE_JSON_FAILED);
				}
			};

			client.post(toUri, responseHandler);
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsplash);
		System.out.println("-----------!!!!!!!!!!------------");
		context = this;

		datagetmes_tv = (TextView) findViewById(R.id.datagetmes_tv);

		// On a first run, or with an unreadable stored menu, there is no usable data, so the full
		// download must succeed; otherwise an update check runs, and if it fails the stored data
		// is kept.
		if(ToolUtil.isFirstRun(this)||PanguDataUtil.getInstance().getLeftMenuData(this)==null){
			downFile_UPDATE_1_JSON(Config.getLeftMenuJson());
		}else{
			updateTMPFile();
		}

	}

	public void updateTMPFile(){
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				System.out.println("--- UPDATE_1_JSON_TMP  onSuccess---");
				try {
					String str = new String(binaryData, "UTF-8");
					System.out.println("str update_tmp= " + str);
					if (str != null) {
						boolean writeStatu = PanguDataUtil.getInstance().writeToLocalFile(str, "update_15.tmp",NewSplashActivity.this);
						if (writeStatu) {
							PanguDataUtil.getInstance().getLeftMenuData(NewSplashActivity.this);
							// The tmp file is parsed back as LeftMenuData; a null result means the
							// reply is not a usable menu, so UPDATETMP_FAILED is sent and no
							// rename happens.
							LeftMenuData lmdTemp = (LeftMenuData) PanguDataUtil.getInstance().getJsonObject("update_15.tmp",
									LeftMenuData.class,getApplicationContext());
							if (lmdTemp == null) {
								Log.e("MyLog", "更新tmp文本出错");
								updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
							} else {
								updateHandler.sendEmptyMessage(UPDATETMP_SUCCESS);
							}
						} else {
							Log.e("MyLog", "更新tmp文本写入出错");
							updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
						}

					}
				} catch (Exception e) {
					// Decoding, writing or parsing errors count as a failed update, which goes
					// straight to goMain with the old data.
					e.printStackTrace();
					updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				System.out.println("---onFailure---");
				updateHandler.sendEmptyMessage(UPDATETMP_FAILED);
			}
		};

		client.post(Config.getLeftMenuJson(), responseHandler);
	}
	/**
	 * 下载leftmenu对象，（主要是含有端口号，json和更新文件）
	 * 下载时只存在一个文本，即update_15.json文本
	 */
	public void downFile_UPDATE_1_JSON(String toUri) {

		AsyncHttpClient client = new AsyncHttpClient();

		/**
		 * 预存储的时候，只存一个文本，即可
		 */
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				System.out.println("---downFile_UPDATE_1_JSON onSuccess---");
				try {
					String str = new String(binaryData, "UTF-8");
					System.out.println("str leftmenu= " + str);
					if (str != null) {
						// On the first-run path the body goes directly into update_15.json without
						// a parse check; the getLeftMenuData call in downHomepageBean is what
						// later finds an unreadable file.
						boolean writeStatu = PanguDataUtil.getInstance().writeToLocalFile(str,"update_15.json",
								NewSplashActivity.this);
						if (writeStatu) {
							firstHandler.sendEmptyMessage(LEFTMENU_JSON_SUCCESS);
						} else {
							Log.e("MyLog", "初始化数据写入出错");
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
				firstHandler.sendEmptyMessage(LEFTMENU_JSON_FAILED);
			}
		};

		client.post(toUri, responseHandler);
	}

}
