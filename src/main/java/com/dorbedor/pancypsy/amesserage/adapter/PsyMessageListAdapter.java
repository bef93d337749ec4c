/*
 * Shows one list row per conversation and binds only each entry's title into the row layout. Rows
 * are reused through CommonViewHolder, so each call just looks up the title view and sets its
 * text.
 */
package com.dorbedor.pancypsy.amesserage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbedor.pancypsy.amesserage.view.ClientCharListData;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class PsyMessageListAdapter extends CommonAdapter<ClientCharListData.ClientCharModel>{

    private Context context;
    public PsyMessageListAdapter(Context mContext, List<ClientCharListData.ClientCharModel> mDatas) {
        super(mContext, mDatas);
        context = mContext;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ClientCharListData.ClientCharModel client_charListModel = mDatas.get(position);

        // CommonViewHolder.get works from convertView and the row layout, and the view it returns
        // is what the list reuses.
        CommonViewHolder viewHolder = CommonViewHolder.get(
                context.getApplicationContext(), convertView,
                parent, R.layout.item_lv_psymessagelist, position);

        TextView title_tv = viewHolder.getView(R.id.title_tv);
        title_tv.setText(client_charListModel.title);
        return viewHolder.getConvertView();
    }
}
