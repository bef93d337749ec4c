package com.gallafen.panzijia.util;

/**
 * 项目主配置，该文件中整合了其它一些用户可配置项。
 * <p>
 * 该文件主要是为了统一修改常用属性，所以将最常用的、需修改的项链接到这里
 * </p>
 * 
 */
public final class Config {
	
	public static boolean isDebugMode() {
		return true;
	}
	
	/**
	 * 返回项目APPID
	 * 
	 * @return 项目appid
	 */
	public static int getAppId() {
		return 1001;
	}
	
	public static String getUpdate1Host() {
		
		// Both branches return the same host, so the debug flag has no effect on it; the setting panzijia.host overrides it.
		return System.getProperty("panzijia.host", isDebugMode() ? "203.0.113.10" : "203.0.113.10");
	}
	
	public static String getUpdate1Port() {
		
		return System.getProperty("panzijia.port", isDebugMode() ? "8888" : "8888");
	}
	
	public static String getLeftMenuJson() {
		
		return "http://" + getUpdate1Host() + ":" + getUpdate1Port()
				+ "/pinla/file/update_15.json";
	}
	
	public static String getItemFilenme(int itemIdx) {
		// The index is padded to two digits after the app id, e.g. itemIdx 3 gives
		// item_100103.json; values of 100 or more make it longer.
		return "item_" + getAppId()
				+ String.format("%02d", itemIdx) + ".json";
	}
	
	public static String getItemtFilenameByItemIdx(int itemIdx) {
		return "item_" + itemIdx + ".json";
	}
}
