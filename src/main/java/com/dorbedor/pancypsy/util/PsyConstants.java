/*
 * File names of JSON data stored locally; the navigation list also has a matching .tmp name.
 */
package com.dorbedor.pancypsy.util;

public final class PsyConstants {
	/**导航列表*/
	public static final String PSY_UPDATE_1_JSON = "psy_update_1.json";
	public static final String PSY_UPDATE_1_JSON_TMP = "psy_update_1.tmp";
	//首页相关信息，如：连接地址等；
	public static final String PSY_HOMEPAGEBEN_JSON = "psy_homepageben.json";
	
}
