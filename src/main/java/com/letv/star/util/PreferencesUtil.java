/*
 * Wraps two SharedPreferences files. SHARENAME holds account, share, token and Weibo nickname
 * values. SET_PREFERENCES_FILENANME holds boolean notification and privacy switches, which
 * getConfigure reads into a SetPageConfigure. Each writer commits synchronously, so the values are
 * stored when the call returns. Readers fall back to defaults: true for each switch, false for the
 * share and pstate flags, null for the Weibo nick and "-1" for other strings.
 */
package com.letv.star.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.letv.star.domain.SetPageConfigure;

public class PreferencesUtil {

    /**
     * These keys are static but not final, so reassigning one changes the file or key for every
     * caller.
     */
    public static String SHARENAME = "shareSetting";
    public static String USERNAME = "username";
    public static String USERPWD = "userpwd";
    public static String SHARESTATE = "sharestate";
    public static String SINA_NICKNAME = "sinaNickName";
    public static String DADA_NICKNAME = "daka_nickname";
    public static String SINA_PWD = "sinaPwd";
    public static String USERPIC = "userpic";
    /**
     * Used both as the preference key and, in PostInfoTask, as the request parameter name.
     */
    public static String THIRD_TOKEN = "stoken";
    public static String THIRD_TOKEN_REMINDTIME = "remindtime";
    public static String THIRD_TOKEN_CURTIME = "curtime";
    public static String SINA_USER_ID = "suid";
    private static String SET_PREFERENCES_FILENANME = "set_sharePrefrences";
    // 接收提醒
    public static String SET_OTHERATTENTION = "otherAttention";
    public static String SET_OAW = "oaw";
    public static String SET_RECEIVECOMMENT = "receiveComment";
    public static String SET_RCW = "rcw";
    public static String SET_RECEIVEREVERT = "receiveRevert";
    public static String SET_RRW = "rrw";
    public static String SET_OTHERMENTION = "otherMention";
    public static String SET_OMW = "omw";
    // 隐私设置
    public static String SET_FRIEND = "friend";
    public static String SET_FW = "fw";
    public static String SET_REL = "rel";

    public static void saveConfigure(Context context, String keyName, boolean result) {
	SharedPreferences user = context.getSharedPreferences(SET_PREFERENCES_FILENANME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = user.edit();
	// Only the eleven known switch keys are written. Any other key is ignored, but commit still
	// runs, with nothing to save. keyName must not be null.
	if (keyName.equals(SET_OTHERATTENTION)) {
	    editor.putBoolean(SET_OTHERATTENTION, result);
	} else if (keyName.equals(SET_OAW)) {
	    editor.putBoolean(SET_OAW, result);
	} else if (keyName.equals(SET_RECEIVECOMMENT)) {
	    editor.putBoolean(SET_RECEIVECOMMENT, result);
	} else if (keyName.equals(SET_RCW)) {
	    editor.putBoolean(SET_RCW, result);
	} else if (keyName.equals(SET_RECEIVEREVERT)) {
	    editor.putBoolean(SET_RECEIVEREVERT, result);
	} else if (keyName.equals(SET_RRW)) {
	    editor.putBoolean(SET_RRW, result);
	} else if (keyName.equals(SET_OTHERMENTION)) {
	    editor.putBoolean(SET_OTHERMENTION, result);
	} else if (keyName.equals(SET_OMW)) {
	    editor.putBoolean(SET_OMW, result);
	} else if (keyName.equals(SET_FRIEND)) {
	    editor.putBoolean(SET_FRIEND, result);
	} else if (keyName.equals(SET_FW)) {
	    editor.putBoolean(SET_FW, result);
	} else if (keyName.equals(SET_REL)) {
	    editor.putBoolean(SET_REL, result);
	}
	editor.commit();
    }

    public static SetPageConfigure getConfigure(Context context) {
	SharedPreferences user = context.getSharedPreferences(SET_PREFERENCES_FILENANME, Context.MODE_PRIVATE);
	SetPageConfigure spConfigure = new SetPageConfigure();
	// A missing key defaults to true, so a fresh install or a cleared file reports every switch as
	// on.
	spConfigure.setOtherAttention(user.getBoolean(SET_OTHERATTENTION, true));
	spConfigure.setOaW(user.getBoolean(SET_OAW, true));
	spConfigure.setReceiveComment(user.getBoolean(SET_RECEIVECOMMENT, true));
	spConfigure.setRcW(user.getBoolean(SET_RCW, true));
	spConfigure.setReceiveRevert(user.getBoolean(SET_RECEIVEREVERT, true));
	spConfigure.setRrW(user.getBoolean(SET_RRW, true));
	spConfigure.setOtherMention(user.getBoolean(SET_OTHERMENTION, true));
	spConfigure.setOmW(user.getBoolean(SET_OMW, true));
	spConfigure.setFriend(user.getBoolean(SET_FRIEND, true));
	spConfigure.setfW(user.getBoolean(SET_FW, true));
	spConfigure.setRel(user.getBoolean(SET_REL, true));
	return spConfigure;
    }

    public static void clearSetSharePrefrences(Context context) {
	SharedPreferences user = context.getSharedPreferences(SET_PREFERENCES_FILENANME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = user.edit();
	editor.clear();
	editor.commit();
    }

    /************************************************
     * 保存分享状态
     * 
     * @param context
     ************************************************/
    public static void saveShareState(Context context) {
	SharedPreferences user = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = user.edit();
	// Only ever stores true. Use saveState with SHARESTATE and false, or clearSharName, to reset
	// it.
	editor.putBoolean(SHARESTATE, true);
	editor.commit();

    }

    public static boolean isSavedState(Context context) {
	SharedPreferences user = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	// False until saveShareState or saveState has stored the flag.
	return user.getBoolean(SHARESTATE, false);
    }

    /************************************************
     * 保存授权状态
     * 
     * @param context
     * @param key
     * @param state
     ************************************************/
    public static void saveState(Context context, String key, boolean state) {
	SharedPreferences user = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = user.edit();
	// Writes any boolean key into the same SHARENAME file that holds the share flag and PSTATE.
	editor.putBoolean(key, state);
	editor.commit();
    }

    /************************************************
     * 保存微博昵称
     * 
     * @param context
     * @param key
     * @param weibo_nick
     ************************************************/
    public static final String WEIBO_NICK = "weibo_nick";// 用于本地保存微博昵称

    /**
     * Stores under the caller's key, but getWeiboNick reads only WEIBO_NICK, so pass WEIBO_NICK
     * for the nick to be read back.
     */
    public static void saveWeiboNick(Context context, String key, String weibo_nick) {
	SharedPreferences user = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = user.edit();
	editor.putString(key, weibo_nick);
	editor.commit();
    }

    /** 获取微博昵称 */
    public static String getWeiboNick(Context context) {
	SharedPreferences user = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	return user.getString(WEIBO_NICK, null);
    }

    public final static String PSTATE = "pstate";

    /************************************************
     * 读取 pstate 状态
     * 
     * @param context
     ************************************************/
    public static boolean isState(Context context) {
	SharedPreferences userName = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	// Nothing in this class writes PSTATE except saveState called with that key; until then the
	// result is false.
	return userName.getBoolean(PSTATE, false);
    }

    /**
     * 保存设置信息
     * 
     * @param context
     * @param key
     * @param text
     */
    public static void saveSettingInfo(Context context, String key, String text) {
	SharedPreferences userName = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = userName.edit();
	editor.putString(key, text);
	editor.commit();
    }

    public static String getValueString(Context context, String key) {
	SharedPreferences userName = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	// "-1" marks a missing value. For example, PostInfoTask sends "-1" as the token when none was
	// saved.
	return userName.getString(key, "-1");
    }

    public static void clearSharName(Context context) {
	SharedPreferences shares = context.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = shares.edit();
	editor.clear();
	editor.commit();
    }

    /**
     * Wipes both files, which resets the switches to their default of true and the share flags to
     * false.
     */
    public static void clear(Context context) {
	clearSharName(context);
	clearSetSharePrefrences(context);
    }

}
