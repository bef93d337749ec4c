package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of a dynamic (news flash) sort: the news list under data.
 */
public class DynamicData {

	/**动态数据*/
	public DynamicDataInfo data;

	/**
	 * news stays null when the response has no such field, so check it before iterating.
	 */
	public static class DynamicDataInfo {

		/**新闻*/
		public List<DynamicNewsInfo> news;
	}

	/**新闻*/
	public static class DynamicNewsInfo {

		/**ID*/
		public int id;

		/**标题*/
		public String title;

		/**图片*/
		public String image;

		/**浏览次数*/
		public int clicks;
	}
}
