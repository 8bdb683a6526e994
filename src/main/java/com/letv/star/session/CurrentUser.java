/*
 * Holds the logged-in user's profile and tokens in static fields, so every caller shares one
 * state. On first use of the class, a static initializer reads the saved login map from
 * preferences, then fills the fields with initUser followed by initUserToken. initUser gives
 * absent keys a default, while initUserToken overwrites only fields whose keys are present, so the
 * token step must come second.
 */
package com.letv.star.session;

import com.letv.star.LetvApplication;
import com.letv.star.util.LogUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.Serializable;
import java.util.HashMap;

public class CurrentUser  implements Serializable{

	/**
	 * Every field is static, so serializing an instance carries none of this state.
	 */
	public CurrentUser(){
	}
	
	public static String uid;// 用户ID
	public static String nickName;// 用户名
	
	public static String password;// 密码
	public static int loginType;// 登录类型
	public static boolean isBroadcastType = false;
	
	public static String age;// 年龄
	public static String sex;// 性别
	
	public static String tstate;// 实名认证状态
	
	public static String sina;//新浪微博
	
	
	public static String phone="";// 手机号码
	public static String email;// 邮箱
	public static String picUrl="";// 头像url
	
	public static String latitude;//纬度
	public static String longitude;//经度
	
	public static String postionInfo;//所在地址
	
	public static String token;//登陆标签
	public static String refresh_token;//重刷登陆
	
	static{
		HashMap<String, String> map = (HashMap<String, String>) PreferenceUtil.getLoginSucessLetvAuthorMapInfo(LetvApplication.getContext());
		// A missing saved map becomes empty, so every field takes its default; initUser would fail
		// on null.
		if(map == null) {map = new HashMap<String, String>(); }
		initUser(map);
		initUserToken(map);
	}
	
	
	 /**
	  *  uid:用户id 
	  *  nick:用户昵称
	  *  pic:用户头像
	  *  sex:用户性别
	  *  age:用户年龄
	  *  tel:手机号码
	  *  mail：邮箱地址
	  *  pwd 账号登录密码
	  *  tstate 实名认证状态
	  *  lat 纬度
	  *  lon 经度
	  *  location 当前地址；
	  *  login_type 登录类型
	  *  sina 新浪微博
	  */
	 public static void initUser(HashMap<String,String> map){
		 uid = (map.get("uid") == null) ? "" : map.get("uid");
		 nickName = (map.get("nick") == null) ? "" : map.get("nick");
		 password = (map.get("pwd") == null) ? "" : map.get("pwd");
		 // Absent keys fall back to fixed values: age "20", sex "1", the default location text,
		 // and empty strings elsewhere.
		 age = (map.get("age") == null) ? "20" : map.get("age");
		 sex = (map.get("sex") == null) ? "1" : map.get("sex");
		 latitude = (map.get("lat") == null) ? "" : map.get("lat");
		 longitude = (map.get("lon") == null) ? "" : map.get("lon");
		 postionInfo = (map.get("location") == null) ? "中国，北京" : map.get("location");
		 picUrl = (map.get("pic") == null) ? "" : map.get("pic");
		 phone = (map.get("tel") == null) ? "" : map.get("tel");
		 email = (map.get("mail") == null) ? "" : map.get("mail");
		 tstate = (map.get("tstate") == null) ? "" : map.get("tstate");
		 // A login_type present but not numeric makes Integer.valueOf throw NumberFormatException.
		 loginType = (map.get("login_type") == null) ? 0 : Integer.valueOf(map.get("login_type"));
		 sina = (map.get("sina") == null) ? "" : map.get("sina");
		 
	 }
	 
	 @SuppressWarnings("rawtypes")
	 public static void initUserToken(HashMap map){
		 if(map!=null){
			 // The same map already set uid in initUser, so this assigns it again; absent token or
			 // refresh keys leave the earlier token values untouched.
			 if(map.get("uid")!=null){
				 uid = (String)map.get("uid");
			 }
			 if(map.get("token")!=null){
				 token = (String)map.get("token");
			 }
			 if(map.get("refresh")!=null){
				 refresh_token = (String)map.get("refresh");
			 }
			 // The log shows the uid but only whether each token is set, masking the token values.
			 LogUtil.log("love","uid:"+uid+" token:"+(token==null?"null":"***")+" refresh_token:"+(refresh_token==null?"null":"***"));
		 }
	 }
	 
}
