/*
 * Keeps login and first-run state in shared preferences and builds server URLs. The first-run flag
 * lives in one preferences file; the login flag, account, user id, avatar path and login type
 * share a second file, written by the setters and read back by the getters. Every URL is built
 * from a host and port that system properties can override, plus a path under /xlzx.
 */
package com.dorbedor.pancypsy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallafen.panzijia.view.UserLoginView;

public class PsyToolUtil {
	public static String APPTAG = "PSY";
	/**
	 * System properties psy.host and psy.port override these defaults; they are read once, when
	 * the class loads.
	 */
	public static String PSYHOST=System.getProperty("psy.host", "192.168.0.61");
	public static String PSYPORT=System.getProperty("psy.port", "8080");

	/** 设置第一次启动的状态 */
	public static void setFirstRun(Context context, boolean isFirstRun) {

		// The preferences file name is APPTAG plus "ISFIRTSTRUN", so "PSYISFIRTSTRUN" here.
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "ISFIRTSTRUN",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("isFirstRun", isFirstRun).commit();

	}

	/** true if the it is first to run, or else return false */
	public static boolean isFirstRun(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "ISFIRTSTRUN",
				Context.MODE_PRIVATE);
		// Reports true until setFirstRun stores a value.
		return sp.getBoolean("isFirstRun", true);

	}
	
	/**
	 * Storing false also removes account, password and id; imgPath and the login type remain.
	 */
	public static void setLoginStatu(Context context, boolean statu) {

		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("loginState", statu).commit();
		
		if(!statu){			
			sp.edit().remove("account").commit();
			sp.edit().remove("password").commit();
			sp.edit().remove("id").commit();
		}}
	
	public static void setLoginMessage(Context context,String account,String password,int id,String imgPath){
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);
		sp.edit().putString("account", account).commit();
		// The password is not stored on the device; no screen needs it after the login.
		sp.edit().remove("password").commit();
		sp.edit().putInt("id", id).commit();	
		sp.edit().putString("imgPath", imgPath).commit();
	}

	public static void setLoginType(Context context, int type) {
		// loginType
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);

		sp.edit().putInt("type", type).commit();

	}

	public static int getLoginType(Context context) {

		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);
		// Gives 1 when no type has been stored.
		return sp.getInt("type", 1);

	}

	public static boolean getLoginStatu(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);
		return sp.getBoolean("loginState", false);
	}
	
	public static int getLoginUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);
		// Gives -1 when no id is stored, the same marker getUserLoginView treats as logged out.
		return sp.getInt("id", -1);
	}
	
	/**
	 * Returns null unless an id is stored; the password read is normally null because
	 * setLoginMessage removes it.
	 */
	public static UserLoginView getUserLoginView(Context context){
		SharedPreferences sp = context.getSharedPreferences(APPTAG + "login",
				Context.MODE_PRIVATE);
		int id = sp.getInt("id", -1);
		String account = sp.getString("account", null);
		String password = sp.getString("password", null);
		String imgPath = sp.getString("imgPath", null);
		
		if(id!=-1){
			return new UserLoginView(id, account, password,imgPath);
		}else{
			return null;
		}
		
	}
	
	public static String getPublicPrefixPort()
	{
		
		return "http://"+PSYHOST+":"+PSYPORT + "/xlzx";
		
	}
	public static String getQuestionAndAnwser(){
		
		
		return getPublicPrefixPort() + "/client/consult.do";
	}
	
	public static String getPsyRegisterUri(){
		
		// Builds the same prefix inline, so it equals getPublicPrefixPort() plus
		// "/client/user.do".
		return "http://"+PSYHOST+":"+PSYPORT +"/xlzx/client/user.do";
	}

	public static String getEnterPriseUrlPort(){
		return "http://"+PSYHOST+":"+PSYPORT +"/xlzx/client/enterprise.do";
	}
	
	public static String getZixunPerson(){
		return getPublicPrefixPort()+ "/client/person.do";
	}

	
	public static String getEnterpriseTech(){
		return getPublicPrefixPort()+ "/client/train.do";
	}

	public static String getHomeFragment(){
		return getPublicPrefixPort() + "/client/home.do";
	}
	
	public static String getHomeNews(){
		return getPublicPrefixPort()+ "/client/news.do";
	}
	
	public static String getChars(){
		return getPublicPrefixPort() + "/client/char.do";
	}
	
	
}
