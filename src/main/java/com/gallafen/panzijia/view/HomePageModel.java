package com.gallafen.panzijia.view;

/**
 * One button of the home grid; menu_style picks the screen it opens, like MenuData.
 */
public class HomePageModel {

	/**标题*/
	public String title;

	/**菜单类型*/
	public int menu_style;

	/**端口*/
	public String port;

	/**图片*/
	public String image;

	/**
	 * Used for logging. image is the address that ImgCacheDownService caches into the files
	 * directory.
	 */
	@Override
	public String toString() {
		return "HomePageModel [title=" + title + ", menu_style=" + menu_style
				+ ", port=" + port + ", image=" + image + "]";
	}
}
