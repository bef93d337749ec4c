package com.gallafen.panzijia.view;

import java.util.List;

/**
 * One page of institutions (or consultants) with the industry categories to filter them by.
 */
public class EnterpriseCategoryData {

	/**机构*/
	public List<EnterpriseModel> data;

	/**行业分类*/
	public List<IndustryCategory> category;

	/**一个机构*/
	public static class EnterpriseModel {

		/**id*/
		public int id;

		/**名称*/
		public String name;

		/**电话*/
		public String phone;

		/**地址*/
		public String address;

		/**图标*/
		public String icon;
	}

	/**行业分类*/
	public static class IndustryCategory {

		/**id*/
		public int id;

		/**分类名称*/
		public String name;
	}
}
