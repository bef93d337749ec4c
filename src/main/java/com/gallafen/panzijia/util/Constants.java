package com.gallafen.panzijia.util;

//=============================================================================
/**
 * 项目使用的常量集中管理
 * <p>
 * 该类用作管理项目中定义的常量，供程序引用使用，以避免在代码各处硬编码。
 * </p>
 * <p>
 * 常量主要为一些项目通用的无需变动或基本不变动、系统级别不太变动的。
 * </p>
 */
//=============================================================================
public final class Constants {
	
	// 主摸板样式定义===============================================================
	/** style 1 QQ样式 */
	public static final int MAIN_TAB_STYLE_QQMENU = 1;
	
	/** style 2 android 样式 */
	public static final int MAIN_TAB_STYLE_TABBAR = 2;
	
	// 主菜单样式===============================================================
	/** style EP */
	public static final int MENU_STYLE_EP = 3;
	
	/** style RE APP比例样式 */
	public static final int MENU_STYLE_RE = 4;
	
	// 主菜单定义===============================================================
	/** 菜单, style qq */
	public static final int ITEM_STYLE_0 = 0;
	
	/** 菜单, style web */
	public static final int ITEM_STYLE_1 = 1;
	
	/** 菜单, style list */
	public static final int ITEM_STYLE_2 = 2;
	
	/** 菜单, style grid */
	public static final int ITEM_STYLE_3 = 3;
	
	/** 菜单, style text list */
	public static final int ITEM_STYLE_4 = 4;
	
	/** 菜单, style form （如：意见反馈、在线留言、在线预约） */
	public static final int ITEM_STYLE_5 = 5;
	
	/** 菜单项的Material=未知 */
	public static final int ITEM_DATA_MATERIAL_TYPE_UNKNOWN = 0;
	
	/** 菜单项的Material=图片URL */
	public static final int ITEM_DATA_MATERIAL_TYPE_IMAGE = 1;
	
	/** 菜单项的Material=文字 */
	public static final int ITEM_DATA_MATERIAL_TYPE_TEXT = 2;
	
	/** 菜单项的Material=链接 */
	public static final int ITEM_DATA_MATERIAL_TYPE_LINK = 3;
	
	/** 无效的App ID */
	public static final int INVALID_APPID = -255;
	
	// 通用===============================================================
	/** 默认的更新文件路径前缀 */
	public static final String DEFAULT_UPDATE_JSON_URL_PREFIX = "/genesys/appFile";
	
	/** 通用文件名 */
	public static final String UPDATE_1_JSON = "update_15.json";
	
	/** 更新包临时文件名 */
	public static final String UPDATE_JSON_TMP = "update.tmp";
	
	/** 通用文件名 */
	public static final String UPDATE_1_JSON_TMP = "update_15.tmp";
	
	/** 通用文件名 */
	public static final String SUMMARY_JSON = "summary.json";
	
	/** 通用文件名 */
	public static final String UPDATE_JSON = "update.json";
	
	/** 通用文件名 */
	public static final String HOMEPAGEBEN_JSON = "homepageben.json";
	
	/** Handler回调结果OK */
	public static final int HANDRESUTL_OK = 1;
	
	/** Handler回调结果 */
	public static final int HANDRESUTL_FAILURE = 0;
	
	/** Handler回调结果 */
	public static final int HANDRESUTL_PROGRESS = 2;
	
	/** Handler回调结果  start*/
	public static final int HANDRESUTL_START = 3;
	
	/** Handler回调结果 finish */
	public static final int HANDRESUTL_FINISH = 4;
}
