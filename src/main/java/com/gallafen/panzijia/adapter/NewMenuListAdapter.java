/*
 * Adapter for the left menu. It shows every entry of the menu file's data after the first and
 * tints the row whose data index was last passed to changeSelected.
 */
package com.gallafen.panzijia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.update.LeftMenuData;
import com.gallafen.panzijia.util.update.MenuData;

/**
 * 左侧菜单列表：第 i 行是菜单文件的 data[i+1]（data[0] 是首页）；changeSelected 按 data 下标高亮一行，0 为不选
 */
public class NewMenuListAdapter extends CommonAdapter<MenuData> {
	private Context context;
	private int itemLayout;
	private int selected;

	public NewMenuListAdapter(LeftMenuData leftMenuData, int itemLayout, Context context) {
		// subList is a view onto data, so changes to data show here. A data list with one entry
		// gives an empty menu, and an empty data list makes subList throw.
		super(context, leftMenuData.data.subList(1, leftMenuData.data.size()));
		this.context = context;
		this.itemLayout = itemLayout;
	}

	/**
	 * Takes an index into data, not a row position; for example, dataIndex 3 highlights row 2.
	 */
	public void changeSelected(int dataIndex) {
		selected = dataIndex;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, itemLayout, null);
		}
		((TextView) convertView.findViewById(R.id.menu_title_tv)).setText(mDatas.get(position).title);
		// position + 1 maps the row back to its data index, so the default selected value of 0
		// matches no row.
		convertView.setBackgroundColor(position + 1 == selected ? 0x55FFFFFF : Color.TRANSPARENT);
		return convertView;
	}
}
