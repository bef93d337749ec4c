package com.gallafen.panzijia.view;

import java.util.List;

/**
 * Home page reply (kept as homepageben.json): the buttons of the home grid and the carousel ads,
 * under data.
 */
public class HomePageBean {

	/**菜单id*/
	public int menu_id;

	/**首页数据*/
	public HomePageData data;

	@Override
	public String toString() {
		return "HomePageBean [menu_id=" + menu_id + ", data=" + data + "]";
	}

	/**
	 * This is the payload under data. Readers such as ImgCacheDownService check data and button
	 * for null before using them.
	 */
	public static class HomePageData {

		/**首页按钮*/
		public List<HomePageModel> button;

		/**轮播广告*/
		public List<AdvertiseModel> ad;

		@Override
		public String toString() {
			return "HomePageData [button=" + button + ", ad=" + ad + "]";
		}
	}
}
