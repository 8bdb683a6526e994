/*
 * Keeps several groups of app state in separate private SharedPreferences files: typed login
 * input, data saved after a successful login, dynamic hint and last-update strings, version-check
 * timestamps and global string settings. Each writer opens its file, stages puts on an Editor and
 * calls commit, which writes synchronously. Readers fill in fixed defaults, so callers always get
 * a non-null map or string. The login writers store only non-empty values, so a key left out of
 * the input map keeps whatever was stored before. clear resets four of the groups but does not
 * touch "global_configer".
 */
package com.letv.star.util.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.letv.star.util.DateUtil;
import com.letv.star.util.PreferencesUtil;
import com.letv.star.util.ToolUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil {
	/**
	 * 保存登录用户输入的资料 
	 * @param activity
	 * @param inputInfo
	 */
	public static void setLoginInputInfo(Context activity,
			Map inputInfo) {
		// A null map writes nothing and never opens the file.
		if (inputInfo != null) {
			SharedPreferences settings = activity.getSharedPreferences("login_info_preference_name",
		            Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Each value is cast to String, so a map holding any other type under one of these
			// keys throws ClassCastException here.
			String password = (String) inputInfo.get("LOGIN_PASSWORD");
			String username = (String) inputInfo.get("LOGIN_USERNAME");
			String telcode = (String) inputInfo.get("LOGIN_TELCODE");
			String pic = (String) inputInfo.get("LOGIN_PIC");
			String nickname = (String) inputInfo.get("LOGIN_NICKNAME");
			String tstate = (String) inputInfo.get("LOGIN_TSTATE");
			String sina_login_name = (String)inputInfo.get(PreferencesUtil.SINA_NICKNAME);
			String daka_login_name = (String)inputInfo.get(PreferencesUtil.DADA_NICKNAME);
			String login_type = (String) inputInfo.get("login_type");
        	// A value that fails its check is never put, so the earlier stored value survives; for
        	// example, a map with only LOGIN_USERNAME leaves a stored LOGIN_PASSWORD as it was.
        	if(ToolUtil.hasText(password)){
        		editor.putString("LOGIN_PASSWORD",
    					password);
        	}
        	if(ToolUtil.hasText(username)){
        		 editor.putString("LOGIN_USERNAME", username);
        	}
        	if(ToolUtil.hasText(telcode)){
        		editor.putString("LOGIN_TELCODE", telcode);
        	}
        	if(ToolUtil.hasText(pic)){
        		editor.putString("LOGIN_PIC", pic);
        	}
        	if(ToolUtil.hasText(nickname)){
        		editor.putString("LOGIN_NICKNAME", nickname);
        	}
        	if(ToolUtil.hasText(tstate)){
        		editor.putString("LOGIN_TSTATE", tstate);
        	}
        	if (!TextUtils.isEmpty(sina_login_name)) {
				editor.putString(PreferencesUtil.SINA_NICKNAME, sina_login_name);
			}
			if (!TextUtils.isEmpty(daka_login_name)) {
				editor.putString(PreferencesUtil.DADA_NICKNAME, daka_login_name);
			}
        	if(!TextUtils.isEmpty(login_type)){
        		editor.putString("login_type", login_type);
        	}
			editor.commit();
		}
	}
	
	/**
	 * All nine keys are always present in the result; LOGIN_TSTATE and login_type default to "0"
	 * when never written, every other key to "".
	 */
	public static Map getLoginInputInfo(Context activity){
		Map usernameMap = new HashMap();
		SharedPreferences settings = activity.getSharedPreferences("login_info_preference_name",
	            Context.MODE_PRIVATE);
		String password = settings.getString("LOGIN_PASSWORD",
				"");
		String username = settings.getString("LOGIN_USERNAME", "");
		String telcode = settings.getString("LOGIN_TELCODE", "");
		String pic = settings.getString("LOGIN_PIC", "");
		String nickname = settings.getString("LOGIN_NICKNAME", "");
		String tstate = settings.getString("LOGIN_TSTATE", "0");
		String dada_name = settings.getString(PreferencesUtil.DADA_NICKNAME, "");
		String sina_name = settings.getString(PreferencesUtil.SINA_NICKNAME, "");
		String login_type = settings.getString("login_type", "0");
		usernameMap.put("LOGIN_PASSWORD", password);
		usernameMap.put("LOGIN_USERNAME", username);
		usernameMap.put("LOGIN_TELCODE", telcode);
		usernameMap.put("LOGIN_PIC", pic);
		usernameMap.put("LOGIN_NICKNAME", nickname);
		usernameMap.put("LOGIN_TSTATE", tstate);
		usernameMap.put(PreferencesUtil.DADA_NICKNAME, dada_name);
		usernameMap.put(PreferencesUtil.SINA_NICKNAME, sina_name);
		usernameMap.put("login_type", login_type);
		return usernameMap;
	
	}
	
	/**
	 * 清理登录输入信息
	 * @param activity
	 */
	public static void clearLoginInputInfo(Context activity) {
		// Keys are overwritten with "" rather than removed, so LOGIN_TSTATE then reads back as ""
		// instead of its "0" default; LOGIN_USERNAME, login_type and the two nickname keys are
		// left as they were.
		SharedPreferences settings = activity.getSharedPreferences(
				"login_info_preference_name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LOGIN_PASSWORD", "");
		editor.putString("LOGIN_TELCODE", "");
		editor.putString("LOGIN_PIC", "");
		editor.putString("LOGIN_NICKNAME", "");
		editor.putString("LOGIN_TSTATE", "");
		editor.commit();
		
	}
	
	
	public static void setLoginSucessLetvAuthorInfo(Context activity, Map map){
		if(map != null){
			SharedPreferences settings = activity.getSharedPreferences("login_sucess_letv_author_info_preference_name",
		            Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String uid = (String)map.get("uid");
			//当用户id不为空时才保存
			if(uid != null && uid.length() > 0){
				editor.putString("uid", (String)map.get("uid"));	
			}
			String token = (String)map.get("token");
			String refresh = (String)map.get("refresh");
			String nick = (String)map.get("nick");
			if(nick != null && nick.length() > 0){
				editor.putString("nick", nick);
			}
			String pic = (String)map.get("pic");
			if (pic != null && pic.length() > 0) {
				editor.putString("pic", pic);
			}
			String sex = (String)map.get("sex");
			if(!TextUtils.isEmpty(sex)){
				editor.putString("sex", sex);
			}
			// Token and refresh are written only as a pair: if either is null or empty, neither is
			// stored and the old pair remains.
			if(token != null && refresh != null && token.length() > 0 && refresh.length() > 0){
				editor.putString("token", (String)map.get("token"));
				editor.putString("refresh", (String)map.get("refresh"));
			}
			String login_type = (String)map.get("login_type");
			if(!TextUtils.isEmpty(login_type)){
				editor.putString("login_type", login_type);
			}
			String sina = (String)map.get("sina");
			if(!TextUtils.isEmpty(sina)){
				editor.putString("sina", sina);
			}
			// Staged puts are committed only if token, refresh, uid or pic is non-empty or sina is
			// non-null; a map carrying only nick, sex or login_type reaches no commit, so those
			// puts are never written.
			if((token != null && token.length() > 0) || (refresh != null && refresh.length() > 0) ||
					(uid != null && uid.length() > 0) || pic != null && pic.length() > 0 || sina != null){
				editor.commit();	
			}
			
		}
	}
	
	/**
	 * login_type and sina default to "0" when absent, every other key to "".
	 */
	public static Map getLoginSucessLetvAuthorMapInfo(Context activity){
		Map usernameMap = new HashMap();
		SharedPreferences settings = activity.getSharedPreferences("login_sucess_letv_author_info_preference_name",
	            Context.MODE_PRIVATE);
		usernameMap.put("token", settings.getString("token",""));
		usernameMap.put("refresh", settings.getString("refresh", ""));
		usernameMap.put("uid", settings.getString("uid", ""));
		usernameMap.put("nick", settings.getString("nick", ""));
		usernameMap.put("pic", settings.getString("pic", ""));
		usernameMap.put("sex", settings.getString("sex", ""));
		usernameMap.put("login_type", settings.getString("login_type", "0"));
		usernameMap.put("sina", settings.getString("sina", "0"));
		return usernameMap;
	}
	
	public static void clearLoginSucessLetvAuthorInfo(Context activity){
		SharedPreferences settings = activity.getSharedPreferences(
				"login_sucess_letv_author_info_preference_name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// clear removes every key in this file, unlike clearLoginInputInfo, which blanks only some
		// of them.
		editor.clear();
		editor.commit();
	}
	
	public static void saveDynamicHintInfo(Context ctx, String key,String value){
		SharedPreferences settings = ctx.getSharedPreferences("dynamic_message", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getDynamicHintInfo(Context ctx, String key){
		SharedPreferences settings = ctx.getSharedPreferences("dynamic_message", Context.MODE_PRIVATE);
		// "-1" is returned when the key is absent, so a stored value of "-1" looks the same as no
		// value.
		return settings.getString(key, "-1");
	}
	
	public static void clearDynamicHintInfo(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("dynamic_message", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void saveVersionUpdateInfo(Context ctx, String key,long value){
		SharedPreferences settings = ctx.getSharedPreferences("sysParameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getLastVersionUpdateTime(Context ctx, String key){
		SharedPreferences settings = ctx.getSharedPreferences("sysParameter", Context.MODE_PRIVATE);
		// Returns 0 when the key has never been saved.
		return settings.getLong(key, 0);
	}
	
	public static void clearVersionUpdateTimeInfo(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("sysParameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Runs the four clear methods in turn; login input is only partly blanked, as described in
	 * clearLoginInputInfo.
	 */
	public static void clear(Context ctx){
		clearDynamicHintInfo(ctx);
		clearLoginInputInfo(ctx);
		clearLoginSucessLetvAuthorInfo(ctx);
		clearVersionUpdateTimeInfo(ctx);
	}
	
	
	/**
	 * 保存最后更新时间
	 * @param ctx
	 * @param key
	 * @param lastUpdateTime
	 */
	public static void saveLastUpdateTime(Context ctx, String key, String lastUpdateTime){
		// Uses the same "dynamic_message" file as the hint methods, so keys must not clash, and
		// clearDynamicHintInfo also wipes these times.
		SharedPreferences settings = ctx.getSharedPreferences(
				"dynamic_message", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, lastUpdateTime);
		editor.commit();
	}
	
	public static String getLastUpdateTime(Context ctx, String key){
		SharedPreferences settings = ctx.getSharedPreferences(
				"dynamic_message", Context.MODE_PRIVATE);
		// With no stored value, the default is the current time formatted by DateUtil, so a
		// missing key reads as "now" and differs on each call.
		return settings.getString(key, DateUtil.formatDateTime(new Date()));
	}
	
	/**
	 * 设置值
	 * @param ctx
	 * @param key
	 * @param obj
	 */
	public static void setGlobalInfo(Context ctx, String key, String obj) {
		SharedPreferences settings = ctx.getSharedPreferences("global_configer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, obj);
		editor.commit();
	}

	/**
	 * 获取全局变量
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getGlobalInfo(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"global_configer", Context.MODE_PRIVATE);
		// Returns "-1" when the key is absent.
		return settings.getString(key, "-1");
	}
	
	/**
	 * 保存新浪绑定状态、账户名和密码
	 * @param activity
	 * @param inputInfo
	 */
	public static void setSinaLoginSucessAuthorInfo(Context activity, HashMap<String, Object> inputInfo){
		// inputInfo must be non-null, or this line throws; a missing "sina" value is stored as
		// "0".
		String sina = (String)inputInfo.get("sina");
		if(sina == null){
			sina = "0";
		}
		PreferencesUtil.saveSettingInfo(activity, "sina", sina);
		String nickName = (String)inputInfo.get(PreferencesUtil.SINA_NICKNAME);
		String password = (String)inputInfo.get(PreferencesUtil.SINA_PWD);
		// Nickname and password are saved together only when both are non-null; otherwise both
		// stored values stay unchanged.
		if(nickName != null && password != null){
			PreferencesUtil.saveSettingInfo(activity, PreferencesUtil.SINA_NICKNAME, nickName);
			PreferencesUtil.saveSettingInfo(activity, PreferencesUtil.SINA_PWD, password);	
		}
		
	}
}
