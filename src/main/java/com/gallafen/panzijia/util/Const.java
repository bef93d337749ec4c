/*
 * Builds Universal Image Loader display options and converts between dp and pixels using the
 * screen density. Each options method builds a new object; all three cache in memory and on disc
 * and decode as RGB_565, differing in placeholder drawable and scale type.
 */
package com.gallafen.panzijia.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.gallafen.panzijia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片显示参数与尺寸换算
 */
public class Const {

	/** 内容图片：加载中、空地址、失败时显示默认图 */
	public static DisplayImageOptions options() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 不设默认图，只做缓存 */
	public static DisplayImageOptions defaultOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 用户头像：没有头像时显示默认头像 */
	public static DisplayImageOptions loginOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img)
				.showImageForEmptyUri(R.drawable.icon_default_img)
				.showImageOnFail(R.drawable.icon_default_img)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Adding 0.5 before the int cast rounds positive values to nearest: 60dp at density 1.5 is
	 * 90.0 + 0.5, giving 90; at density 2.75 it is 165.0 + 0.5, giving 165.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px: 100 px at density 1.5 is 66.67 + 0.5, giving 67.
		return (int) (pxValue / scale + 0.5f);
	}
}
