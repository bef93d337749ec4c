/*
 * Shows a row of images from a list of URL strings and opens a pager when one is tapped.
 * onCreateViewHolder inflates the item layout and stores its ImageView in the holder.
 * onBindViewHolder loads the URL for that position into the image and sets a click listener. The
 * listener starts PsyImagePagerActivity with the whole list and the tapped position.
 */
package com.dorbedor.pancypsy.q_and_a.smadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.ToolUtil;

import java.io.Serializable;
import java.util.List;

public class PsyQuestionDetailReclyAdapter extends RecyclerView.Adapter<PsyQuestionDetailReclyAdapter.ViewHolder> {
    Context context;
    List<String> recycleImageDatas;

    public PsyQuestionDetailReclyAdapter(Context context, List<String> data) {
        this.context=context;
        this.recycleImageDatas=data;
    }

    /**
     * Only replaces the list reference. The item count and later binds read the new list from then
     * on.
     */
    public void setData(List<String> recycleDatas){
        this.recycleImageDatas=recycleDatas;
    }
    @Override
    public int getItemCount() {
        // recycleImageDatas must not be null, because size() is called on it directly.
        return recycleImageDatas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final String imageUrl = recycleImageDatas.get(position);
        ToolUtil.displayImgWithMyOption(imageUrl, viewHolder.image);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				LogSer.e(imageUrl);
				 Intent intent = new Intent(context, PsyImagePagerActivity.class);
	              // The cast needs the list's runtime class to be Serializable, such as ArrayList,
	              // or it throws ClassCastException. The pager gets the full list, not just the
	              // tapped URL.
	              intent.putExtra("imageUrls", (Serializable)recycleImageDatas);
	              // position is the value captured when this holder was bound.
	              intent.putExtra("position", position);
	              context.startActivity(intent);
				
			}
		});
    }

    @Override
    public PsyQuestionDetailReclyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_psy_recycleimage, null);
        ViewHolder vh = new ViewHolder(view);
        // The image field is filled here after construction, because the ViewHolder constructor
        // leaves it unset.
        vh.image = (ImageView) view.findViewById(R.id.imageView1);
        return vh;
    }

    /**
     * Holds only the image view; onCreateViewHolder assigns it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
