/*
 * Configures the shared ImageLoader once at process start and holds the app-wide list of photos
 * picked across albums.
 */
package com.gallafen.panzijia;

import android.app.Application;

import com.gallafen.choosebucketimgz.ImagePhotoView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化 ImageLoader，各页面直接使用 ImageLoader.getInstance()
 */
public class GenesysApp extends Application {

	/** 跨相册选中的图片（choosebucketimgz） */
	private List<ImagePhotoView> allChooseImgphotoList = new ArrayList<ImagePhotoView>();

	/**
	 * Returns the live list, not a copy; callers that change it change the shared selection.
	 */
	public List<ImagePhotoView> getAllChooseImgphotoList() {
		return allChooseImgphotoList;
	}

	public void setAllChooseImgphotoList(List<ImagePhotoView> allChooseImgphotoList) {
		this.allChooseImgphotoList = allChooseImgphotoList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loader threads run at priority 3 (5 minus 2), one cached bitmap per image, MD5-named
		// disk cache files, and the newest queued request loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
