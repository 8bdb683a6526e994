/*
 * Formats and parses dates with fixed patterns, and turns epoch-second timestamps into relative
 * Chinese phrases. getRightTimeOffset stores the gap between server time and the device clock in
 * timeOffset. getTimeStr adds that gap, so ages follow server time only after the offset has been
 * set. Each method builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.letv.star.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final String dateFormater = "yyyy-MM-dd";
	public static final String datetimeFormater = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormater1 = "yyyy年 MM月dd日 HH时 mm分";
	/**
	 * Server seconds minus device seconds; stays zero until getRightTimeOffset runs.
	 */
	public static int timeOffset=0;//秒
	public static String formatDateTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(datetimeFormater);
		return df.format(date);
	}
	public static String formatDateTime1(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormater1);
		return df.format(date);
	}
	public static String formatDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormater);
		return df.format(date);
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parseDateTime(String dateString) {
		SimpleDateFormat df = new SimpleDateFormat(datetimeFormater);
		Date date = null;
		try {
			date = df.parse(dateString);
		} catch (Exception e) {
		}
		return date;
	}
	public static long getLongTime(String string){
		SimpleDateFormat df = new SimpleDateFormat(datetimeFormater);
		Date date = null;
		try {
			date = df.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns epoch seconds, not milliseconds; 0 when the text is not a date.
		return date == null ? 0 : date.getTime()/1000;
	}

	public static void getRightTimeOffset(String time){
		Date date = new Date();
		// time must be epoch seconds, and non-numeric text throws NumberFormatException. For
		// example, a server time of 1000 on a device reading 990 gives an offset of 10.
		long right =Long.parseLong(time.trim());
		long curTime = date.getTime()/1000;
		LogUtil.log("CurTime---",curTime+"");
		timeOffset=(int)(right-curTime);
		LogUtil.log("timeOffset---",timeOffset+"");
	}
	public static String getTimeStr(String time) {
		if(TextUtils.isEmpty(time)) return "";
		String str = "";
		String mmstate="刚刚";
		String minstate="分钟前";
		String hstate="小时前";
		String dstate="天前";
		String mstate="月前";
		String ystate="年前";
		Date date = new Date();
		// Fractional or exponent forms such as "1234.7" are accepted and truncated toward zero.
		long timer=(long)Double.parseDouble(time.trim());
		long curTime = date.getTime()/1000;
		int minter=(int)(curTime-timer)+timeOffset;
		// A future timestamp gives a negative age and lands in the first branch. For example, 7200
		// seconds gives 7200/3600 = 2 plus the hours suffix. Months count as 30 days and years as
		// 360 days.
		if(minter<60)
			str = mmstate;
		else if(minter<60*60)
			str= minter/60+minstate;
		else if(minter<24*3600)
			str= minter/3600+hstate;
		else if(minter<30*24*3600)
			str= minter/(24*3600)+dstate;
		else if(minter<12*30*24*3600)
			str= minter/(30*24*3600)+mstate;
		else
			str= minter/(12*30*24*3600)+ystate;
		return str;
	}
}
