/*
 * Binds each ShopCityProduct in mDatas to a grid cell built from item_shopcity_thridgv_eightmain:
 * name and descr go into the two text views, and image is loaded into the image view through
 * ToolUtil. CommonViewHolder.get is handed convertView, and getConvertView returns the view the
 * grid shows.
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

/**
 * 商城(第三种二级界面用的gridView的适配器)
 */
public class ThridEightGridViewAdapter extends CommonAdapter<ShopCityInitDataView.ShopCityProduct>{
	/**
	 * Kept for CommonViewHolder.get when a cell is built.
	 */
	private Context context; 
	
	public ThridEightGridViewAdapter(Context context,List<ShopCityInitDataView.ShopCityProduct> mDatas) {
		super(context,mDatas);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// position indexes mDatas, which the activity appends to before calling
		// notifyDataSetChanged.
		ShopCityInitDataView.ShopCityProduct shopCityProduct = mDatas.get(position);
		CommonViewHolder commonViewHolder = CommonViewHolder.get(context, convertView, parent,
				R.layout.item_shopcity_thridgv_eightmain,position);
		TextView oneTitle_tv = (TextView) commonViewHolder.getView(R.id.oneTitle_tv);
		oneTitle_tv.setText(shopCityProduct.name);
		TextView twoTitle_tv = (TextView) commonViewHolder.getView(R.id.twoTitle_tv);
		twoTitle_tv.setText(shopCityProduct.descr);
		ImageView imageView = (ImageView) commonViewHolder.getView(R.id.imageView);
		//加载图片
		ToolUtil.displayImgWithMyOption(shopCityProduct.image, imageView);
		
		return commonViewHolder.getConvertView();
	}
}
