/*
 * Holds one decoded conversation, as a list of messages with sender id, avatar, nickname, text and
 * time.
 */
package com.dorbedor.pancypsy.amesserage.view;

import java.util.List;

public class CharItemDatas  {

	public static class CharItem {
		public int id;                //会话ID
		public String details;        //消息内容
		public String time;           //消息时间
		public int    userId;         //聊天人ID
		public String icon;           //聊天人头像
		public String nickName;       //聊天人昵称
	}

	public List<CharItem> data;
}
