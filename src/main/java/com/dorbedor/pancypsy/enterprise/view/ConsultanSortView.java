/*
 * Holds a list of consultant entries, each with an id, name, phone, address and icon reference.
 */
package com.dorbedor.pancypsy.enterprise.view;

import java.util.List;

public class ConsultanSortView {

	public static class ConsultanItem {
		public String address;
		public int id;
		public String icon;
		public String name;
		public String phone;
	}
	
	public List<ConsultanItem> data;
}
