package com.gallafen.panzijia.view;

import java.util.List;

/**
 * Detail of one institution: its card, its introduction and its qualifications.
 */
public class EnterpriseInfoModel {

	/**id*/
	public int id;

	/**名称*/
	public String name;

	/**电话*/
	public String phone;

	/**地址*/
	public String address;

	/**图片*/
	public String image;

	/**简介*/
	public String intro;

	/**资质说明*/
	public String qualification_text;

	/**资质图片*/
	public List<String> qualification_image;
}
