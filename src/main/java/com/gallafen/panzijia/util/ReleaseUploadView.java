/*
 * Holds one supply-or-demand post as public fields, which the constructor fills in the order menu,
 * app, user, sort, type, title, tel, info, time, category and files; files keeps the same array
 * the caller passed.
 */
package com.gallafen.panzijia.util;

import java.io.File;

/**
 * 一条待发布的供求信息（ReleaseFragment 填好，ReleaseImgUploadService 连同图片上传）
 */
public class ReleaseUploadView {

	public int menu_id;
	public int app_id;
	public int user_id;
	/** 供求栏目id */
	public int sort_id;
	/** 栏目名称 */
	public String type;
	public String title;
	public String tel;
	public String info;
	public String time;
	public int category_id;
	/** 压缩后的图片 */
	public File[] files;

	public ReleaseUploadView(int menu_id, int app_id, int user_id, int sort_id, String type, String title, String tel,
			String info, String time, int category_id, File[] files) {
		this.menu_id = menu_id;
		this.app_id = app_id;
		this.user_id = user_id;
		this.sort_id = sort_id;
		this.type = type;
		this.title = title;
		this.tel = tel;
		this.info = info;
		this.time = time;
		this.category_id = category_id;
		this.files = files;
	}
}
