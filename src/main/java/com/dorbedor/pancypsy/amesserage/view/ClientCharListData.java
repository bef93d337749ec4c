/*
 * Holds the list of conversations, each with title, id, reply id and ports, plus one port for
 * deleting all of them.
 */
package com.dorbedor.pancypsy.amesserage.view;

import java.util.List;

public class ClientCharListData {

	public static class ClientCharModel {
		public String deletePort;
		public int id;              //会话ID
		public String port;         //接口任务连接
		public String title;        //标题
		public int replyId;

	}

	public List<ClientCharModel> data;
	public String deletaAllPort; //删除所有会话
}
