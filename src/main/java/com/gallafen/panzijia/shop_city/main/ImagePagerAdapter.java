/*
 * Endless ad carousel adapter. It reports Integer.MAX_VALUE pages, builds a new stretched
 * ImageView for each page showing the image of ads[position % size], and removes that view when
 * the pager destroys the page.
 */
package com.gallafen.panzijia.shop_city.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.AdvertiseModel;

import java.util.List;

/**
 * 商圈首页广告轮播：页数不限，第 position 页显示第 position % size 条广告的图片
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<AdvertiseModel> ads;

	public ImagePagerAdapter(Context context, List<AdvertiseModel> ads) {
		this.context = context;
		// The list is kept, not copied. It must be non-empty before pages are created, since
		// position % size divides by its size.
		this.ads = ads;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page gets its own view, so pages can be added and removed independently.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// With 4 ads, page 10 shows ads[2].
		ToolUtil.displayImgWithMyOption(ads.get(position % ads.size()).image, imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
