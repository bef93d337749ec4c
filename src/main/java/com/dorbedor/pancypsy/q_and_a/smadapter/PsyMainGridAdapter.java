/*
 * Shows local image files in a grid. Each cell loads its picture from a file URI that is built
 * from the File at that position.
 */
package com.dorbedor.pancypsy.q_and_a.smadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.io.File;
import java.util.List;

public class PsyMainGridAdapter extends CommonAdapter<File>{
	private Context context;

	public PsyMainGridAdapter(Context context, final List<File> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		CommonViewHolder commonViewHolder =
				CommonViewHolder.get(context, convertView, parent, R.layout.item_imgchoose_gv, position);
		ImageView buttonImg = commonViewHolder.getView(R.id.buttonImg);
		String imgUri="file://"+mDatas.get(position).getAbsolutePath();
        ToolUtil.displayImgWithMyOption(imgUri, buttonImg);
		return commonViewHolder.getConvertView();
	}
	
	
	
}
