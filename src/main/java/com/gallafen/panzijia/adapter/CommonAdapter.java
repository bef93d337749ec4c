/*
 * Base list adapter that keeps the caller's list itself and answers count and item lookups from
 * it; subclasses supply getView.
 */
package com.gallafen.panzijia.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类；mDatas 公开，页面可直接替换或增删数据后 notifyDataSetChanged
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	public List<T> mDatas;

	/**
	 * context is not stored here. mDatas must be non-null because getCount calls size() on it.
	 */
	public CommonAdapter(Context context, List<T> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/** 返回位置本身，页面用 getItem((int) id) 取数据，避开列表头的偏移 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
