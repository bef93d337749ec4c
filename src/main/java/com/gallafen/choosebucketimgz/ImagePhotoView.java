/*
 * One image path, its album name and a selection flag.
 */
package com.gallafen.choosebucketimgz;

/**
 * 相册中的一张图片
 */
public class ImagePhotoView {
	public String path;
	public String bucketName;
	public boolean isSelected;
}
