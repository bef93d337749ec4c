/*
 * Groups three public lists as plain fields: ProductCategory options, ProductInfo records and
 * AdvertiseModel entries. The nested ProductCategory has the same fields as the top-level class of
 * that name but is Serializable. ProductInfo keeps price, time and link as strings and its images
 * as a list of strings.
 */
package com.gallafen.panzijia.view;

import java.io.Serializable;
import java.util.List;

public class ProductData{
		
		/**分类选项*/
		public List<ProductCategory> category;
		
		/**商品信息*/
		public List<ProductInfo> data;
		
		public List<AdvertiseModel> ad;
		
		
		
		
		
		
		@Override
		public String toString() {
			// The ad list is left out, so a logged instance shows only categories and products,
			// each through its element's toString.
			return "ProductData [category=" + category + ", data=" + data + "]";
		}

		/**分类类型*/
		public static class ProductCategory implements Serializable{
			
			/**
			 * A fixed id keeps serialized ProductCategory objects readable across builds as long
			 * as the fields stay compatible.
			 */
			private static final long serialVersionUID = 3514650224352749335L;

			/**id*/
			public int id;
			
			/**商品类型名称*/
			public String name;
			
			/**parent_id*/
			public int parent_id;
			
			/**status*/
			public int status;
			
			
			@Override
			public String toString() {
				return "ProductCategory [id=" + id + ", name=" + name + ", parent_id="
						+ parent_id + ", status=" + status + "]";
			}
			
		}
		
		
		/**商品信息*/
		public static class ProductInfo{
			
			/**id*/
			public int id;
			
			/**企业id*/
			public int enterprise_id;
			
			/**企业端口*/
			public String enterprise_port;
			
			/**应用id*/
			public int app_id;

			/**时间*/
			public String time;
			
			/**标题*/
			public String title;
			
			/**图片*/
			public List<String> image;
			
			/**价格*/
			public String price;
			
			/**商品信息*/
			public String info;
			
			/**地址*/
			public String link;
			
			/**电话*/
			public String phone;
			
			/**商品分类id*/
			public int product_category;
			
			
			
		}
}
