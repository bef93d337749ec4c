/*
 * An album name with the photos found in it.
 */
package com.gallafen.choosebucketimgz;

import java.util.List;

/**
 * 一个相册及其中的图片
 */
public class ImageBucket {
	public String bucketName;
	public List<ImagePhotoView> imagePhotoList;
}
