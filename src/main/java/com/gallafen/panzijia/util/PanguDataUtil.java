/*
 * Reads and writes JSON and image files in the app's private files directory. getJsonObject opens
 * a file through getResouseURL and parses it with Gson into the given class; getLeftMenuData and
 * getHomePageBean wrap it and turn any error into null. writeToLocalFile stores text through
 * openFileOutput, which writes to the same directory, so a file written under a name is read back
 * under that name.
 */
package com.gallafen.panzijia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.view.HomePageBean;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 本地数据文件（菜单、首页）的读写，文件都在 getFilesDir() 下
 */
public class PanguDataUtil {
	private static PanguDataUtil instance = null;

	private PanguDataUtil() {
	}

	/**
	 * Creates the instance on first call; it holds no state, so all callers share it.
	 */
	public static PanguDataUtil getInstance() {
		if (instance == null) {
			synchronized (PanguDataUtil.class) {
				instance = new PanguDataUtil();
			}
		}
		return instance;
	}

	/** 获取左导航栏文件，文件不存在或无法解析时返回 null */
	public LeftMenuData getLeftMenuData(Context ctx) {
		try {
			return (LeftMenuData) getJsonObject(Constants.UPDATE_1_JSON, LeftMenuData.class, ctx);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 首页数据，每次从文件读取，刷新后不会过期 */
	public HomePageBean getHomePageBean(Context ctx) {
		try {
			return (HomePageBean) getJsonObject(Constants.HOMEPAGEBEN_JSON, HomePageBean.class, ctx);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 项目APPID */
	public int getAppId(Context ctx) {
		// ctx is not used; the id comes from Config.
		return Config.getAppId();
	}

	private String getResouseURL(String jsonFile, Context context) {
		return context.getFilesDir() + "/" + jsonFile;
	}

	public Object getJsonObject(String file, Class<?> clazz, Context context) throws IOException {
		// A missing file throws FileNotFoundException, an IOException, before the reader exists;
		// after that the finally block closes the reader whether or not Gson fails.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(getResouseURL(file, context)), "UTF-8"));
		try {
			return new Gson().fromJson(bufferedReader, clazz);
		} finally {
			bufferedReader.close();
		}
	}

	public boolean writeToLocalFile(String string, String filename, Context context) {
		boolean isWriteOk = false;
		try {
			// MODE_PRIVATE replaces any existing content instead of appending.
			OutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
			bufferedOutputStream.write(string.getBytes("UTF-8"));
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			isWriteOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays false if opening, encoding or writing threw.
		return isWriteOk;
	}

	/** 读取 files 目录下的图片，不存在时返回 null */
	public Bitmap getLocalBitmap(String fileName, Context ctx) {
		return BitmapFactory.decodeFile(getResouseURL(fileName, ctx));
	}
}
