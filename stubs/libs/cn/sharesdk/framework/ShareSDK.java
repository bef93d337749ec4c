package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class (the share service's SDK is not served by any registry):
 * the members the app calls only. There is no share service to register with, so initialising
 * has nothing to do; OnekeyShare shows what would be shared.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
