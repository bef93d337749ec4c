/*
 * Queries the external media store for each image's file path and album name, newest first, and
 * groups the paths by album. getHelper returns one shared instance, and init must supply a context
 * before getImagesBucketList is called.
 */
package com.gallafen.sendpic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读出手机中的图片，按相册分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** 相册名 -> 其中图片的路径 */
	public Map<String, List<String>> getImagesBucketList() {
		// LinkedHashMap keeps albums in the order they are first met. With the descending date
		// sort, the album holding the newest image comes first, and each album's own list is
		// newest first.
		Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
		Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cur.moveToNext()) {
			String name = cur.getString(1);
			List<String> paths = buckets.get(name);
			if (paths == null) {
				paths = new ArrayList<String>();
				buckets.put(name, paths);
			}
			paths.add(cur.getString(0));
		}
		cur.close();
		return buckets;
	}
}
