/*
 * Serializable so that a list of them can go into an Intent extra.
 */
package com.gallafen.sendpic;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	public String imagePath;
}
