/*
 * Gson target for a category response; Gson fills category from the JSON key of that name.
 */
package com.gallafen.panzijia.shop_city.shopcategory;

import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView;

import java.util.List;

public class FristShopCategoryView {
    public List<ShopCityInitDataView.ShopCategoryModel> category;
}
