package com.gallafen.panzijia.view;

/**
 * The logged-in user's profile as the person-centre port returns it.
 */
public class PersonCenterDetail {

	/**用户id*/
	public int id;

	/**昵称*/
	public String nickName;

	/**头像*/
	public String icon;

	/**地址*/
	public String address;

	/**电话*/
	public String phone;

	/**个人简介*/
	public String intro;
}
