/*
 * Static helpers for text, time, size and distance formatting, MD5, contacts, and launching
 * screens. A single static field is shared by every caller: lastClickTime, used by
 * isFastDoubleClick. The play methods all start PlayActivity with an explicit class, passing a
 * different action string and different extras for each source.
 */
package com.letv.star.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.tools.vedioplayer.PlayActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用小工具（文字、时间、MD5、播放入口等）。
 */
public class ToolUtil {

	/**
	 * One value for the whole process, so a click on any screen counts against the next click
	 * anywhere.
	 */
	private static long lastClickTime = 0;

	/**
	 * 字符串有内容（非 null、去掉首尾空白后不为空）时返回 true。
	 */
	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 时长（秒）转成 "mm:ss" 或 "h:mm:ss"；不是数字时原样返回。
	 */
	public static String tansferMinitute(String duration) {
		try {
			// Parses as a double and truncates, so "125.9" becomes 125 seconds, which is "02:05".
			return stringForTime((int) Double.parseDouble(duration));
		} catch (Exception e) {
			return duration;
		}
	}

	/**
	 * 秒数转成 "mm:ss"，超过一小时为 "h:mm:ss"
	 */
	public static String stringForTime(int sec) {
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, which is "1:02:05".
		int seconds = sec % 60;
		int minutes = (sec / 60) % 60;
		int hours = sec / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * 字数：汉字等非 ASCII 字符算 2，ASCII 字符算 1（昵称“两个汉字或者4个英文字母”）。
	 */
	public static int getWordCount(String str) {
		int count = 0;
		if (str == null) {
			return count;
		}
		for (int i = 0; i < str.length(); i++) {
			// "张a" counts 2 + 1 = 3.
			count += (str.charAt(i) < 128) ? 1 : 2;
		}
		return count;
	}

	/**
	 * 拼音的首字母（大写），不是字母时返回 "#"
	 */
	public static String getAlpha(String pinyin) {
		if (pinyin == null || pinyin.trim().length() == 0) {
			return "#";
		}
		// Leading spaces are skipped before the first character is taken, so " zhang" gives "Z".
		char c = Character.toUpperCase(pinyin.trim().charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}

	/**
	 * 字符串的 MD5（32 位小写十六进制）
	 */
	public static String toMd5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// A null str throws NullPointerException, which the catch below turns into a null
			// result.
			digest.update(str.getBytes("UTF-8"));
			return toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 文件内容的 MD5（分块读取整个文件，适合大文件），失败时返回 null
	 */
	public static String getMD5L(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 16 KB chunks, so the file is never held in memory all at once.
			byte[] buffer = new byte[16 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes from sign-extending, so -1 prints as "ff" and
			// each byte gives exactly two characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 比例转成百分数，例如 0.256 为 "25%"
	 */
	public static String getPercentNum(double num) {
		// The cast truncates, so 0.999 gives "99%".
		return (int) (num * 100) + "%";
	}

	/**
	 * 字节数转成 "B"/"KB"/"MB"/"GB" 文字
	 */
	public static String formatFromSize(long size) {
		// Each unit starts at 1024 of the one below it; 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.2fMB", size / (1024.0 * 1024));
		}
		return String.format("%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * 距离（米）转成 "xx米" 或 "x.x公里"；不是数字时原样返回。
	 */
	public static String tansferDistance(String dis) {
		try {
			double meter = Double.parseDouble(dis);
			// 999.9 meters truncates to "999米", while 1500 gives "1.5公里".
			if (meter < 1000) {
				return (int) meter + "米";
			}
			return String.format("%.1f公里", meter / 1000);
		} catch (Exception e) {
			return dis;
		}
	}

	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 两次点击间隔小于 500 毫秒时返回 true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// The time is updated even when the click is rejected, so a steady run of quick clicks
		// keeps returning true; the first call compares against 0 and returns false.
		lastClickTime = time;
		return interval < 500;
	}

	/**
	 * 是否为 http:// 或 https:// 开头的网址
	 */
	public static boolean checkHttp(String url) {
		if (url == null) {
			return false;
		}
		return url.trim().matches("(?i)^https?://[\\w\\-]+(\\.[\\w\\-]+)+(:\\d+)?(/\\S*)?$");
	}

	/**
	 * 发布内容的文字：去掉首尾空白，null 为 ""
	 */
	public static String dealText(String text) {
		if (text == null) {
			return "";
		}
		return text.trim();
	}

	/**
	 * 读取通讯录，key 为电话号码（去掉空格和 "-"），value 为联系人姓名
	 */
	public static Map<String, String> getPhoneNumber(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				String name = cursor.getString(1);
				if (number != null) {
					// Spaces and dashes are removed so numbers written in different ways share one
					// key; a later contact with the same number replaces the earlier name.
					number = number.replace(" ", "").replace("-", "");
					map.put(number, name);
				}
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * 打开发短信界面
	 */
	public static void smsShow(Context context, String tel, String msg) {
		// The smsto: scheme opens the messaging app with the recipient filled in and the text
		// passed as the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
		intent.putExtra("sms_body", msg);
		context.startActivity(intent);
	}

	/**
	 * 解析 json 数组文本，返回 ArrayList<HashMap<String, Object>>
	 */
	public static Object ananlyzeBaseJsonArray(String key, String json) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		new AnalyzeJson4BaseImpl().ananlyzeBaseJsonArray(key, json, hashMap);
		// Returns whatever the parser stored under key, or null when it stored nothing.
		return hashMap.get(key);
	}

	/**
	 * 两点连线与水平方向的夹角（0~90 度）
	 */
	public static double getAngle(float x0, float y0, float x1, float y1) {
		// Using the absolute differences keeps the angle between 0 and 90 degrees; two equal
		// points give 0.
		return Math.toDegrees(Math.atan2(Math.abs(y1 - y0), Math.abs(x1 - x0)));
	}

	/**
	 * 启动已安装的应用，没有安装时打开下载地址
	 */
	public static void startAppByPackageName(Context context, String packageName,
			String downloadUrl) {
		// Returns null when no launchable activity is installed for the package, which switches to
		// opening downloadUrl.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
		}
		context.startActivity(intent);
	}

	/**
	 * 播放时间线上的视频
	 */
	public static void playTimeLineVedio(Context context, String mmsid, String url,
			String title, String imgSize) {
		Intent intent = new Intent("com.letv.star.timeline");
		// setClass makes the intent explicit, so PlayActivity receives it whatever the action
		// string is.
		intent.setClass(context, PlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("mmsid", mmsid);
		intent.putExtra("title", title);
		// The image size travels under the extra key "data", not under a key named after it.
		intent.putExtra("data", imgSize);
		context.startActivity(intent);
	}

	/**
	 * 播放广场（片库）的视频
	 */
	public static void playSquareVedio(Context context, String cid, String id,
			String isalbum, String title) {
		Intent intent = new Intent("com.letv.star.square");
		intent.setClass(context, PlayActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("cid", cid);
		intent.putExtra("title", title);
		// isalbum is passed through as a string, exactly as given.
		intent.putExtra("isalbum", isalbum);
		context.startActivity(intent);
	}

	/**
	 * 播放私信里的视频
	 */
	public static void playPmVedio(Context context, String vid, String pubuid) {
		Intent intent = new Intent("com.letv.star.pm");
		intent.setClass(context, PlayActivity.class);
		// The private-message entry passes only the video id and the publisher id, with no url or
		// title.
		intent.putExtra("vid", vid);
		intent.putExtra("pubuid", pubuid);
		context.startActivity(intent);
	}

	/**
	 * 播放电视直播
	 */
	public static void playTV(Context context, String sid, String title) {
		Intent intent = new Intent("com.letv.star.tv");
		intent.setClass(context, PlayActivity.class);
		// The live TV entry passes the channel id sid and the title under their own extra keys.
		intent.putExtra("sid", sid);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
