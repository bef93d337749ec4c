/*
 * Renders comment items as list rows. getView takes the item at the given position from mDatas,
 * which the CommonAdapter base holds. It gets a reused or new row for the comment layout through
 * CommonViewHolder.get, then fills the avatar, nickname, time and comment text from that item's
 * public fields.
 */
package com.dorbedor.pancypsy.q_and_a.smadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbedor.pancypsy.q_and_a.view.PsyQuestionCommentView.PsyQuestionCommentItem;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class PsyCommonAdapter extends CommonAdapter<PsyQuestionCommentItem>{
	private Context context;

	public PsyCommonAdapter(Context context, List<PsyQuestionCommentItem> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The position must be below the size of mDatas, or List.get throws
		// IndexOutOfBoundsException.
		PsyQuestionCommentItem psyQuestionCommentItem = mDatas.get(position);
		CommonViewHolder commonViewHolder =
				CommonViewHolder.get(context, convertView, parent, R.layout.item_psy_comment_lv, position);
		ImageView faceImageView_iv = commonViewHolder.getView(R.id.faceImageView_iv);
		ToolUtil.displayImgWithMyloginOption(psyQuestionCommentItem.icon, faceImageView_iv);
		TextView nickName_tv = commonViewHolder.getView(R.id.nickName_tv);
		nickName_tv.setText(psyQuestionCommentItem.nick_name);
		TextView time_tv = commonViewHolder.getView(R.id.time_tv);
		time_tv.setText(psyQuestionCommentItem.time);
		TextView content_tv = commonViewHolder.getView(R.id.content_tv);
		content_tv.setText(psyQuestionCommentItem.details);

		// The holder's row view is returned so the list can hand it back as convertView on a later
		// call.
		return commonViewHolder.getConvertView();
	}
	
	
	
}
