/*
 * Holds one question and its comments in consult_comment. Each comment item supplies the icon,
 * nick_name, time and details that PsyCommonAdapter shows in its rows.
 */
package com.dorbedor.pancypsy.q_and_a.view;

import java.util.List;

public class PsyQuestionCommentView {

	public String icon;
	public String nickName;
	public int id;
	public String details;
	public String time;
	public String title;
	public String number;
	public List<String> image;
	public String user_id;
	public List<PsyQuestionCommentItem> consult_comment;
	
	public static class PsyQuestionCommentItem {
		public int user_id;
		public int id;
		public int consult_id;
		public String icon;
		public String details;
		public String nick_name;
		public String time;
		
	}

}
