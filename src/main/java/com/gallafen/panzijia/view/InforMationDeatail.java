package com.gallafen.panzijia.view;

/**
 * Detail of one news item. comment_number is shown and later parsed back from its text, so it
 * stays a number.
 */
public class InforMationDeatail {

	/**标题*/
	public String title;

	/**更新时间*/
	public String update_time;

	/**内容*/
	public String details;

	/**浏览次数*/
	public int clicks;

	/**评论次数*/
	public int comment_number;
}
