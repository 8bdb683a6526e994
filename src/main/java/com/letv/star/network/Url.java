/*
 * Collects the app's server addresses and, in nested interfaces, groups of relative route strings,
 * all as constants. getUrl turns a base address and an optional tail into a request URL: it makes
 * sure a "?" is present, appends the tail followed by "&", adds "&" when the text doesn't already
 * end in "?" or "&", then appends the version and agent parameters from LTConfiguration.
 * getSquarePlayUrl fills a vid into a fixed template and passes it through getUrl.
 */
package com.letv.star.network;

import com.letv.star.statistics.LTConfiguration;
import com.letv.star.util.LogUtil;

public class Url {
	/**
	 * Ends in "?r=", so getUrl adds no second "?" and a tail passed with it lands straight after
	 * "r=".
	 */
	public static final String letv_home_url = "http://mobile.videoapp.example/index.php?r=";

	/**
	 * %1$s is the vid, and the letters ID follow it directly in the result.
	 */
	private static final String letv_square_detailplay_url = "http://mobile.videoapp.example/square.php?t=play&vid=%1$sID&ct=1";

	public static final String letv_app_download_url = "http://app.vendor.example/download.php";

	public static final String refresh_token_url = "http://mobile.videoapp.example/token.php";

	public static final String satistics_url = "http://stats.vendor.example/starcast/l?";

	public static final String statistics_action_info_url = "http://stats.vendor.example/starcast/a";

	/**
	 * With vid "123" the template becomes ...vid=123ID&ct=1; it already holds "?" and ends in "1",
	 * so getUrl adds "&" and then version=V&agent=A.
	 */
	public static String getSquarePlayUrl(String currVid) {
		return getUrl(String.format(letv_square_detailplay_url, currVid), null);
	}

	/**
	 * For a base without "?" and a null tail, "host/path" becomes "host/path?" and then
	 * "host/path?version=V&agent=A". With tail "x=1" and a base already holding "?", the result is
	 * base + "x=1&version=V&agent=A".
	 */
	public static String getUrl(String let_home, String tail_content) {
		String result_url = let_home;
		if (result_url != null) {
			result_url = let_home;
		}
		if (result_url.indexOf("?") < 0) {
			result_url = result_url + "?";
		}
		if (tail_content != null) {
			result_url = result_url + tail_content + "&";
		}
		// Stops a tail-less base such as one ending in "ct=1" from running straight into
		// "version=".
		if (!result_url.endsWith("?") && !result_url.endsWith("&")) {
			result_url = result_url + "&";
		}
		// Both values are read from LTConfiguration on every call, so a change there shows up in
		// the next URL built.
		result_url = result_url + "version=" + LTConfiguration.getSerVersion()
				+ "&" + "agent" + "=" + LTConfiguration.getAgent();
		LogUtil.log("url", result_url);
		return result_url;
	}

	/**
	 * Interface fields are static and final and are set once when the interface is initialized,
	 * so the upload host's addresses end in "uid=" and the caller appends CurrentUser.uid, the
	 * user signed in at the time of the request.
	 */
	public interface upload {
		/**
		 * As interface fields these are implicitly public, static and final; block works out to
		 * 16384.
		 */
		int len=8192;
		int block=1024*16;
		
		String uploadsizeUrl = "http://uploads.vendor.example/v2/resumeUpload?";
		String initUploadUrl = "http://uploads.vendor.example/v2/resumeUpload?";
		String lettersizeUrl=  "http://upload.videoapp.example/lletterstar.php?"+"uid=";
		String letteruploadUrl = "http://upload.videoapp.example/lletter.php?"+"uid=";
		String sizeUrl = "http://upload.videoapp.example/getstart.php?"+"uid=";
		String uploadUrl ="http://upload.videoapp.example/lupload.php?"+"uid=";
		
	}

	/**
	 * Each nested interface is a namespace of route strings read as, for example, Url.login.login;
	 * none of them holds any logic.
	 */
	public interface updateVersion {
		String updateversion = "version/new";
	}

	public interface login {
		String regist = "user/signup";
		String validateMail = "user/mail";
		String login = "user/login";
		//用户注销
		String logout = "user/logout";
		
		String nameConfirmation = "user/name";
		
		String perfectUserInfo = "user/perfect";
		
	    String getPassword = "user/passwd";
	}

	public interface share {
		String shareInfo = "sns/info";

		String set = "sns/bind";

		String unBind = "sns/unbind";

		String msg = "sns/msg";

		String sina_serch = "sns/search";

		String sina_valid = "sns/state";
	}

	public interface blacks {
		String create = "blacks/create";
		String list = "black/list";
		String destroy = "blacks/destroy";
	}

	public interface suggest {
		String list = "suggest/list";
		String topstar = "suggest/topstar";
		String starhome = "star/list";
		String hotstar = "search/activestar";     // 推荐的活跃明星
		String hotalbum = "search/hotalbum";
	}

	public interface comment {
		String commlist = "comment/list";
		String create = "comment/create";
		String destroy = "comment/destroy";
	}

	public interface set {
		String relsetting = "user/setting";
		String sex = "set/sex";
		String feedback = "set/feedback";
		String name = "set/name";
		String tel = "set/tel";
		String birthday = "set/birthday";
		String remind = "set/remind";
		String image = "set/image";
		String modifyUserInfo = "user/set";
		String userSwitch = "user/pushset";
		String modifyInfoType = "user/switch";
	}

	public interface Square{
		String square_list = "library/list";
		String square_play =  "library/detail/play";
		String share_home = "library/list/recom";  //首页推荐
		String square_detail = "library/detail";    //详情
		String like = "library/like";             //喜欢
		String vote = "library/vote"; //投票
		String rating = "library/rating"; //评分
		String comment = "library/comment";  //评论
		String check="library/check";
		String commlist = "library/comlist";   //评论列表
	}

	public interface tv {
		String tvlist="tv/list";
		String tvplay_vid = "tv/play/tvid";
		String tvdetail="tv/detail";
		String tvplay="tv/play"; 
	}
	
	public interface contact {
		String list = "contact/list";       //联系人列表
	}
	
	public interface privateMessage {
		String contact = "letter/contact";  //私信列表
		String chat= "letter/chat";             //私信聊天
		String count = "msg/count";
		String unreadMsgCount = "msg/unread";  // 获取未读消息
		String create = "letter/create";
		String deleteContactList = "letter/delcontact"; // 删除联系人列表
		String destroy = "letter/destroy";  // 删除私信
		String play = "letter/play";
	}
	
	public interface dynamic {
		//请求动态列表
		String dynamicHome = "trend/list";
		String messageShow = "msg/show";
	}

	public interface chatHome {
		//订阅消息
		String sub = "chat/sub";
		//广播消息
		String pub = "chat/pub";
		String omsg = "chat/omsg";
	}

	public interface content {
		String create = "content/create";
		String destroy = "content/destroy";
		String newest = "content/newest";
		String recom = "content/recom";
		String report = "content/report";
		String hot = "content/hot";
		String look = "content/browse";
		String timeline = "content/home";
		String info = "content/info";
		String detail = "content/detail";
		String my = "content/my";
		String init = "content/uploadinit";
		String resume = "content/uploadresume";
		
		String pdurl = "content/mms/pdurl";
		
		String checkin = "content/checkin";
		
	}

	public interface friend {
		String create = "friends/create";

		String following = "friends/following";

		String followed = "friends/follower";

		String destroy = "friends/destroy";

		String remove_fans = "friends/move";

		// 默认好友关注数，粉丝数
		String friendsCount = "friends/count";

		String friendsTop = "friends/top";

		String submitPhoneNumber = "search/teluser";

		String getConfirmCode = "sms/code";

		String confirmPhone = "sms/verify";

		//最近我选中的用户（@）
		String recent_selected_users = "content/with";

	}

	public interface feedback {
		String feed = "feedback/create";
	}

	public interface search {
		String user = "search/user";
		String snsuser = "sns/friends";
	
		String areauser ="search/areauser"; 		//获取附近的用户接口
		
		String topstar = "star/main";      //明星推荐列表
	}


	public interface gpsvedio{	
		String gpsNear = "content/near";
		String gpsHomeVedioDiS = "";
		String gpsHomeVedioTimes = "";
		/**
		 * Same route string as search.areauser.
		 */
		String gpsNearList = "search/areauser";
		}
	
	public interface face{
		String create = "face/create";
		String update = "face/update";
	}
	
}
