/*
 * Adapts shop category models for a six-cell grid that shows only each category's icon, not its
 * name.
 */
package com.gallafen.panzijia.shop_city.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class SecondSixGridViewAdapter extends CommonAdapter<ShopCityInitDataView.ShopCategoryModel> {

	private Context context;

	public SecondSixGridViewAdapter(Context context,
			List<ShopCityInitDataView.ShopCategoryModel> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder comes from CommonViewHolder.get with convertView and this cell layout. Its
		// getConvertView is what the grid receives, so the ImageView looked up below belongs to
		// that view.
		CommonViewHolder commonViewHolder = CommonViewHolder.get(this.context,
				convertView, parent, R.layout.item_shopcity_gv_sixmain, position);
		ImageView imageView = (ImageView) commonViewHolder.getView(R.id.imageView);
		ShopCityInitDataView.ShopCategoryModel shopCategoryModel = mDatas.get(position);
		ToolUtil.displayImgWithMyOption(shopCategoryModel.icon, imageView);
		return commonViewHolder.getConvertView();
	}

}
