/*
 * Renders question items as list rows. Each row shows the icon, title, description, time and a
 * reply-count label taken from a PsyQAndAItemView. Rows are reused through CommonViewHolder.get
 * with the question row layout, as in the other CommonAdapter subclasses here.
 */
package com.dorbedor.pancypsy.q_and_a.smadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbedor.pancypsy.q_and_a.view.PsyQAndAViews.PsyQAndAItemView;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class PsyQuestionAdapter extends CommonAdapter<PsyQAndAItemView>{
	private Context context;
	
	public PsyQuestionAdapter(Context context, final List<PsyQAndAItemView> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Read before the holder is fetched, so an out-of-range position throws before any view
		// work is done.
		PsyQAndAItemView psyQAndAItemView = mDatas.get(position);
		CommonViewHolder commonViewHolder = 
				CommonViewHolder.get(context, convertView, parent, R.layout.psy_item_question_lv, position);
		ImageView question_image_iv = commonViewHolder.getView(R.id.question_image_iv);
		ToolUtil.displayImgWithMyloginOption(psyQAndAItemView.icon, question_image_iv);
		TextView question_title_tv = commonViewHolder.getView(R.id.question_title_tv);
		question_title_tv.setText(psyQAndAItemView.title);
		TextView question_description_tv = commonViewHolder.getView(R.id.question_description_tv);
		question_description_tv.setText(psyQAndAItemView.details);
		TextView question_time_tv = commonViewHolder.getView(R.id.question_time_tv);
		question_time_tv.setText(psyQAndAItemView.time);
		TextView repeat_number_tv = commonViewHolder.getView(R.id.repeat_number_tv);
		// number is a String and is inserted as is between full-width brackets, so "5" gives
		// 回复（5）, and a null number prints the text null.
		repeat_number_tv.setText("回复（"+psyQAndAItemView.number+"）");
		return commonViewHolder.getConvertView();
	}
}
