/*
 * Builds a new list of five demo shop rows on each call, as maps keyed icon, desc, id, price and
 * xiaoliang.
 */
package com.gallafen.panzijia.util;

import com.gallafen.panzijia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商铺演示数据（ShopSecondActivity 的列表和网格）：icon, desc, id, price, xiaoliang
 */
public class MyDataSource {

	public static List<? extends Map<String, ?>> getShop() {
		String[] desc = { "实木餐桌", "布艺沙发", "北欧台灯", "陶瓷花瓶", "羊毛地毯" };
		String[] price = { "¥1280", "¥2399", "¥168", "¥89", "¥560" };
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// desc.length drives the loop, so price needs at least as many entries; row 4 gets 编号：1005
		// and 销量：100.
		for (int i = 0; i < desc.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", R.drawable.shop_baby_img);
			map.put("desc", desc[i]);
			map.put("id", "编号：" + (1001 + i));
			map.put("price", price[i]);
			map.put("xiaoliang", "销量：" + (20 * (i + 1)));
			list.add(map);
		}
		return list;
	}
}
