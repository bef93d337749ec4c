/*
 * Adapts a list of enterprise models to list rows, each showing a name, phone, address and icon
 * image. The list is held by reference: setData swaps in the caller's own list, and addData
 * appends into whichever list is current, so after setData the caller's list grows too. Neither
 * method notifies the view, so callers must call notifyDataSetChanged afterwards for rows to
 * refresh.
 */
package com.dorbedor.pancypsy.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.Const;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.EnterpriseCategoryData;

import java.util.ArrayList;
import java.util.List;

public class PsyEnterpriseFirstSortAdapter extends BaseAdapter {

	private List<EnterpriseCategoryData.EnterpriseModel> epModels;
	private Context context;

	public PsyEnterpriseFirstSortAdapter(Context context) {
		this.context = context;
		this.epModels = new ArrayList<EnterpriseCategoryData.EnterpriseModel>();
	}
	
	public void setData(List<EnterpriseCategoryData.EnterpriseModel> ecdata) {
		this.epModels = ecdata;
	}
	
	public void addData(List<EnterpriseCategoryData.EnterpriseModel> ecdata) {
		// A null ecdata makes addAll throw NullPointerException.
		this.epModels.addAll(ecdata);
	}
	
	@Override
	public int getCount() {
		return this.epModels.size();
	}

	@Override
	public Object getItem(int position) {
		return this.epModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions with no tie to a model, so an id only holds for the list as it
		// stands.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A recycled row already carries its holder as its tag; only a fresh inflate creates and
		// attaches one.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_enprise_lv, null);
			vHolder = new ViewHolder();
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Child views are looked up on every call, recycled or not, so the holder always points at
		// this row's own views.
		vHolder.enterprise_img = (ImageView) convertView.findViewById(R.id.enterprise_img);
		vHolder.nametv = (TextView) convertView.findViewById(R.id.nametv);
		vHolder.phonetv = (TextView) convertView.findViewById(R.id.phonetv);
		vHolder.addresstv = (TextView) convertView.findViewById(R.id.addresstv);
		vHolder.nametv.setText(this.epModels.get(position).name);
		vHolder.phonetv.setText(this.epModels.get(position).phone);
		vHolder.addresstv.setText(this.epModels.get(position).address);
		ToolUtil.displayImgWithMyOption(this.epModels.get(position).icon,
				vHolder.enterprise_img);
		return convertView;
	}
	
	class ViewHolder {
		public ImageView enterprise_img;
		public TextView nametv;
		public TextView phonetv;
		public TextView addresstv;
	}
	
	private DisplayImageOptions options = Const.options();
	protected ImageLoader imgLoader = ImageLoader.getInstance();
}
