package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update service (com.umeng.update), which no registry serves: the member the
 * app calls. The check it stands for asks Umeng's servers for a newer build; this one finds no update.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "no update");
	}
}
