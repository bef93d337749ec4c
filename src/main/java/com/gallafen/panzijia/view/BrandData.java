package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of a brand sort: the news list under data.
 */
public class BrandData {

	/**品牌数据*/
	public BrandDataInfo data;

	/**
	 * news stays null when the response has no such field, so check it before iterating.
	 */
	public static class BrandDataInfo {

		/**新闻*/
		public List<BrandNewsInfo> news;
	}

	/**新闻*/
	public static class BrandNewsInfo {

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
