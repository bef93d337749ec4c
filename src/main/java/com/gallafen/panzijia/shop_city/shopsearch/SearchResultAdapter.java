/*
 * Renders each SearchHistoryView in the list as one item_shopsearch_history row whose
 * searchResult_tv shows that entry's searchTxt.
 */
package com.gallafen.panzijia.shop_city.shopsearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.view.CommonViewHolder;

import java.util.List;

public class SearchResultAdapter extends CommonAdapter<SearchHistoryView> {
	
	private Context context;
	
	public SearchResultAdapter(Context context, List<SearchHistoryView> mDatas) {
		super(context, mDatas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row view comes from CommonViewHolder.get with convertView passed in, and that same
		// holder's getConvertView is what getView returns.
		CommonViewHolder commonViewHolder = CommonViewHolder.get(context, convertView, parent, R.layout.item_shopsearch_history, position);
		TextView searchResult_tv = (TextView) commonViewHolder.getView(R.id.searchResult_tv);
		// mDatas is the list kept by CommonAdapter, indexed directly by position.
		searchResult_tv.setText(mDatas.get(position).getSearchTxt());
		return commonViewHolder.getConvertView();
	}
	
	
	
}
