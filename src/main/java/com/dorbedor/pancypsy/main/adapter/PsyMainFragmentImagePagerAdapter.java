/*
 * Feeds a ViewPager with image pages that wrap around a list of image URIs, so paging seems
 * endless, and opens a page's link, if it has one, in WebViewActivity when the page is tapped.
 * Each page is a new ImageView that is added to the container and returned as its own key, and
 * destroyItem removes it again.
 */
package com.dorbedor.pancypsy.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallafen.panzijia.WebViewActivity;
import com.gallafen.panzijia.util.ToolUtil;

import java.util.List;

public class PsyMainFragmentImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> urilists;
	private List<String> imglinks;

	public PsyMainFragmentImagePagerAdapter(Context context,
			List<String> urilists, List<String> imglinks) {
		this.context = context;
		this.urilists = urilists;
		this.imglinks = imglinks;
	}

	@Override
	public int getCount() {
		// Reports an effectively unbounded count; instantiateItem folds each position back into
		// the URI list with a modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageview = new ImageView(context);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		// position % size picks the entry: with 3 URIs, page 7 shows index 1. The list must be
		// non-empty, or the modulo divides by zero.
		if (!TextUtils.isEmpty(urilists.get(position % urilists.size()))) {
			ToolUtil.displayImgWithMyOption(
					urilists.get(position % urilists.size()), imageview);
		}
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read at the same wrapped index as the image, so the two lists pair
				// up entry by entry.
				if (imglinks != null
						&& !TextUtils.isEmpty(imglinks.get(position
								% urilists.size()))) {
					Intent intent = new Intent(context, WebViewActivity.class);
					// NEW_TASK lets startActivity run from a context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("link",
							imglinks.get(position % urilists.size()));
					context.startActivity(intent);
				}
			}
		});
		container.addView(imageview);
		return imageview;
	}
}
