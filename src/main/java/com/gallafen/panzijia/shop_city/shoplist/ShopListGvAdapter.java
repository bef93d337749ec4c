/*
 * Grid-cell adapter for shop list products: each cell shows the image, name, price and sales count
 * of the item at its position in mDatas, the list passed to the constructor.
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

public class ShopListGvAdapter extends CommonAdapter<ShopCityProduct> {

	private Context context;

	public ShopListGvAdapter(Context context, List<ShopCityProduct> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gets a holder for item_shoplist_gv with convertView passed in, then fills every view
		// from the product at position. The price is prefixed with a full-width yen sign and the
		// sales count with a sold label.
		CommonViewHolder commonViewHolder = CommonViewHolder.get(context, convertView, parent, R.layout.item_shoplist_gv, position);
		
		ImageView shopImage_iv = commonViewHolder.getView(R.id.shopImage_iv);
		ToolUtil.displayImgWithMyOption(mDatas.get(position).image, shopImage_iv);
		TextView shopName_tv = commonViewHolder.getView(R.id.shopName_tv);
		shopName_tv.setText(mDatas.get(position).name);
		TextView normal_price_tv = commonViewHolder.getView(R.id.normal_price_tv);
		normal_price_tv.setText("￥"+mDatas.get(position).normal_price);
		TextView total_sales_tv = commonViewHolder.getView(R.id.total_sales_tv);
		total_sales_tv.setText("已售"+mDatas.get(position).total_sales);
		return commonViewHolder.getConvertView();
	}

}
