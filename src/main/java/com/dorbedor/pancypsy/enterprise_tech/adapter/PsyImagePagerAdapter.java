/*
 * Shows a list of image URLs as pager pages, creating one fit-centred ImageView per page when the
 * pager asks for it and removing it when the pager discards it; the page count is the list size.
 */
package com.dorbedor.pancypsy.enterprise_tech.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallafen.panzijia.util.ToolUtil;

import java.util.List;

public class PsyImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> urilists;

    public PsyImagePagerAdapter(Context context, List<String> urilists) {
        this.context = context;
        this.urilists = urilists;
    }

    /**
     * The object is the ImageView returned by instantiateItem, so it is removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageview = new ImageView(context);

        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An empty URL leaves the page blank, but the view is still added so the pager has a page.
        if (!TextUtils.isEmpty(urilists.get(position % urilists.size())))
            ToolUtil.displayImgWithMyOption(urilists.get(position), imageview);
        container.addView(imageview);
        return imageview;
    }

    @Override
    public int getCount() {
        return urilists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
