package com.gallafen.panzijia.view;

/**
 * Reply to login, register and profile changes: status 1 is success, message is shown to the
 * user, id is the logged-in user's id.
 */
public class LoginMessage {

	/**状态*/
	public int status;

	/**提示信息*/
	public String message;

	/**用户id*/
	public int id;

	/**登录令牌*/
	public String token;
}
