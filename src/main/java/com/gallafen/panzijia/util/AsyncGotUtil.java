/*
 * Wraps loopj AsyncHttpClient POSTs so that results reach a caller's Handler as messages keyed by
 * Constants codes: HANDRESUTL_START when the request begins, then OK or FAILURE, then
 * HANDRESUTL_FINISH. postAsync turns the UTF-8 body into an object with Gson using the given Type,
 * while postAsyncStr hands over the raw string. Each call builds its own client and callback, and
 * logging goes through LogSer or standard output.
 */
package com.gallafen.panzijia.util;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;

/**
 * AsyncHttpClient(异步) POST 通信工具
 * 
 */
public class AsyncGotUtil {
	
	/**
	 * type names what Gson builds, such as a response class or a Gson TypeToken's type for a
	 * generic list; the parsed object becomes msg.obj.
	 */
	public static void postAsync(final String uri, RequestParams params, final Handler callHandler, final Type type) {
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				LogSer.i(uri);
				System.out.println("---onSuccess---");
				try {
					String str = new String(data, "UTF-8"); // 转换编码
					System.out.println("str = " + str);
					if (str != null) {
						LogSer.i(str);
						Gson gson = new Gson();
						// Malformed JSON, or a body that does not fit type, throws here, and the
						// catch below turns it into HANDRESUTL_FAILURE.
						Object result = gson.fromJson(str, type);
						// A JSON body of null makes result null, so this line throws and the catch
						// sends FAILURE instead of OK.
						LogSer.i("-----result = " + result.toString());
						if (result != null) {
							Message msg = callHandler.obtainMessage();
							msg.what = Constants.HANDRESUTL_OK;
							msg.obj = result;
							callHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error therefore still yields FAILURE, followed by the FINISH sent
					// from onFinish.
					callHandler.sendEmptyMessage(Constants.HANDRESUTL_FAILURE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("---onFailure---");
				Message msg = callHandler.obtainMessage();
				msg.what = Constants.HANDRESUTL_FAILURE;
				callHandler.sendMessage(msg);
				error.printStackTrace();
				// Only an unreachable host gets the extra connection error log; every failure has
				// already sent FAILURE above.
				if (error instanceof HttpHostConnectException) {
					LogSer.e("网络连接异常");
				}
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				LogSer.d("开始获取数据");
				// Sent before the OK or FAILURE message, so START always arrives first.
				callHandler.sendEmptyMessage(Constants.HANDRESUTL_START);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				LogSer.d("数据获取完成");
				// Sent after success and failure alike, so the Handler sees FINISH last for each
				// request.
				callHandler.sendEmptyMessage(Constants.HANDRESUTL_FINISH);
			}
		};
		client.post(uri, params, handler);
	}
	
	/**
	 * Same message sequence as postAsync, but msg.obj is the response text itself, with no
	 * parsing.
	 */
	public static void postAsyncStr(final String uri, RequestParams params, final Handler callHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				LogSer.i(uri);
				LogSer.i("---onSuccess---");
				try {
					String str = new String(data, "UTF-8"); // 转换编码
					LogSer.i("this uri = " + uri);
					LogSer.i("str = " + str);
					if (str != null) {
						LogSer.i(str);
						Message msg = callHandler.obtainMessage();
						msg.what = Constants.HANDRESUTL_OK;
						msg.obj = str;
						callHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Unlike postAsync, an exception here is only logged and nothing is sent, so
					// the Handler gets START and FINISH with no result between them.
					e.printStackTrace();
					LogSer.e("postAsyncStr exception2");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogSer.i(uri);
				LogSer.i("---onFailure---");
				error.printStackTrace();
				Message msg = callHandler.obtainMessage();
				msg.what = Constants.HANDRESUTL_FAILURE;
				callHandler.sendMessage(msg);
				if (error instanceof HttpHostConnectException) {
					LogSer.e("网络连接异常");
				}
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				LogSer.d("开始获取数据");
				callHandler.sendEmptyMessage(Constants.HANDRESUTL_START);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				LogSer.d("数据获取完成");
				callHandler.sendEmptyMessage(Constants.HANDRESUTL_FINISH);
			}
		};
		System.out.println("--begin--");
		client.post((new StringBuilder()).append(uri).toString(), params, handler);
	}
}
