/*
 * On each start, walks the buttons of the stored home-page data. It loads each button image not
 * yet saved locally through Universal Image Loader, and hands each loaded bitmap with its address
 * to ToolUtil for saving into the app's files directory.
 */
package com.gallafen.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.gallafen.panzijia.util.PanguDataUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.HomePageBean;
import com.gallafen.panzijia.view.HomePageModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 缓存图片到本地：把已存首页（homepageben.json）按钮的图片存进 files 目录，
 * 首页取不到实时数据时由 ToolUtil.getLocalHomePicFromFileDir 从那里读取
 */
public class ImgCacheDownService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HomePageBean hpBean = PanguDataUtil.getInstance().getHomePageBean(this);
		// If any level of the stored data is missing, there is nothing to cache and the loop is
		// skipped.
		if (hpBean != null && hpBean.data != null && hpBean.data.button != null) {
			for (HomePageModel button : hpBean.data.button) {
				// Buttons without an image are skipped, and an empty local path counts as not yet
				// cached.
				if (!TextUtils.isEmpty(button.image) && TextUtils.isEmpty(ToolUtil.getLocalHomePicFromFileDir(this, button.image))) {
					ImageLoader.getInstance().loadImage(button.image, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A load that ends without a bitmap saves nothing.
							if (loadedImage != null) {
								ToolUtil.saveBitmapFileToFileDir(ImgCacheDownService.this, imageUri, loadedImage);
							}
						}
					});
				}
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// repeat the run.
		return START_NOT_STICKY;
	}
}
