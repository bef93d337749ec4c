package com.gallafen.panzijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.view.EnterpriseCategoryData.IndustryCategory;

import java.util.List;

/**
 * 行业分类列表适配器：每行显示分类名称
 */
public class EnterpriseFirstAdapter extends CommonAdapter<IndustryCategory> {
	private Context context;

	/**
	 * Lists industry categories, showing each category's name in a recycled recruitment row
	 * layout.
	 */
	public EnterpriseFirstAdapter(Context context, List<IndustryCategory> mDatas) {
		super(context, mDatas);
		// Kept for inflating rows, because the base class does not store the context.
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with parent and false applies the parent's layout params without attaching
			// the row; the ListView attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_recruitment, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_recurite)).setText(mDatas.get(position).name);
		return convertView;
	}
}
