/*
 * A list adapter over strings whose rows are all inflated from the lv_item_enterprise_tech layout
 * through CommonViewHolder, which is given any recycled convertView to reuse.
 */
package com.dorbedor.pancypsy.amesserage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

/**
 * 消息项display适配器
 *
 */
public class PsyMessageAdapter extends CommonAdapter<String> {
	private Activity context;

	public PsyMessageAdapter(Context context, List<String> mDatas) {
		super(context, mDatas);
		// The cast requires callers to pass an Activity; any other Context fails here with a
		// ClassCastException.
		this.context = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation uses the application context instead of the Activity; the row layout and
		// position are handed to CommonViewHolder.get.
		final CommonViewHolder commonViewHolder = CommonViewHolder.get(
				context.getApplicationContext(), convertView, parent,
				R.layout.lv_item_enterprise_tech, position);

		return commonViewHolder.getConvertView();
	}
}
