package net.tsz.afinal;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

/**
 * Stand-in for afinal's FinalHttp (afinal is served by no registry): hands the POST on to loopj's
 * AsyncHttpClient and gives the body as a UTF-8 string to the callback. Only the member the app calls.
 */
public class FinalHttp {

	public void post(String url, AjaxParams params, final AjaxCallBack<String> callBack) {
		new AsyncHttpClient().post(url, params == null ? null : params.getRequestParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				callBack.onSuccess(body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				callBack.onFailure(error, statusCode, error == null ? null : error.getMessage());
			}
		});
	}
}
