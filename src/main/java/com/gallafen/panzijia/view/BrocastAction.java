package com.gallafen.panzijia.view;

import com.gallafen.panzijia.util.Constants;

/**
 * 登录相关的广播
 */
public class BrocastAction {

	/** 登录成功 */
	public static String ACTION_LOGINSUCCESS = Constants.UPDATE_1_JSON + "LOGIN_SUCCESS";

	/** 取消登录 */
	public static String ACTION_CANCEL_LOGIN = Constants.UPDATE_1_JSON + "CANCEL_LOGIN";

	/** 修改昵称 */
	public static String ACTION_NICKNAME_CHANGE = Constants.UPDATE_1_JSON + "NICKNAME_CHANGE";

	/** 切换头像 */
	public static String ACTION_USER_FACE_CHANGE = Constants.UPDATE_1_JSON + "USER_FACE_CHANGE";
}
