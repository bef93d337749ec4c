/*
 * Fills a chat message list with two kinds of rows. A message whose sender id equals the logged-in
 * user's id gets the self layout and the user's own avatar. Any other message gets the other
 * layout and the sender's icon. Both kinds show the message text. The row type and the layout
 * choice use the same sender test, so a recycled row is always handed back to the branch that
 * built it.
 */
package com.dorbedor.pancypsy.amesserage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbedor.pancypsy.amesserage.view.CharItemDatas;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PsyMessageItemContentAdapter extends CommonAdapter<CharItemDatas.CharItem>{

    private Context context;
    public PsyMessageItemContentAdapter(Context mContext, List<CharItemDatas.CharItem> mDatas) {
        super(mContext, mDatas);
        context = mContext;
    }


    // Two row layouts: the list recycles a row only into one of its own kind.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means the logged-in user's own messages and type 1 means all others. It must
        // match the test in getView, because the list only passes back a convertView of the same
        // type.
        return mDatas.get(position).userId == PsyToolUtil.getLoginUserId(context) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CharItemDatas.CharItem charItemModel = mDatas.get(position);
        CommonViewHolder viewHolder = null;
        TextView message_tv = null;
        // This is the same sender test as getItemViewType, so the layout picked here always
        // matches the row type.
        if(charItemModel.userId == PsyToolUtil.getLoginUserId(context)) {
            viewHolder = CommonViewHolder.get(context.getApplicationContext(), convertView,
                    parent, R.layout.item_psy_lv_myself, position);
            message_tv = viewHolder.getView(R.id.message_tv);
            ImageView imgView = viewHolder.getView(R.id.imageView);
            // An empty avatar path goes to the ToolUtil helper, and a non-empty path is loaded by
            // Picasso. The same split is used for the sender icon below.
            if (ToolUtil.isEmpty(PsyToolUtil.getUserLoginView(context).getImgPath())) {
                ToolUtil.displayImgWithMyloginOption(PsyToolUtil.getUserLoginView(context).getImgPath(), imgView);
            } else {
                Picasso.with(context).load(PsyToolUtil.getUserLoginView(context).getImgPath()).into(imgView);
            }
        }else{
            viewHolder = CommonViewHolder.get(context.getApplicationContext(), convertView,
                    parent, R.layout.item_psy_lv_other, position);
            message_tv = viewHolder.getView(R.id.message_tv);
            ImageView imgView = viewHolder.getView(R.id.imageView);
            if (ToolUtil.isEmpty(charItemModel.icon)) {
                ToolUtil.displayImgWithMyloginOption(charItemModel.icon, imgView);
            } else {
                Picasso.with(context).load(charItemModel.icon).into(imgView);
            }
        }

        message_tv.setText(charItemModel.details);
        // The holder's root view is returned, so the list can pass it back later as convertView
        // for reuse.
        return viewHolder.getConvertView();
    }
}
