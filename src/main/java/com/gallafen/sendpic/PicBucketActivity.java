/*
 * Shows each album from AlbumHelper as a grid cell with its newest image and its picture count.
 * Tapping an album wraps its paths in ImageItems and opens ImageGridActivity for a result. When
 * that returns, this screen finishes with result 100 only if Bimp.drr was replaced in the
 * meantime. Otherwise it stays open.
 */
package com.gallafen.sendpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallafen.panzijia.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 手机中的相册列表。点一个相册进入 ImageGridActivity 选图；确认后选中的路径在 Bimp.drr，
 * 以结果码 100 返回调用者
 */
public class PicBucketActivity extends Activity {

	private Map<String, List<String>> buckets;
	private List<String> bucketNames;
	private List<String> drrWhenOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_bucket);
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		buckets = helper.getImagesBucketList();
		// Copies the keys once so that cells can be found by position. The order is the map's,
		// with the album of the newest image first.
		bucketNames = new ArrayList<String>(buckets.keySet());

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return bucketNames.size();
			}

			@Override
			public Object getItem(int position) {
				return bucketNames.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PicBucketActivity.this, R.layout.grid_bucketsactivity, null);
				}
				// Each album list holds at least one path, because AlbumHelper creates a list only
				// when adding a path to it. So get(0), the newest image, is always present.
				List<String> paths = buckets.get(bucketNames.get(position));
				Picasso.with(PicBucketActivity.this).load(new File(paths.get(0))).resize(200, 200).centerCrop()
						.into((ImageView) convertView.findViewById(R.id.imageView1));
				((TextView) convertView.findViewById(R.id.textView1)).setText(bucketNames.get(position) + "(" + paths.size() + ")");
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<ImageItem> items = new ArrayList<ImageItem>();
				for (String path : buckets.get(bucketNames.get(position))) {
					ImageItem item = new ImageItem();
					item.imagePath = path;
					items.add(item);
				}
				// Keeps the list object itself, not a copy, so onActivityResult can tell by
				// identity whether Bimp.drr was swapped for a new list.
				drrWhenOpened = Bimp.drr;
				Intent intent = new Intent(PicBucketActivity.this, ImageGridActivity.class);
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) items);
				// The request code and the result code are not checked on return; only the
				// identity of Bimp.drr decides what happens.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 图片页确认时 Bimp.drr 换成了新的选择；返回键退出时不变，留在相册列表
		if (Bimp.drr != drrWhenOpened) {
			setResult(100);
			finish();
		}
	}
}
