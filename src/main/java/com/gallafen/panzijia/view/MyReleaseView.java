package com.gallafen.panzijia.view;

import java.io.Serializable;

/**
 * One menu row of "我的发布" / "我的收藏"; Serializable because it is passed on in the Intent under
 * "MyReleaseView".
 */
public class MyReleaseView implements Serializable {

	/**
	 * Keep this fixed, so the writer and the reader of the Intent extra agree on the class.
	 */
	private static final long serialVersionUID = 4087235316519082511L;

	/**菜单id*/
	public int id;

	/**端口*/
	public String port;

	/**标题*/
	public String title;

	/**菜单类型*/
	public int menu_style;
}
