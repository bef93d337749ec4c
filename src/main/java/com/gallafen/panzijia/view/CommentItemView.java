package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One comment with the news it belongs to and, for the comment's own page, its replies in
 * new_comment. The user's comment list (MyCommentItems) holds these too.
 */
public class CommentItemView {

	/**评论id*/
	public int id;

	/**新闻端口*/
	public String port;

	/**头像*/
	public String icon;

	/**昵称*/
	public String nick_name;

	/**时间*/
	public String time;

	/**内容*/
	public String details;

	/**被回复者id，0为直接评论*/
	public int reply_userId;

	/**被回复者昵称*/
	public String reply_nickName;

	/**点赞数*/
	public int this_clicks;

	/**回复数*/
	public int this_comment_number;

	/**所属新闻*/
	public CommentNews news;

	/**回复*/
	public List<CommnetViews.Comment> new_comment;

	/**所属新闻*/
	public static class CommentNews {

		/**新闻id*/
		public int id;

		/**标题*/
		public String title;

		/**图片*/
		public String image;
	}
}
