package com.gallafen.panzijia.view;

/**
 * One carousel ad (home page, product list, shop city).
 */
public class AdvertiseModel {

	/**图片*/
	public String image;

	/**
	 * Shows only the image address, which is enough for log output.
	 */
	@Override
	public String toString() {
		return "AdvertiseModel [image=" + image + "]";
	}
}
