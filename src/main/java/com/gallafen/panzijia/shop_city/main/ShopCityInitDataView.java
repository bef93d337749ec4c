/*
 * Data shape that Gson fills from the shop page response, with field names matching its JSON keys:
 * two ad lists, category lists for the five images, the eight-cell grid and the six-cell grid, a
 * product list, and the port for the more-shops screen.
 */
package com.gallafen.panzijia.shop_city.main;

import com.gallafen.panzijia.view.AdvertiseModel;

import java.io.Serializable;
import java.util.List;

public class ShopCityInitDataView {
	// 前 5 张图片 
	public List<ShopCategoryModel> grading00; 

//	左右滚动  ad1 
	public List<AdvertiseModel> ad1;
	
//	上面 8 个 tab
	public List<ShopCategoryModel> grading10;
	public List<ShopCategoryModel> grading01; //中间 6个 tab
	
//	左右滚动  ad2 
	public List<AdvertiseModel> ad2; 
	public List<ShopCityProduct> product;
	public String more_port;
	
	public static class ShopCityProduct
	{
		public int id;
		public String port;
		public int total_sales ;
		public String image ;
		public String name ;
		public float normal_price ;
		public String store_names ;
		public String descr ; 
	}
	
	public static class ShopCategoryModel implements Serializable
	{
		private static final long serialVersionUID = -4228190792137967531L;
		public int id;
		public String port;
		public int parentId ;
		public String icon ;
		public String name ;
	}
}
