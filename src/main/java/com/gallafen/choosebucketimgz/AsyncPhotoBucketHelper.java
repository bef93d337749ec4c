/*
 * Turns the album map from AlbumHelper into ImageBucket objects on a worker thread and hands the
 * list to the registered callback on the UI thread. setGetBucketList must be called before the
 * task finishes, because onPostExecute calls the callback directly.
 */
package com.gallafen.choosebucketimgz;

import android.content.Context;
import android.os.AsyncTask;

import com.gallafen.sendpic.AlbumHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在后台读出手机中的相册，读完后在界面线程交给 GetBucketList
 */
public class AsyncPhotoBucketHelper extends AsyncTask<Void, Void, List<ImageBucket>> {

	public interface GetBucketList {
		void getBucketList(List<ImageBucket> list);
	}

	private Context context;
	private GetBucketList getBucketList;

	public AsyncPhotoBucketHelper(Context context) {
		// Keeps only the application context, so a running task holds no activity.
		this.context = context.getApplicationContext();
	}

	public void setGetBucketList(GetBucketList getBucketList) {
		this.getBucketList = getBucketList;
	}

	@Override
	protected List<ImageBucket> doInBackground(Void... params) {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(context);
		List<ImageBucket> list = new ArrayList<ImageBucket>();
		for (Map.Entry<String, List<String>> entry : helper.getImagesBucketList().entrySet()) {
			ImageBucket bucket = new ImageBucket();
			// One bucket per map entry; each path becomes an unselected photo carrying its
			// bucket's name, in the map's iteration order.
			bucket.bucketName = entry.getKey();
			bucket.imagePhotoList = new ArrayList<ImagePhotoView>();
			for (String path : entry.getValue()) {
				ImagePhotoView photo = new ImagePhotoView();
				photo.path = path;
				photo.bucketName = entry.getKey();
				bucket.imagePhotoList.add(photo);
			}
			list.add(bucket);
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<ImageBucket> list) {
		getBucketList.getBucketList(list);
	}
}
