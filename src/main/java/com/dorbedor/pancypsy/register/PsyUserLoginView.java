/*
 * Holds the profile fields Gson fills from the user-info reply by matching field names; the login
 * fragment reads only type from it.
 */
package com.dorbedor.pancypsy.register;

import com.gallafen.panzijia.view.UserLoginView;

public class PsyUserLoginView extends UserLoginView {
	public String realName;
	public String nickName;
	public String phone;
	public String address;

	public int appId;
	
	public int type;
	public String intro;
	public int status;
	public String icon;
	public String flag;
	public int age;
	public String userName;
	
	public PsyUserLoginView(int id, String username, String password,
			String imgPath) {
		super(id, username, password, imgPath);
	}
}
