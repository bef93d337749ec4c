package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of the news items the user has collected.
 */
public class MyCollectionView {

	/**我的收藏*/
	public List<MyCollectionItem> my_collection;

	/**收藏的一条新闻*/
	public static class MyCollectionItem {

		/**新闻id*/
		public int collection_id;

		/**菜单id*/
		public int menu_id;

		/**新闻端口*/
		public String port;

		/**图片*/
		public String collection_image;

		/**标题*/
		public String collection_title;

		/**浏览次数*/
		public int clicks;

		/**评论次数*/
		public int comment_number;
	}
}
