/*
 * Sets slide transitions on an Activity: OUT_ANIM enters from the left and leaves to the right,
 * IN_ANIM the reverse, each called right after finish or startActivity.
 */
package com.gallafen.panzijia.util;

import android.app.Activity;

import com.gallafen.panzijia.R;

public class AEffectUtil {

	public static void OUT_ANIM(Activity mActivity){
		mActivity.overridePendingTransition(R.anim.myslide_in_left, R.anim.myslide_out_right);
	}
	
	public static void IN_ANIM(Activity mActivity){
		mActivity.overridePendingTransition(R.anim.myslide_in_right, R.anim.myslide_out_left);
	}
}
