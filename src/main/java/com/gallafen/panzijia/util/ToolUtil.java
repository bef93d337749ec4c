/*
 * Static helpers grouped by concern. Login state lives in the "login" SharedPreferences file under
 * loginState, account, password, id, imgPath and token; setLoginStatu(false) removes all of these
 * except loginState and imgPath, so getLoginUserId, getUserLoginView and isTokenExpires then see
 * no user. Endpoint URLs are built from Config's host and port, or read from the left-menu file
 * through PanguDataUtil. Image helpers display through the ImageLoader singleton with Const
 * options and save bitmaps into the files directory under a name derived from the URL, so saving
 * and lookup meet.
 */
package com.gallafen.panzijia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.gallafen.panzijia.view.UserLoginView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 通用工具：登录状态、接口地址、图片显示与保存、文件
 */
public class ToolUtil {

	public static boolean isEmpty(String str) {
		// A null or zero-length string counts as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	public static boolean isListEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	/** 菜单文件里存的顶部条背景颜色；没有菜单或颜色时抛出异常，由调用者保留布局默认背景 */
	public static int getTitleBackColor(Context context) {
		return Color.parseColor(PanguDataUtil.getInstance().getLeftMenuData(context).title_color);
	}

	// 首次运行===============================================================

	public static void setFirstRun(Context context, boolean isFirstRun) {
		SharedPreferences sp = context.getSharedPreferences("ISFIRTSTRUN", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is on disc before the call returns.
		sp.edit().putBoolean("isFirstRun", isFirstRun).commit();
	}

	/** true if it is the first run, or else false */
	public static boolean isFirstRun(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ISFIRTSTRUN", Context.MODE_PRIVATE);
		// Defaults to true until setFirstRun stores a value.
		return sp.getBoolean("isFirstRun", true);
	}

	// 登录状态，保存在 "login" 中（PersonCenterActivity 直接写其中的 imgPath）=============

	public static void setLoginStatu(Context context, boolean statu) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Logging in only sets the flag; account, id and imgPath come from setLoginMessage.
		SharedPreferences.Editor editor = sp.edit().putBoolean("loginState", statu);
		if (!statu) {
			// Logging out removes the credentials, id and token but keeps imgPath.
			editor.remove("account").remove("password").remove("id").remove("token");
		}
		editor.commit();
	}

	public static boolean getLoginStatu(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		return sp.getBoolean("loginState", false);
	}

	/** account 为帐号或昵称，imgPath 为头像地址; the password is not stored on the device */
	public static void setLoginMessage(Context context, String account, String password, int id, String imgPath) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Each call overwrites account, id and imgPath and removes any password; the token is left
		// alone and is set only by setLoginUserToken.
		sp.edit().putString("account", account).remove("password").putInt("id", id)
				.putString("imgPath", imgPath).commit();
	}

	/** 未登录时返回 -1 */
	public static int getLoginUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		return sp.getInt("id", -1);
	}

	/** 未登录时返回 null */
	public static UserLoginView getUserLoginView(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		int id = sp.getInt("id", -1);
		// The id decides presence: -1, whether never set or removed at logout, means no user.
		if (id == -1) {
			return null;
		}
		return new UserLoginView(id, sp.getString("account", null), sp.getString("password", null),
				sp.getString("imgPath", null));
	}

	public static String getLoginUserToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		return sp.getString("token", null);
	}

	public static void setLoginUserToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		sp.edit().putString("token", token).commit();
	}

	/** 登录已失效（未登录或已注销）时返回 true，需要重新登录 */
	public static boolean isTokenExpires(Context context) {
		// loginState true with id 57 gives false; loginState false, or a logged-out file whose id
		// was removed, gives true. The token is not consulted.
		return !getLoginStatu(context) || getLoginUserId(context) == -1;
	}

	// 接口地址===============================================================

	private static String getPinlaPrefix() {
		return "http://" + Config.getUpdate1Host() + ":" + Config.getUpdate1Port() + "/pinla/client";
	}

	/** 个人中心接口，取自菜单文件 */
	public static String getPersonCenterUri(Context context) {
		// Throws when the menu file is missing or unreadable, because getLeftMenuData then returns
		// null.
		return PanguDataUtil.getInstance().getLeftMenuData(context).person_center_port;
	}

	/** 注销登录接口 */
	public static String getCancelLogin() {
		return getPinlaPrefix() + "/user.do";
	}

	/** 默认的产品接口 */
	public static String getProductUri() {
		return getPinlaPrefix() + "/product.do";
	}

	/** 默认的企业详情接口 */
	public static String getEnterPriseDetail() {
		return getPinlaPrefix() + "/enterprise.do";
	}

	/** 取地址中名为 name 的整数参数，如 menu_id；没有时返回 -1 */
	public static int getParamNumberFromPort(String port, String name) {
		// For "x.do?menu_id=12&page=1" and name "menu_id", the text after '?' splits into
		// "menu_id=12" and "page=1", and the first one parses to 12; a port without '?' or without
		// the name gives -1.
		int start = port.indexOf('?');
		if (start == -1) {
			return -1;
		}
		String[] pairs = port.substring(start + 1).split("&");
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq != -1 && pair.substring(0, eq).equals(name)) {
				try {
					// The first pair whose key matches exactly wins; a non-numeric value returns
					// -1 without trying later pairs.
					return Integer.parseInt(pair.substring(eq + 1).trim());
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	// 图片===============================================================

	public static void displayImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void displayImgWithMyOption(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, Const.options());
	}

	/** 头像，没有时显示默认头像 */
	public static void displayImgWithMyloginOption(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, Const.loginOptions());
	}

	/** 压缩保存到 files 目录，可用 openFileInput(file.getName()) 读取；失败返回 null */
	public static File saveCompressHomeBackBitmapFileToFileDir(Context context, String fileName, Bitmap bitmap) {
		// JPEG at quality 80 keeps files small; the result is null if writing fails.
		return saveBitmap(new File(context.getFilesDir(), fileName), bitmap, Bitmap.CompressFormat.JPEG, 80);
	}

	/** 按图片地址保存到 files 目录，供 getLocalHomePicFromFileDir 读取 */
	public static File saveBitmapFileToFileDir(Context context, String url, Bitmap bitmap) {
		// PNG is lossless, so the quality argument has no effect; the name comes from
		// getLocalPicName(url).
		return saveBitmap(new File(context.getFilesDir(), getLocalPicName(url)), bitmap, Bitmap.CompressFormat.PNG, 100);
	}

	/** 已保存图片的绝对路径，没有时返回空串 */
	public static String getLocalHomePicFromFileDir(Context context, String url) {
		File file = new File(context.getFilesDir(), getLocalPicName(url));
		// Returns an empty string rather than null when nothing was saved for url.
		return file.exists() ? file.getAbsolutePath() : "";
	}

	private static String getLocalPicName(String url) {
		// The name uses the hex of url.hashCode(): a hash of 255 gives homepic_ff.png and a hash
		// of -1 gives homepic_ffffffff.png.
		return "homepic_" + Integer.toHexString(url.hashCode()) + ".png";
	}

	private static File saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 文件===============================================================

	/** files 目录下改名，已有的目标文件被替换 */
	public static boolean renameFile(String oldName, String newName, Context context) {
		File oldFile = new File(context.getFilesDir(), oldName);
		File newFile = new File(context.getFilesDir(), newName);
		// A missing source returns false and leaves newName untouched.
		if (!oldFile.exists()) {
			return false;
		}
		if (newFile.exists()) {
			// The existing target is deleted first so renameTo can take its place.
			newFile.delete();
		}
		return oldFile.renameTo(newFile);
	}

	/** 调试：输出 files 目录下文件的内容 */
	public static void showFileContentLog_d(Context context, String label, String fileName) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(context.getFilesDir(), fileName)), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, and a read error's text is logged instead
				// of the content.
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			sb.append(e.toString());
		}
		LogSer.d(label + sb.toString());
	}

	// 系统===============================================================

	/** content:// 或 file:// 地址转为文件路径 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A URI without a scheme, or a file URI, already carries the path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// For content URIs the path is the DATA column of the first row; it stays null if the
			// query returns no cursor or no row, or lacks the column.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
