package com.gallafen.panzijia.shop_city.shop_detail;

/**
 * 收藏商品的返回：action 为 true 表示已收藏
 */
public class CollecitonS {
	/**
	 * A boolean defaults to false, so an unset value reads as not collected.
	 */
	public boolean action;
}
