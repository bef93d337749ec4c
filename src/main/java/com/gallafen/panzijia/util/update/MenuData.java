package com.gallafen.panzijia.util.update;

/**
 * 左侧菜单的一项（update_15.json 中 data 数组的元素）
 */
public class MenuData {
	/** 菜单标题 */
	public String title;
	/** 该菜单的数据接口 */
	public String port;
	/** 背景图片 */
	public String backdrop;
	/** 菜单样式，决定打开哪个模块 */
	public int menu_style;
	/** 首页模板 */
	public int is_home_page;
}
