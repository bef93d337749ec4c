/*
 * Action strings, each built by appending a suffix to PsyConstants.PSY_UPDATE_1_JSON, so every
 * value begins with that file name.
 */
package com.dorbedor.pancypsy.util;

/**
 * The fields are public and not final, so other code can reassign them.
 */
public class PsyBrocastAction {
	
	/**登录成功*/
	public static String ACTION_LOGINSUCCESS = PsyConstants.PSY_UPDATE_1_JSON+"LOGIN_SUCCESS";
	
	/**取消登录**/
	public static String ACTION_CANCEL_LOGIN = PsyConstants.PSY_UPDATE_1_JSON+"CANCEL_LOGIN";
	
	/** 修改昵称**/
	public static String ACTION_NICKNAME_CHANGE = PsyConstants.PSY_UPDATE_1_JSON+"NICKNAME_CHANGE";
	
	/** 切换头像**/
	public static String ACTION_USER_FACE_CHANGE = PsyConstants.PSY_UPDATE_1_JSON+"USER_FACE_CHANGE";
	
	/** 自已的 新消息， 新作 */
	public static String ACTION_NEWPESONCENTER_CHANGE = PsyConstants.PSY_UPDATE_1_JSON+"NEWPESONCENTER_CHANGE";
}
