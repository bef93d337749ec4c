/*
 * Binds news entries to list rows: each item_lv_mainframent row gets its image loaded from the
 * entry's image URI and its title and intro text set.
 */
package com.dorbedor.pancypsy.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.InformationData;

import java.util.List;

public class PsyMainLVAdapter extends CommonAdapter<InformationData.InfomationNesInfo> {

	private Context context;

	public PsyMainLVAdapter(Context context,
			List<InformationData.InfomationNesInfo> informationNesInfos) {
		super(context, informationNesInfos);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mDatas is inherited from CommonAdapter; the entry at this position supplies every field
		// shown in the row.
		InformationData.InfomationNesInfo infomationNesInfo = mDatas
				.get(position);
		// CommonViewHolder.get receives convertView and the layout id, and the view from
		// getConvertView is what the list shows for this row.
		CommonViewHolder commonViewHolder = CommonViewHolder.get(context,
				convertView, parent, R.layout.item_lv_mainframent, position);
		ImageView imageView = (ImageView) commonViewHolder
				.getView(R.id.imageView);
		TextView kl_title_tv = (TextView) commonViewHolder
				.getView(R.id.kl_title_tv);
		TextView kl_intro_tv = (TextView) commonViewHolder
				.getView(R.id.kl_intro_tv);

		ToolUtil.displayImgWithMyOption(infomationNesInfo.image, imageView);
		kl_title_tv.setText(infomationNesInfo.title);
		kl_intro_tv.setText(infomationNesInfo.intro);
		return commonViewHolder.getConvertView();
	}

}
