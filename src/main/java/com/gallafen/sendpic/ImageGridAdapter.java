/*
 * Backs the picture grid of one album. Each cell shows a cropped 200 px thumbnail, plus a check
 * mark when its path is in Bimp.everyBucktelPics. Tapping a cell toggles its path in that shared
 * list and reports the new selection size through TextCallback.
 */
package com.gallafen.sendpic;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallafen.panzijia.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 一个相册的图片，点击选中或取消，选中的路径记在 Bimp.everyBucktelPics
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	private Activity act;
	private List<ImageItem> dataList;
	private TextCallback textcallback;

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		this.dataList = list;
	}

	/**
	 * Must be called before any cell is tapped, because the click handler calls the callback
	 * without a null check.
	 */
	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.grid_photoviewinbucketactivity, null);
		}
		final String path = dataList.get(position).imagePath;
		final ImageView selected = (ImageView) convertView.findViewById(R.id.isselectedImg);
		Picasso.with(act).load(new File(path)).resize(200, 200).centerCrop().into((ImageView) convertView.findViewById(R.id.imageView1));
		selected.setVisibility(Bimp.everyBucktelPics.contains(path) ? View.VISIBLE : View.GONE);
		// The listener is set again on each bind, so a recycled cell toggles the path of its
		// current position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns whether the path was there, so one call both tests and unselects;
				// otherwise the path is added.
				if (Bimp.everyBucktelPics.remove(path)) {
					selected.setVisibility(View.GONE);
				} else {
					Bimp.everyBucktelPics.add(path);
					selected.setVisibility(View.VISIBLE);
				}
				// Reports the total selected count across the shared list, for example 3 after
				// tapping a third unselected image.
				textcallback.onListen(Bimp.everyBucktelPics.size());
			}
		});
		return convertView;
	}
}
