/*
 * Shows first-level shop categories as a list of names and highlights at most one row, the one
 * whose position was last passed to setSelect. Highlighted rows get a white background and pink
 * text; all other rows get a grey background and black text.
 */
package com.gallafen.panzijia.shop_city.shopcategory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.shop_city.main.ShopCityInitDataView;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class FirstCategoryLvAdapter extends CommonAdapter<ShopCityInitDataView.ShopCategoryModel>{
    private Context context;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted until
     * setSelect runs.
     */
    private int selector = -1;

    public FirstCategoryLvAdapter(Context context, List<ShopCityInitDataView.ShopCategoryModel> mDatas) {
        super(context, mDatas);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.get(context, convertView, parent, R.layout.item_shopcategory_firstcategory, position);
        TextView category_tv = (TextView) commonViewHolder.getView(R.id.category_tv);
        category_tv.setText(mDatas.get(position).name);
        View view = commonViewHolder.getView(R.id.ll);
        // The colour is set in both branches because recycled row views keep colours from the row
        // they showed before.
        if (position != selector) {
            view.setBackgroundColor(Color.parseColor("#F3F4F6"));
            category_tv.setTextColor(Color.BLACK);
        }else {
            view.setBackgroundColor(Color.WHITE);
            category_tv.setTextColor(Color.parseColor("#E3717D"));
        }

        return commonViewHolder.getConvertView();
    }

    /**
     * Only the position is used, so callers may pass null for parent and view;
     * notifyDataSetChanged redraws every visible row, which clears the old highlight.
     */
    public void setSelect(AdapterView<?> parent, View view, int position) {
        this.selector = position;
        notifyDataSetChanged();
    }
}
