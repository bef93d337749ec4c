/*
 * Sends text to the Android Log under tag MyLog at error, debug or info level, all gated by the
 * showLog flag.
 */
package com.gallafen.panzijia.util;

import android.util.Log;

/**
 * 日志打印
 * 
 */
public class LogSer {
	
	private static boolean showLog = true;
	
	public static void e(String str) {
		if (showLog)
			Log.e("MyLog", str);
	}
	
	public static void d(String str) {
		if (showLog)
			Log.d("MyLog", str);
	}
	
	public static void i(String str) {
		if (showLog)
			Log.i("MyLog", str);
	}
	
}
