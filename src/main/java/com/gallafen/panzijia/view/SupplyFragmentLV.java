/*
 * Wraps a list of SupplyModularData records. Each record is Serializable and holds ids, title,
 * time, a list of image path strings, type, info, phone and address. Both classes override
 * toString, so one call logs a whole list.
 */
package com.gallafen.panzijia.view;

import java.io.Serializable;
import java.util.List;

public class SupplyFragmentLV {
		
		/**数据*/
		public List<SupplyModularData> data;

		@Override
		public String toString() {
			return "SupplyFragmentLV [data=" + data + "]";
		}
		
		public static class SupplyModularData implements Serializable{
			
			/**
			 * A fixed version id lets serialized records stay readable while the fields are
			 * unchanged.
			 */
			private static final long serialVersionUID = 3398016441886337398L;

			/**id*/
			public int id;
			
			/**应用id*/
			public int app_id;
			
			/**用户ID*/
			public int user_id;
			
			/**分类id*/
			public int category_id;
			
			/**文章标题*/
			public String title;
			
			/**发布时间*/
			public String time;
			
			/**图片路径*/
			public List<String> image;
			
			/**文章类型*/
			public String type;
			
			/**文章详细简介*/
			public String info;
			/**用户电话*/
			public String phone;
			
			/**地址*/
			public String address;

			@Override
			public String toString() {
				// Fields print in alphabetical order rather than declaration order; the image list
				// prints through List.toString.
				return "SupplyModularData [address=" + address + ", app_id="
						+ app_id + ", category_id=" + category_id + ", id="
						+ id + ", image=" + image + ", info=" + info
						+ ", phone=" + phone + ", time=" + time + ", title="
						+ title + ", type=" + type + ", user_id=" + user_id
						+ "]";
			}
			
		}
}
