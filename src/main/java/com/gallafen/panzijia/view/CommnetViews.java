package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of the comments on a news item.
 */
public class CommnetViews {

	/**评论*/
	public List<Comment> new_comment;

	/**
	 * One comment; status 0 is a comment on the news, any other value a reply to reply_nickName.
	 */
	public static class Comment {

		/**评论id*/
		public int id;

		/**评论者id*/
		public int user_id;

		/**头像*/
		public String icon;

		/**昵称*/
		public String nickName;

		/**时间*/
		public String time;

		/**是否回复*/
		public int status;

		/**被回复者昵称*/
		public String reply_nickName;

		/**内容*/
		public String details;

		/**点赞数*/
		public int clicks;

		/**回复数*/
		public int comment_number;
	}
}
