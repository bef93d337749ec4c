package com.gallafen.panzijia.util.update;

import java.util.List;

/**
 * 左侧菜单文件 update_15.json
 */
public class LeftMenuData {
	/**
	 * Fields missing from the file stay null, or 0 for app_id, so readers must check them.
	 */
	public int app_id;
	/** 公司名称 */
	public String company_name;
	/** 公司简介 */
	public String info;
	/** 联系电话 */
	public String phone;
	/** 版权信息 */
	public String copyright;
	/** 顶部条背景颜色，如 #E02929 */
	public String title_color;
	/** 个人中心接口 */
	public String person_center_port;
	/** 商城接口 */
	public String shop_port;
	/** 菜单列表，第一项为首页 */
	public List<MenuData> data;
}
