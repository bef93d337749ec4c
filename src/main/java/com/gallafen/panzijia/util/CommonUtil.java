/*
 * Gathers static helpers: a check for mounted external storage, a text write to a private app
 * file, the app package name, and a ShareSDK OnekeyShare share sheet whose image is a logo copied
 * once from assets into the app's files directory.
 */
package com.gallafen.panzijia.util;

import android.content.Context;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一般公用方法统一管理
 * 
 */
public class CommonUtil {
	
	/**
	 * True only when the state equals MEDIA_MOUNTED; read-only media and absent cards give false.
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? true : false;
	}
	
	/**
	 * Written with MODE_PRIVATE, so each call overwrites the whole file with str.
	 */
	public static void writeTempLog(Context conetxt, String str) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					conetxt.openFileOutput("MYtEMPfILE" + ".txt", Context.MODE_PRIVATE));
			// getBytes uses the platform default charset, and any exception is only printed.
			bos.write(str.getBytes());
			bos.flush();
			bos.close();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打開分享界面
	public static void showShare(Context context) {
		// This must run before setImagePath below, so that share_logo.png exists in the files
		// directory when the share sheet loads it.
		initPic(context); // 读取图片logo
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("保洁网APP");
		oks.setText("保洁网请下载：http://download.example/qr/422.html");
		// imagePath是图片的本地路径
		oks
				.setImagePath(context.getFilesDir().getAbsolutePath() + "/"
						+ "share_logo.png");
		oks.setUrl("http://download.example/qr/422.html");
		
		// 启动分享GUI
		oks.show(context);
	}
	
	// 读取图片logo
	private static void initPic(Context context) {
		try {
			File file = new File(context.getFilesDir().getAbsolutePath() + "/"
					+ "share_logo.png");
			// The copy happens only once; later calls find the file and keep it, even if logo.png
			// in assets changes.
			if (!file.exists()) {
				InputStream is = context.getResources().getAssets()
						.open("logo.png");
				BufferedOutputStream bos = new BufferedOutputStream(
						context.openFileOutput("share_logo" + ".png", Context.MODE_PRIVATE));
				byte[] inByte = new byte[1024];
				int len;
				while ((len = is.read(inByte)) != -1) {
					bos.write(inByte, 0, len);
					bos.flush();
				}
				bos.close();
				is.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取APP包名
	 */
	public static String getAppPackage(Context context) {
		
		return context.getApplicationInfo().packageName;
	}
	
}
