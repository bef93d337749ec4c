package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of a news sort: the carousel ads and the news list under data.
 */
public class InformationData {

	/**资讯数据*/
	public InformationInfo data;

	/**
	 * The payload under data, holding the ad list and the news list side by side.
	 */
	public static class InformationInfo {

		/**广告*/
		public List<ADData> ad;

		/**新闻*/
		public List<InfomationNesInfo> news;
	}

	/**轮播图*/
	public static class ADData {

		/**标题*/
		public String title;

		/**图片*/
		public String image;

		/**链接*/
		public String link;
	}

	/**新闻*/
	public static class InfomationNesInfo {

		/**ID*/
		public int id;

		/**标题*/
		public String title;

		/**描述*/
		public String intro;

		/**图片*/
		public String image;

		/**浏览次数*/
		public int clicks;

		/**评论次数*/
		public int comment_number;
	}
}
