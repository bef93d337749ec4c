/*
 * Holds a reply with a count and a list of users, each with ids, name, icon and time.
 */
package com.dorbedor.pancypsy.enterprise_tech.view;

import java.util.List;

public class PsyTechDeatailView {

	public List<DetailData> data;
	public int number;
	
	public static class DetailData{
		public int train_id;
		public int user_id;
		public String time;
		public String user_name;
		public String user_icon;
	}
}
