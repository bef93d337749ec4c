/*
 * Refreshes the app's cached JSON on an IntentService worker thread, where queued start requests
 * run one at a time. The left-menu JSON is first downloaded by GET into a temporary file. Once
 * Gson parses it into non-null LeftMenuData, it is renamed to update_15.json. Next, the port of
 * the first data entry plus the app_id is POSTed, and the reply is saved as homepageben.json.
 * Progress broadcasts of 10 and 100 surround that second download. The boolean write result is
 * stored under "writeState" in the "hpBeanWriteState" preferences for other code to check. All
 * files live in the app's private files directory, with paths built by getResouseURL.
 */
package com.gallafen.panzijia;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallafen.panzijia.util.Config;
import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.update.LeftMenuData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DataDownloadIntentService extends IntentService {
	/**
	 * This is the only action onHandleIntent acts on; intents with any other action are ignored.
	 */
	private static final String ACTION_DATA = "com.gallafen.pan.action.DATA";

	private static final String EXTRA_PARAM1 = "com.gallafen.pan.extra.PARAM_URL";
	private static final String EXTRA_PARAM2 = "com.gallafen.pan.extra.PARAM_FILENAME";

	/**
	 * Starts this service to download the data. If the service is already
	 * performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startActionData(Context context) {
		// The explicit component picks this service, and the action tells onHandleIntent which
		// work to do.
		Intent intent = new Intent(context, DataDownloadIntentService.class);
		intent.setAction(ACTION_DATA);
		context.startService(intent);
	}

	public DataDownloadIntentService() {
		super("DataDownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Calling equals on the constant keeps a null action from throwing.
			if (ACTION_DATA.equals(action)) {
				handleActionData();
			} 
		}
	}

	/**
	 * Downloads the menu data and the home page data in the background thread.
	 */
	private void handleActionData() {
		// The download lands in a temporary file and replaces update_15.json only after it parses
		// into non-null LeftMenuData. If the temporary file is missing, the parse step returns
		// null and the method stops here.
		String tmpUpdate1 = "update_15.tmp";
		getRemoteFile(Config.getLeftMenuJson(), tmpUpdate1, getApplicationContext());
		LeftMenuData lmdata;
		try {
			lmdata = (LeftMenuData) PanguDataUtil.getInstance().getJsonObject(tmpUpdate1,
					LeftMenuData.class, this.getApplicationContext());
			Log.e("MyLog", "loadIntentService--update_1_tmp can check");
			if (lmdata == null) {
				Toast.makeText(getApplicationContext(), "tmp更新文本出错,请重试", Toast.LENGTH_SHORT)
						.show();
				Log.e("MyLog", "更新文本出错");
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(getApplicationContext(), "tmp更新文本异常,请重试", Toast.LENGTH_SHORT)
					.show();
			Log.e("MyLog", "更新文本异常");
			return;
		}
		// renameFile deletes any existing update_15.json first, so the new file takes its name.
		renameFile(tmpUpdate1, "update_15.json", this.getApplicationContext());
		Log.e("MyLog", "loadIntentService--update_1_tmp change name finished");
		try {
			LeftMenuData lmd = (LeftMenuData) getJsonObject("update_15.json",
					LeftMenuData.class, getApplicationContext());
			String uriPort = lmd.data.get(0).port;
			String toUri = uriPort + "?app_id=" + lmd.app_id;
			// show progress
			notifyView(10, 0);
			// The result is true only when the whole response stream was copied to the file, and
			// false after any exception.
			boolean writeState = getRemoteFileByPost(toUri,
					"homepageben.json", this.getApplicationContext());
			SharedPreferences hpBeanSP = getSharedPreferences("hpBeanWriteState",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor hpBeanSPEd = hpBeanSP.edit();
			hpBeanSPEd.putBoolean("writeState", writeState);
			// commit writes synchronously, which is acceptable on this worker thread.
			hpBeanSPEd.commit();
			// 100 - close progress
			notifyView(100, 0);

		} catch (Exception e) {

		}
	}

	/**
	 * Sends an empty-bodied POST and streams the reply into a private file, replacing any earlier
	 * contents. The running byte count is only printed, never returned.
	 */
	public boolean getRemoteFileByPost(String url, String filename, Context ctx) {
		boolean state = false;
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream is = httpResponse.getEntity().getContent();

			int byteCount = 0;
			BufferedInputStream bis = new BufferedInputStream(is);
			BufferedOutputStream bos = new BufferedOutputStream(openFileOutput(filename,
					Context.MODE_PRIVATE));
			int len;
			byte[] buf = new byte[1024];
			do {
				if ((len = bis.read(buf)) == -1) {
					System.out.println(byteCount);
					bos.flush();
					bos.close();
					bis.close();
					return true;
				} else {
					byteCount += len;// 已经写入的所有字节
					bos.write(buf, 0, len);
				}
			} while (true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Broadcasts the progress value and byte count under the public extra keys below. Both callers
	 * in this class pass 0 as the byte count.
	 */
	private void notifyView(int progress, int byteCount) {
		Intent intent = new Intent();
		// 设置intent的Action属性
		intent.setAction("com.gallafen.intent.action.RECEIVE_MESSAGE");
		// 设置intent的Category属性
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// 传递数据
		intent.putExtra(DOWNLOAD_COMPLETE, progress);
		intent.putExtra(DOWNLOAD_BYTECOUNT, byteCount);
		// 发送广播
		sendBroadcast(intent);
	}

	/**
	 * These keys are public so that receivers of the broadcast can read the extras.
	 */
	public static final String DOWNLOAD_COMPLETE = "DataDownloadIntentService_json_DOWNLOAD_COMPLETE";
	public static final String DOWNLOAD_BYTECOUNT = "DataDownloadIntentService_json_DOWNLOAD_BYTECOUNT";

	/**
	 * 从远程服务器中获得一个文件并保存, 返回写入的字节数
	 * 
	 * @param url
	 * @return
	 */
	public int getRemoteFile(String url, String filename, Context ctx) {
		int byteCount = 0;
		try {
			HttpGet httpget = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpget);
			InputStream is = httpResponse.getEntity().getContent();
			// A failure anywhere in the request or the copy leaves byteCount at 0, so 0 means
			// either an empty body or an error.
			byteCount = writeToFile(is, filename, ctx);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteCount;
	}

	/**
	 * MODE_PRIVATE opens the file for overwrite, so the whole array replaces any earlier contents.
	 */
	public void writeToFile(byte[] body, String filename, Context ctx) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(ctx.openFileOutput(filename,
				Context.MODE_PRIVATE));
		bos.write(body, 0, body.length);
		bos.flush();
		bos.close();
	}

	/**
	 * 输入流, 输出文件名 返回写入的字节数
	 * 
	 * @param is
	 * @param filename
	 * @param ctx
	 * @return
	 * @throws IOException
	 */

	public int writeToFile(InputStream is, String filename, Context ctx) throws IOException {
		int byteCount = 0;
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedOutputStream bos = new BufferedOutputStream(ctx.openFileOutput(filename,
				Context.MODE_PRIVATE));
		byte[] buf = new byte[1024];
		int len;
		// Adds up the bytes of each chunk. For example, a 2500-byte stream read as 1024, 1024 and
		// 452 bytes returns 2500.
		do {
			if ((len = bis.read(buf)) == -1) {
				break;
			} else {
				byteCount += len;// 已经写入的所有字节
				bos.write(buf, 0, len);
			}
		} while (true);
		bis.close();
		bos.flush();
		bos.close();
		return byteCount;
	}

	// 以下方法为JSON解析读取//
	public Object getJsonObject(InputStream is, Class<?> clazz) throws IOException {

		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		Gson gson = new Gson();
		Object ret = gson.fromJson(reader, clazz);
		reader.close();
		return ret;
	}

	public Object getJsonObject(String json, Class<?> clazz) throws IOException {

		// The raw JSON is echoed to stderr before Gson parses it.
		System.err.print(json);
		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}

	public Object getJsonObject(String filename, Class<?> clazz, Context ctx) throws IOException {
		String path = getResouseURL(filename, ctx);
		File f = new File(path);
		// A missing file yields null instead of an exception, and handleActionData treats null as
		// an invalid update.
		if (!f.exists()) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new FileReader(getResouseURL(filename, ctx)));// 取出文本;
		Gson gson = new Gson();
		Object ret = gson.fromJson(reader, clazz);
		reader.close();
		return ret;
	}

	private String getResouseURL(String filename, Context ctx) {
		return ctx.getFilesDir() + File.separator + filename;
	}

	private void renameFile(String old, String newName, Context ctx) {
		File f = new File(getResouseURL(old, ctx));
		File n = new File(getResouseURL(newName, ctx));
		// Removing an existing target first lets renameTo take its name; renameTo reports failure
		// only through its return value.
		if (n.exists()) {
			n.delete();
		}
		f.renameTo(n);
	}
}
