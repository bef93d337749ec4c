/*
 * Adapts shop category models for a grid, showing each category's name and icon in one cell.
 */
package com.gallafen.panzijia.shop_city.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class FristGridViewAdapter extends CommonAdapter<ShopCityInitDataView.ShopCategoryModel> {

	private Context context;

	public FristGridViewAdapter(Context context,
			List<ShopCityInitDataView.ShopCategoryModel> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// CommonViewHolder.get is given convertView, the cell layout and the position. The
		// returned holder's getConvertView is the view handed back to the grid, so the views found
		// below belong to it.
		CommonViewHolder commonViewHolder = CommonViewHolder.get(this.context,
				convertView, parent, R.layout.item_shopcity_gv_eightmain, position);
		TextView tv_infoName = (TextView) commonViewHolder.getView(R.id.tv_infoName);
		ImageView buttonImg = (ImageView) commonViewHolder.getView(R.id.buttonImg);
		tv_infoName.setText(mDatas.get(position).name);
		ToolUtil.displayImgWithMyOption(mDatas.get(position).icon, buttonImg);
		return commonViewHolder.getConvertView();
	}

}
