/*
 * Holds two public lists, ProductSorts entries (id, title, app_id) and Category entries (id, name,
 * parent_id, status); none of these classes has methods.
 */
package com.gallafen.panzijia.view;

import java.util.List;

public class SupplyForAppData{
		
		/**供求栏目信息数据*/
		public List<ProductSorts> sorts;
		
		public List<Category> category;
		
		
		/**供求栏目*/
		public static class ProductSorts{
			
			public int id;
			
			public String title;
			
			public int app_id;
		}
		
		
		public static class Category{
			
			public int id;
			
			public String name;
			
			public int parent_id;
			
			public int status;
		}
}
