/*
 * Sends a form POST through afinal FinalHttp and reports to the caller's Handler: a non-null body
 * arrives as an HANDRESUTL_OK message with the string in obj, and a failure as HANDRESUTL_FAILURE
 * with no obj.
 */
package com.gallafen.panzijia.util;

import android.os.Handler;
import android.os.Message;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * AFinal框架 POST 通信工具
 * 
 */
public class AFinalPostUtil {
	
	public static void postDataForstr(String url, AjaxParams params, final Handler callHandler, final String TAG) {
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				System.out.println("afinal-" + TAG + "-onSuccess---");
				try {
					// A null body is only logged, so the Handler gets no message at all for that
					// request.
					if (str != null) {
						System.out.println("afinal " + TAG + "str = " + str);
						Message msg = callHandler.obtainMessage();
						msg.what = Constants.HANDRESUTL_OK;
						msg.obj = str;
						callHandler.sendMessage(msg);
					} else {
						System.out.println("afinal " + TAG + " str is null ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("-afinal-" + TAG + "-onFailure---");
				System.out.println(strMsg);
				System.out.println(t.getMessage());
				Message msg = callHandler.obtainMessage();
				msg.what = Constants.HANDRESUTL_FAILURE;
				callHandler.sendMessage(msg);
			}
		});
	}
}
