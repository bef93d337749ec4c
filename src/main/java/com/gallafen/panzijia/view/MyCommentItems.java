package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of the logged-in user's comments.
 */
public class MyCommentItems {

	/**我的评论*/
	public List<CommentItemView> comment;
}
