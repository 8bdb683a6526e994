/*
 * Collects usage statistics and sends them to a stats server with HTTP GET on background threads.
 * sendSatistics fires a one-off login record built by SysUtil. The content helpers map a content
 * type, and for albums a cid, to a fixed action code, and addActionInfoStatis appends one record
 * per action to a shared static list. Once the list holds more than 100 records, or when
 * sendStatisActionInfo is called, an ActionInfoThread joins the buffered records into one query,
 * sends it, and removes only what it sent. A volatile sending flag, tested and set under the class
 * lock, keeps to one batch send at a time.
 */
package com.letv.star.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.letv.oauthor.Utility;
import com.letv.oauthor.bean.AuthorException;
import com.letv.oauthor.bean.AuthorParameters;
import com.letv.oauthor.bean.token.AccessToken;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ContentType;
import com.letv.star.util.LogUtil;

import java.util.ArrayList;

public class SatistacsUtil {
	/**
	 * 内容行为：c_c_ 在线内容主动点播(观看)；c_d_ 在线内容删除操作(删除)
	 * 互动行为：sns_ 在线社会化互动
	 */

	public static final String ACTION_CONT_TEXT = "c_c_000";// 在线文章主动点播(用户在阅读类内容观看次数)；
	public static final String ACTION_CONT_PIC = "c_c_100";// 在线图片主动点播(用户在读类内容观看次数)；
	public static final String ACTION_CONT_VEDIO = "c_c_200";// 在线视频主动点播(用户在视频类内容观看次数)；
	public static final String ACTION_CONT_CHECKIN = "c_c_300";// 在线打卡主动点播(用户打卡)；

	public static final String ACTION_CONT_DIRECT_LIVE = "c_c_600";// 在线直播点播(用户直播)；
	public static final String ACTION_CONT_FILM = "c_c_601";// 在线电影点播；
	public static final String ACTION_CONT_DRAMA = "c_c_602";// 在线电视剧点播；
	public static final String ACTION_CONT_ADVISORY = "c_c_604";// 在线音乐会点播（音乐会）；
	public static final String ACTION_CONT_MUSIC = "c_c_609";// 在线唱吧点播（唱吧）；
	
	public static final String ACTION_CONT_URL = "c_c_700";// 在线外链点击；
	

	public static final String ACTION_CONT_DELET_TEXT = "c_d_000";// 在线文章删除操作（删除）；
	public static final String ACTION_CONT_DELET_IMAGE = "c_d_100";// 在线图片删除操作（删除）；
	public static final String ACTION_CONT_DELET_VEDIO = "c_d_200";// 在线视频删除操作（删除）；
	public static final String ACTION_CONT_DELET_CHECKIN = "c_d_300";// 在线打卡删除操作（删除）；

	public static final String ACTION_CONT_DELET_DIRECT_LIVE = "c_d_600";// 在线直播删除操作（删除）；
	public static final String ACTION_CONT_DELET_FILM = "c_d_601";// 在线电影删除操作（删除）；
	public static final String ACTION_CONT_DELET_DRAMA = "c_d_602";// 在线电视剧删除操作（删除）；
	public static final String ACTION_CONT_DELET_ADVISORY = "c_d_604";// 在线音乐会删除操作（删除）；
	public static final String ACTION_CONT_DELET_MUSIC = "c_d_609";// 在线唱吧删除操作（删除）；
	
	public static final String ACTION_CONT_DELET_URL = "c_d_700";// 在线外链删除操作（删除）；
	
	
	
	/**
	 * These formats have %s slots for String.format: the two creation formats take two values, the
	 * delete format one.
	 */
	public static final String ACTION_INTERACTION_TEXT_COMMENT = "sns_%s_%s_c_0";// 文字评论创建行为
																				// 格式：sns_tid_cid_c_0
	public static final String ACTION_INTERACTION_DELET_TEXT_COMMENT = "sns_%s_d_0";// 文字评论删除操作
																					// 格式：sns_tid_d_0
	public static final String ACTION_INTERACTION_FACE_COMMENT = "sns_%s_%s_c_1";// 表情评论创建行为
																					// 格式：sns_tid_cid_c_1

	/**
	 * 启动站外登录自动发送登录记录
	 * 
	 * @param context
	 * @param hasUser
	 */
	public static void sendSatistics(Context context, boolean hasUser) {
		SatisticsThread satisticsThread = new SatisticsThread(context, hasUser);
		satisticsThread.start();
	}

	/**
	 * Timestamp shared by a batch: it is set only when a record is added to an empty list or is
	 * null, and later records reuse it.
	 */
	static String timeTamp = null;
	/**
	 * Created on the first addActionInfoStatis call; until then sendStatisActionInfo sees null and
	 * sends nothing.
	 */
	static ArrayList<String> actionInfoList = null;
	/**
	 * Volatile so the finally block's reset is seen by threads reading it without the lock.
	 */
	static volatile boolean sending = false;

	/**添加行为统计，超过100条时发送
	 * @param context
	 * @param action
	 */
	public static synchronized void addActionInfoStatis(Context context, String action) {
		if (actionInfoList == null)
			actionInfoList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// Every record after the first gets a leading comma, so joining the list gives a
		// comma-separated batch, e.g. "a&u&c_c_200&T&-,a&u&c_c_100&T&-".
		if(actionInfoList.size()>0&&timeTamp!=null){
			sb.append(",");
		}else{
			// Concatenating an empty string turns the millisecond time into its decimal text.
			timeTamp = System.currentTimeMillis()+"";// 时间戳
		}
		// Record layout: accessType&uid&action&timestamp&-.
		sb.append(SysUtil.getAccessType(context));
		sb.append("&");
		sb.append(CurrentUser.uid);
		sb.append("&");
		sb.append(action);
		sb.append("&");
		sb.append(timeTamp);
		sb.append("&");
		sb.append("-");
		actionInfoList.add(sb.toString());

		// Sending starts at the 101st record; sent records are removed only after a send completes.
		if (actionInfoList.size() > 100 && !sending) {
			// Several threads can start before one sets sending; the check at the top of run makes
			// the extras exit at once.
			new ActionInfoThread(context).start();
		}
	}

	/**发送已添加的行为统计
	 * @param context
	 */
	public static void sendStatisActionInfo(Context context) {
		// Reads the list without the lock; a started thread still returns immediately if a send is
		// running.
		if (actionInfoList != null && actionInfoList.size() > 0)
			new ActionInfoThread(context).start();
	}

	/**添加内容行为统计
	 * @param context
	 * @param cont_type
	 */
	public static void contStatisInfo(Context context, String cont_type, String cid) {
		if (!TextUtils.isEmpty(cont_type)) {
			// A non-numeric cont_type makes Integer.parseInt throw NumberFormatException; a number
			// matching no case adds nothing.
			switch (Integer.parseInt(cont_type)) {
			case ContentType.VIDEO:
				addActionInfoStatis(context, ACTION_CONT_VEDIO);
				break;
			case ContentType.PIC:
				addActionInfoStatis(context, ACTION_CONT_PIC);
				break;
			case ContentType.TEXT:
				addActionInfoStatis(context, ACTION_CONT_TEXT);
				break;
			case ContentType.LOC:
				addActionInfoStatis(context, ACTION_CONT_CHECKIN);
				break;
			case ContentType.ALBUM:
				// For type 6 the code depends on cid; a cid outside 0, 1, 2, 4 and 9
				// gives a null code, and nothing is added.
				String actionCode = getContAlbumActionCode(cid);
				if(actionCode!=null){
					addActionInfoStatis(context,actionCode);
				}
				break;
			case ContentType.LINK:
				addActionInfoStatis(context, ACTION_CONT_URL);
				break;

			}
		}
	}
	
	/**
	 * Maps an album cid to a view code; e.g. cid "2" gives c_c_602, while cid "3" or null gives
	 * null.
	 */
	private static String getContAlbumActionCode(String cid){
		String actionCode = null;
		if(cid!=null){
			if(cid.equals("0")){
				actionCode = ACTION_CONT_DIRECT_LIVE;
			}else if(cid.equals("1")){
				actionCode = ACTION_CONT_FILM ;
			}else if(cid.equals("2")){
				actionCode = ACTION_CONT_DRAMA ;
			}else if(cid.equals("9")){
				actionCode = ACTION_CONT_MUSIC;
			}else if(cid.equals("4")){
				actionCode = ACTION_CONT_ADVISORY;
			}
		}
		
		return actionCode;
	}
	
	/**删除内容行为统计
	 * @param context
	 * @param cont_type
	 */
	public static void delContStatisInfo(Context context, String cont_type, String cid) {
		// Mirrors contStatisInfo with the c_d_ delete codes and the same parsing behaviour.
		if (!TextUtils.isEmpty(cont_type)) {
			switch (Integer.parseInt(cont_type)) {
			case ContentType.VIDEO:
				addActionInfoStatis(context, ACTION_CONT_DELET_VEDIO);
				break;
			case ContentType.PIC:
				addActionInfoStatis(context, ACTION_CONT_DELET_IMAGE);
				break;
			case ContentType.TEXT:
				addActionInfoStatis(context, ACTION_CONT_DELET_TEXT);
				break;
			case ContentType.LOC:
				addActionInfoStatis(context, ACTION_CONT_DELET_CHECKIN);
				break;
			case ContentType.ALBUM:
				String actionCode = getDelContAlbumActionCode(cid);
				if(actionCode!=null){
					addActionInfoStatis(context,actionCode);
				}
				break;
			case ContentType.LINK:
				addActionInfoStatis(context, ACTION_CONT_DELET_URL);
				break;

			}
		}
	}
	
	/**
	 * Same cid mapping as the view lookup but to delete codes; e.g. "9" gives c_d_609.
	 */
	private static String getDelContAlbumActionCode(String cid){
		String actionCode = null;
		if(cid!=null){
			if(cid.equals("0")){
				actionCode = ACTION_CONT_DELET_DIRECT_LIVE;
			}else if(cid.equals("1")){
				actionCode = ACTION_CONT_DELET_FILM ;
			}else if(cid.equals("2")){
				actionCode = ACTION_CONT_DELET_DRAMA ;
			}else if(cid.equals("9")){
				actionCode = ACTION_CONT_DELET_MUSIC;
			}else if(cid.equals("4")){
				actionCode = ACTION_CONT_DELET_ADVISORY;
			}
		}
		
		return actionCode;
	}

	/**
	 * Sends one login record; the server reply is only logged, and an AuthorException is printed
	 * with no retry.
	 */
	protected static class SatisticsThread extends Thread {
		Context context;
		boolean isLogin = false;

		public SatisticsThread(Context context, boolean hasUser) {
			this.context = context;
			isLogin = hasUser;
		}

		@Override
		public void run() {
			ArrayList<String> params = new ArrayList<String>();
			AccessToken mAccessToken = null;
			try {
				AuthorParameters ap = new AuthorParameters();
				LogUtil.log("login record url:http://stats.example/collect/l?"
						+ SysUtil.getStatistics(context, isLogin));
				// The query comes from SysUtil.getStatistics; spaces are removed before the
				// request, as a raw space is not valid in a URL.
				String requestUrl = "http://stats.example/collect/l?"
						+ SysUtil.getStatistics(context, isLogin);
				requestUrl = requestUrl.replace(" ", "");

				LogUtil.log("login record replace url:" + requestUrl);
				// Sent with empty AuthorParameters and a null access token.
				String result = Utility.openUrl(context, requestUrl, "GET", ap,
						mAccessToken);
				LogUtil.log("login record result:" + result);
			} catch (AuthorException e) {
				e.printStackTrace();
			}
		}

	}

	protected static class ActionInfoThread extends Thread {
		Context context;

		@Override
		public void run() {
			// Testing and setting sending under the class lock lets only one thread send; a thread
			// that finds a send running leaves the list alone.
			synchronized (SatistacsUtil.class) {
				if (sending)
					return;
				sending = true;
			}
			ArrayList<String> params = new ArrayList<String>();
			AccessToken mAccessToken = null;
			// Counts the records copied into this request, so only those are removed afterwards.
			int sent = 0;
			try {
				AuthorParameters ap = new AuthorParameters();
				StringBuilder getInfo = new StringBuilder();
				// Records are joined as they are; the leading commas added in addActionInfoStatis
				// separate them, except on the first record of the batch.
				synchronized (SatistacsUtil.class) {
					// Iterates under the same class lock that the static synchronized
					// addActionInfoStatis holds, so no record is appended mid-copy.
					for (String tempStr : actionInfoList) {
						if (sent++ == 0 && tempStr.startsWith(","))
							tempStr = tempStr.substring(1);
						getInfo.append(tempStr);
					}
				}
				String requestUrl = "http://stats.example/collect/l?"
						+ getInfo.toString();

				// The network call runs outside the lock, so new records can be added while it
				// waits.
				String result = Utility.openUrl(context, requestUrl, "GET", ap,
						mAccessToken);
				// The context and sent records are released only after openUrl returns; on
				// AuthorException the records stay for the next send.
				context = null;
				synchronized (SatistacsUtil.class) {
					// E.g. 101 records sent and 3 added meanwhile: the first 101 are removed,
					// leaving 3, the first still carrying a comma that the next run strips.
					actionInfoList.subList(0, sent).clear();
				}
				LogUtil.log("login record result:" + result);
				return;
			} catch (AuthorException e) {
				e.printStackTrace();
			} finally {
				// Runs after success and after failure, so a failed or thrown send still frees the
				// flag for a later attempt.
				sending = false;
			}
		}

		public ActionInfoThread(Context context) {
			this.context = context;
		}
	}

	/**
	 * Ignores its argument and returns true for any input.
	 */
	public static boolean isStaticFaceComm(Object m_data) {
		boolean isBrocaset = true;
		return isBrocaset;
	}

}
