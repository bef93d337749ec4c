/*
 * Gson target for the command-16 product reply; each field name must match its JSON key, since
 * ShopCity_ShopDetaiActivity reads the values straight from these fields.
 */
package com.gallafen.panzijia.shop_city.shop_detail;

import java.util.List;

/**
 * 商品详细页
 * 
 */
public class ShopDetailView {
	public int id;
	public String name;
	public String descr;
	public String parameter;
	public float normal_price;// 原价
	public float member_price;// 优惠价
	public String date;
	public int category_id;
	public int total_sales;
	public List<String> image;
	public int collection_number;
	public boolean collection;
	public int sales_volume;
	public String store_names;
	
	public int recommend;
	public String collection_port;
}
