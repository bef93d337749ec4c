/*
 * Gson target for one page of shop list results; the loaders treat a null or empty product list as
 * no more data.
 */
package com.gallafen.panzijia.shop_city.shoplist;

import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView.ShopCityProduct;

import java.util.List;

public class ShopListProductView {
	public List<ShopCityProduct> product;
}
