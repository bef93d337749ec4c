package com.gallafen.panzijia.view;

import java.util.List;

/**
 * The news sorts of one news menu; each becomes a tab whose fragment gets the sort id.
 */
public class NewsTotal {

	/**新闻分类*/
	public List<NewsTotalItem> data;

	/**
	 * One news sort. Its id is passed to the fragment of its tab.
	 */
	public static class NewsTotalItem {

		/**分类id*/
		public int id;

		/**分类名称*/
		public String title;
	}
}
