/*
 * Row adapter for the list display of shop list products. It works like the grid adapter but uses
 * item_shoplist_lv and also shows the product description.
 */
package com.gallafen.panzijia.shop_city.shoplist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView.ShopCityProduct;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class ShopListLvAdapter extends CommonAdapter<ShopCityProduct>{

	private Context context;

	public ShopListLvAdapter(Context context, List<ShopCityProduct> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fills each view from mDatas at position. The price gets a half-width yen sign, the sales
		// count a sold prefix, and descr goes into shopDescr_tv.
		CommonViewHolder commonViewHolder = CommonViewHolder.get(context, convertView, parent, R.layout.item_shoplist_lv, position);

		ImageView shopImage_ig = commonViewHolder.getView(R.id.shopImage_ig);
		ToolUtil.displayImgWithMyOption(mDatas.get(position).image, shopImage_ig);
		TextView shopName_tv = commonViewHolder.getView(R.id.shopName_tv);
		shopName_tv.setText(mDatas.get(position).name);
		TextView normal_price_tv = commonViewHolder.getView(R.id.normal_price_tv);
		normal_price_tv.setText("¥"+mDatas.get(position).normal_price);
		TextView total_sales_tv = commonViewHolder.getView(R.id.total_sales_tv);
		total_sales_tv.setText("已售"+mDatas.get(position).total_sales);
		TextView shopDescr_tv = commonViewHolder.getView(R.id.shopDescr_tv);
		shopDescr_tv.setText(mDatas.get(position).descr);
		return commonViewHolder.getConvertView();
	}

}
