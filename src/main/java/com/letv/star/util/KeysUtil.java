/*
 * Holds the string constants the app uses as keys, flags, codes and storage names, grouped into
 * nested interfaces by feature such as feeds, uploads, login preferences and location, with
 * general-purpose keys placed directly on the class. Nothing here runs code. Every member is a
 * String constant that a writer and a reader of some map, intent or preference must share. Many
 * groups reuse the same string under different names, so the value, not the constant's name, is
 * what two pieces of code actually agree on.
 */
package com.letv.star.util;

/**
 * Interface fields are implicitly public static final, and every field here is a compile-time
 * constant. The Java compiler copies each value into every class that uses it, so a changed value
 * only takes effect in callers that are recompiled.
 */
public class KeysUtil {

	/**
	 * Keys for a followed user's record. All but the last two share the use_ prefix; TV_UID and
	 * BROAD_EXPIRDATE carry their own unprefixed strings.
	 */
	public static interface AttentionUser {

		public static final String USE_ID = "use_id";

		public static final String USE_NAME = "use_name";

		public static final String USE_NICKNAME = "use_nickname";

		public static final String USE_ORIGIN = "use_origin";

		public static final String USE_CHANCE = "use_chance";

		public static final String USE_PIC = "use_pic";

		public static final String USE_TYPE = "use_type";

		public static final String USE_EMAIL = "use_email";

		public static final String TV_UID = "tv_uid";

		public static final String BROAD_EXPIRDATE = "broad_expirdate";
	}

	/**
	 * Mixes flag names with two directory paths. The values of limitCount and the two Is...
	 * constants equal their own names.
	 */
	public static interface Cache {

		public static final String limitCount = "limitCount";

		public static final String IsCahedDataInfo = "IsCahedDataInfo";

		public static final String IsWithFriendsCacheData = "IsWithFriendsCacheData";

		/**
		 * Both paths begin and end with a slash, and listInfoDir sits inside sdkCacheHome. The
		 * trailing slash lets a file name be appended directly: listInfoDir + "a" gives
		 * /letvstart/listinfo/a.
		 */
		public static final String listInfoDir = "/letvstart/listinfo/";
		
		public static final String sdkCacheHome = "/letvstart/"; 
	}

	/**
	 * Keys for comment messages, plus the paging keys start, rows and totalcount. START here
	 * equals the top-level START, so either constant reads the same entry.
	 */
	public static interface AttentionMessage {

		public static final String COM_ID = "com_id";

		public static final String COM_USER_ID = "com_user_id";

		public static final String COM_CONTENTS = "com_contents";

		public static final String COM_DATE = "com_date";

		public static final String COM_VIDEO_ID = "com_video_id";

		public static final String COM_FORWARD_ID = "com_forward_id";

		public static final String COM_FORWARD_USER_ID = "com_forward_user_id";

		public static final String COM_VIDEO_FROM_ID = "com_video_from_id";

		public static final String PIC = "pic";

		public static final String NICKNAME = "nickname";

		/**
		 * Same string as AttentionUser.USE_NICKNAME, so both groups address one key.
		 */
		public static final String USE_NICKNAME = "use_nickname";

		public static final String TOTALCOUNT = "totalcount";

		public static final String START = "start";

		public static final String ROWS = "rows";

		public static final String RPYCUID = "rpycuid";

		public static final String RYPCID = "rpycid";

		public static final String IS_REPLY = "is_reply";

		/**
		 * String keys are case-sensitive. This lockID differs from the top-level LOCKID (lockid)
		 * but equals Feed.FEE_LOCKID, so pick the constant whose exact casing the other side uses.
		 */
		public static final String LOCKID = "lockID";
		public static final String ISRPY = "isrpy";
		public static final String FWDONLY = "fwdonly";
		
		// 回复用户
		public static final String REPLY_COMMENT_ID = "reply_comment_id";
		public static final String REPLY_COMMENT_UID = "reply_comment_uid";

	}

	public static interface Screen {
		public static final String RIGHT = "right";

		public static final String LEFT = "left";

		public static final String TOP = "top";

		public static final String BOTTOM = "bottom";
	}

	/**
	 * The record keys carry a gps_ prefix, while the later coordinate and offset keys are bare.
	 * LAT, LON and LOC equal the same-named keys in PostContent, Upload, TimeLineFeed and CheckIn,
	 * and TYPE equals the top-level TYPE, so these entries collide if mixed into one map.
	 */
	public static interface Gps {

		public static final String USERID = "gps_user_id";

		public static final String TITLE = "gps_title";

		public static final String PIC_URL = "gps_pic";

		public static final String VIDEOURL = "gps_video_url";

		public static final String DATA = "gps_date";

		public static final String GPSX = "gps_gps_x";

		public static final String GPSY = "gps_gps_y";

		public static final String AUTHORRELATIONTYPE = "author_relation_type";

		public static final String AUTHORIMAGE = "author_image";

		public static final String AUTHORNAME = "author_name";

		/**
		 * Same string as Square.VIDEOS.
		 */
		public static final String VEDIOS = "videos";

		public static final String LAT = "lat";
		
		public static final String LON = "lon";
		
		public static final String TYPE = "type";
		
		public static final String LOC = "loc";
		
		public static final String OFFSETX = "offsetx";
		
		public static final String OFFSETY = "offsety";
		
	}

	/**
	 * Keys for a published video record, almost all under the mai_ prefix. NEWCHANNEL, VIDID and
	 * CTYPE use unprefixed strings that must be matched exactly, including the camel case of
	 * newChannel and vidId.
	 */
	public static interface Vedio {

		public static final String NEWCHANNEL = "newChannel";

		public static final String VIDID = "vidId";

		public static final String MAI_CONTENT = "mai_content";

		public static final String MAI_PIC = "mai_pic";

		public static final String MAI_COMMENT = "mai_comment";

		public static final String MAI_CHANNEL = "mai_channel";

		public static final String MAI_DATE = "mai_date";

		public static final String MAI_ID = "mai_id";

		public static final String MAI_FAVORITES = "mai_favorites";

		public static final String MAI_FORWARD = "mai_forward";

		public static final String MAI_USER_ID = "mai_user_id";

		public static final String MAI_TITLE = "mai_title";

		public static final String MAI_VIDEO_URL = "mai_video_url";

		public static final String MAI_PTV_ID = "mai_ptv_id";

		public static final String MAI_GPS_X = "mai_gps_x";

		public static final String MAI_GPS_Y = "mai_gps_y";

		public static final String MAI_FILENAME = "mai_filename";

		public static final String MAI_TAG = "mai_tag";

		public static final String MAI_STATE = "mai_state";
		
		public static final String CTYPE="ctype";
	}

	/**
	 * PUBUID and UID repeat the strings of PrivateMessage.PUBUID and the top-level UID, so a map
	 * built with one group can be read with the other.
	 */
	public static interface Forward {

		public static final String PUBUID = "pubuid";
		
		public static final String UID = "uid";
		
		public static final String MVID = "mvid";
	}
	
	/**
	 * Relation-type keys come in pairs: each I-prefixed constant has an i-prefixed value, and its
	 * O-prefixed partner drops the prefix, e.g. ICOMM is icomm and OCOMM is comm. OREL breaks the
	 * pattern with following, the same string as the top-level FOLLOWING, and REL stands alone.
	 */
	public static interface InfoRelType {
		
		public static final String REL = "rel";
		
		public static final String IREL = "irel";
		
		public static final String OREL = "following";
		
		public static final String IWITH = "iwith";
		
		public static final String OWITH = "with";
		
		public static final String IREWORD = "ireword";
		
		public static final String OREWORD = "reword";
		
		public static final String ICOMM = "icomm";
		
		public static final String OCOMM = "comm";
		
		public static final String ICHECK = "icheck";
		
		public static final String OCHECK = "check";
	}

	/**
	 * These message types are words, whereas ContentType uses digit strings (video is 1 there), so
	 * a value from one group never equals the matching value of the other.
	 */
	public static interface PrivateMessageType {
		public static final String vedio = "video";

		public static final String text = "text";
	}
	
	/**
	 * Every key here also appears in PMessage with the same string (pubuid, recuid, conid,
	 * picsize), so the two groups are interchangeable for these entries.
	 */
	public static interface PrivateMessage {

		public static final String PUBUID = "pubuid";

		public static final String RECUID = "recuid";

		public static final String CONID = "conid";

		public static final String PICSIZE = "picsize";
	}
	
	/**
	 * Profile keys. USERID matches TimeLineWith.USERID and PIC matches AttentionMessage.PIC. NICK
	 * is the same string as the top-level NICKNAME, and SEX the same as the top-level SEX.
	 */
	public static interface My {
		public static final String COUNTFOLLOWING="countFollowing";
		
		public static final String COUNTFOLLOWER="countFollower";
		
		public static final String USERID="userid";
		
		public static final String NICK="nick";
		
		public static final String BIGPIC="bigpic";
		
		public static final String PIC="pic";
		
		public static final String RELATION="relation";
		
		public static final String SEX="sex";
		
		public static final String USERINFO="userinfo";
	}
	
	/**
	 * Relation states are digit strings and must be compared with equals, not by numeric order.
	 * The codes run from 0 to 5, plus 10 and 50. Rel's value rel is a key name rather than a
	 * state.
	 */
	public static interface UserRelationType {
		
		public static final String Rel="rel";
		
		public static final String blacks="0";
		
		public static final String noRelation="1";
		
		public static final String attents="2";
		
		public static final String fans="3";
		
		public static final String contact="50";
		
		public static final String star="10";
		
		public static final String removeFans="4";
		
		public static final String noDakaUser="5";
	}

	/**
	 * General keys shared across screens. Several repeat strings of nested-group keys or of each
	 * other; for example TYPE and FEEDTYPE are both type, and APKURL and URL are both url. Any
	 * single map therefore holds only one entry for each such pair.
	 */
	public static final String VIDEO_URL = "video_url";

	public static final String DATA = "data";

	public static final String VIEWKEY = "view";

	public static final String RotateAngle = "direction";// 图片需要旋转的角度

	public static final String ERRORCODE = "code";

	public static final String MSG = "msg";

	public static final String COMMENT = "comment";

	public static final String VERSIONCODE = "ver";// 版本号

	public static final String VERSIONDESC = "des";// 版本描述

	public static final String FILESIZE = "filesize";// 文件大小

	public static final String FILENAME = "begin_head";// 文件名称

	public static final String title = "title";

	public static final String MID = "mid";

	public static final String SHARE = "share";

	public static final String SYSTEM = "system";

	public static final String NICKNAME = "nick";

	public static final String STATE = "state";// 状态

	public static final String PRIVATE = "private";// 私密

	public static final String PUBLIC = "public";// 公开

	public static final String HEARTINBROADCAST = "HeartInBroadcast";

	public static final String UPDATECONTENTBROADCAST = "UpdateContentBroadcast";

	public static final String OPENBROADCAST = "openbroadcast";

	public static final String APKURL = "url";// apk url

	public static final String URL = "url";// url

	public static final String ISFRIEND = "isfriend";

	public static final String ISLETVUSER = "ISLETVUSER";

	/**
	 * YES.equals(value) is false for n, for null and for any other string, so only the exact y
	 * counts as set.
	 */
	public static final String YES = "y";

	public static final String NO = "n";

	public static final String USERNAME = "username";

	public static final String UNAME = "uname";

	public static final String PWD = "pwd";

	public static final String START = "start";

	public static final String OUT = "out";

	public static final String KEY = "key";

	public static final String IN = "in";

	public static final String PTYPE = "ptype";

	public static final String NAME = "name";

	public static final String BIRTH = "birth";

	public static final String AGE = "age";

	public static final String SEX = "sex";

	public static final String SIGN = "sign";

	public static final String UID = "uid";

	public static final String TYPE = "type";

	public static final String FEEDTYPE = "type";

	public static final String FEEDTEXT = "content";

	public static final String TLIMG = "tlimg";

	public static final String TUID = "tuid";

	public static final String POSITION = "postion";

	public static final String PAGE = "page";

	public static final String ROW = "row";

	public static final String LOCATION = "location";

	public static final String SELECTED = "selected";

	public static final String ADAPTERTYPE = "adaptertype";

	public static final String CHANNELTYPE = "channeltype";

	public static final String CUR = "cur";

	public static final String AT = "at";

	public static final String KWD = "kwd";

	public static final String PINYIN = "pinyin";

	public static final String COUNT = "count";

	public static final String MESSAGE = "message";

	public static final String FEEDID = "feedid";

	public static final String SINGLE = "single";

	public static final String BURL = "burl";

	public static final String MURL = "murl";

	public static final String DISTANCE = "dis";

	public static final String FOLLOW = "follow";

	public static final String FOLLOWER = "follower";

	public static final String FOLLOWING = "following";

	public static final String FOLLOWED = "followed";

	public static final String FRIENDID = "friendid";

	public static final String TSTATE = "tstate";

	/**
	 * TSTATE_TG and TSTATE_WTG hold the same strings as PHONE_VALIDATED and PHONE_VALIDATEING, so
	 * a value stored under one pair compares equal to the other. TSTATE is the key string those
	 * values sit beside.
	 */
	public static final String TSTATE_TG = "1"; // 验证通过

	public static final String TSTATE_WTG = "0"; // 验证不通过

	public static final String TLCAT = "tlcat";

	public static final String TLID = "tlid";

	public static final String TLUID = "tluid";

	/**
	 * LINK and DOWNLOAD have upper-case values. TimeLineFeed.LINK is the lower-case link, a
	 * different key.
	 */
	public static final String LINK = "LINK";

	public static final String TLDESC = "tldesc";

	public static final String IMAGE = "image";

	public static final String VIDEO = "video";

	/**
	 * PICNETLOCATION is the key pic, equal to AttentionMessage.PIC and My.PIC. IMAGELOCATION is
	 * img, equal to Square.IMG and TimeLineImg.IMG.
	 */
	public static final String PICNETLOCATION = "pic";

	public static final String IMAGELOCATION = "img";

	public static final String DESC = "desc";

	public static final String ARTICLE = "article";

	public static final String LOCKID = "lockid";

	public static final String ID = "id";

	public static final String NAV = "nav";

	public static final String SELECTEDCOUNT = "selectedcount";

	public static final String ORIGIN = "origin";

	public static final String CONID = "conid";

	public static final String SEARCH = "search";

	public static final String FRIEND = "friend";

	public static final String FRIENDS = "friends";

	public static final String PKID = "pkid";

	public static final String ONICK = "onick";

	public static final String OUNICK = "ounick";

	public static final String OUPIC = "oupic";

	public static final String OUID = "ouid";

	public static final String FILEBITE = "filebite";

	public static final String UPLOADLENGTH = "uploadlength";

	public static final String ISNEW = "isnew";

	public static final String AGENT = "agent";

	public static final String TEL = "tel";

	public static final String PHONE = "phone";

	public static final String TIME = "time";

	public static final String EMAIL = "mail";

	public static final String ISCHECKED = "is_checked";

	public static final String DOWNLOAD = "DOWNLOAD";

	public static final String CID = "cid";

	public static final String LIST = "list";

	public static final String LOVE = "love";

	public static final String YOURID = "yourid";

	public static final String BLACK = "black";

	public static final String ASYNTASKKEY = "aysntask";

	public static final String TEL_NAME = "tel_name";

	public static final String CHANNEL = "channel";

	public static final String NOAUTH = "noAuth";

	public static final String PHONE_MARK = "mark";

	public static final String PHONE_VALIDATED =  "1";

	public static final String PHONE_VALIDATEING = "0";

	public static final String FILMS = "films";

	/**
	 * LETV_LAUCH_ACTIVITY is a fully qualified class name inside the LETV_PACKAGE_NAME package.
	 * Together they give the package and class pair that the platform uses to name a component of
	 * another installed app.
	 */
	public static final String LETV_PACKAGE_NAME = "com.letv.android.client";

	public static final String LETV_LAUCH_ACTIVITY = "com.letv.android.client.activity.WelcomeActivity";

	/**
	 * Content kinds as digit strings. 5 is not among them, so a value of 5 matches none of these
	 * constants.
	 */
	public static interface ContentType {
		public static final String vedio = "1";

		public static final String pic = "2";

		public static final String text = "3";

		public static final String loc = "4";

		public static final String album = "6";
	}

	public static interface OAuth {
		public static final String CLIENT_ID = "client_id";

		public static final String CLIENT_ID_NUMBER = "YOUR_CLIENT_ID";

		public static final String CLIENT_SECRET_NUMBER = "YOUR_CLIENT_SECRET";

		public static final String CLIENT_SECRET = "client_secret";

		public static final String GRANT_TYPE = "grant_type";

		public static final String PASSWORD = "password";

		public static final String REFRESH = "refresh";

		public static final String REFRESH_TOKEN = "refresh_token";

		/**
		 * OAUTH_TOKEN_SECRET's value is token_secret, without the oauth_ prefix that OAUTH_TOKEN's
		 * value carries. Share.SINA_AOUTH_TOKEN_SECRET uses yet another string.
		 */
		public static final String OAUTH_TOKEN = "oauth_token";

		public static final String OAUTH_TOKEN_SECRET = "token_secret";

		public static final String LETV_AUTH = "letv_auth";

		public static final String SINA_OAUTH_TOKEN = "sina_token";

		/**
		 * Unlike the keys around it, this is a full Chinese message text. A comparison with it
		 * only matches an identical string, so a change in wording or punctuation on either side
		 * stops it matching.
		 */
		public static final String REFRESH_INVALID = "提供的Access Grant是无效的、过期的或已撤销的";

		// 新浪微博授权类型
		public static final String SINA_WEIBO_TYPE = "sina";

		// 新浪微博邦定授权是否成功
		public final static String IS_WEIBO_BIND_SUCESS = "IS_WEIBO_BIND_SUCESS";

		// 新浪微博授权类型，传入得值
		public final static String WEIBO_TYPE = "WEIBO_TYPE";

		public final static String TOKEN = "token";
	}

	/**
	 * Sharing keys. SINA_AOUTH_TOKEN is sina_oauth_token, a different key from
	 * OAuth.SINA_OAUTH_TOKEN (sina_token). MSG equals the top-level MSG.
	 */
	public static interface Share {

		public static final String VID = "vid";

		public static final String MMSID = "mmsid";

		public static final String PUBLISHID = "puid";

		public static final String SINA_AOUTH_TOKEN = "sina_oauth_token";

		public static final String SINA_AOUTH_TOKEN_SECRET = "sina_oauth_token_secret";

		public static final String SINA_USER_ID = "sina_user_id";

		public static final String SNAME = "sname";

		public static final String SPWD = "spwd";

		public static final String MSG = "msg";
	}

	/**
	 * Feed-record keys mostly carry the fee_ prefix. STATE, FEED, FEE_LOCKID and FEE_COUNT do not,
	 * and STATE and FEE_COUNT repeat the top-level STATE and COUNT strings.
	 */
	public static interface Feed {

		public static final String FEE_ID = "fee_id";

		public static final String STATE = "state";

		public static final String FEE_PIC = "fee_pic";

		public static final String FEE_STATE = "fee_state";

		public static final String FEE_VIDEO_ID = "fee_video_id";

		public static final String FEE_VIDEO_TITLE = "fee_video_title";

		public static final String FEE_BROKER = "fee_broker";

		public static final String FEE_DATE = "fee_date";

		public static final String FEE_DESCRIPTION = "fee_description";

		public static final String FEE_ISREAD = "fee_isread";

		public static final String FEE_USER_ID = "fee_user_id";

		public static final String FEE_BROKER_NICKNAME = "fee_broker_nickname";

		public static final String FEE_AT_ID = "fee_at_id";

		public static final String FEED = "feeds";

		public static final String FEE_LOCKID = "lockID";

		public static final String FEE_COUNT = "count";
	}

	/**
	 * Keys for square items, videos and albums. ID, NAME, CID, LIST and DESC equal the same-named
	 * top-level keys. VIDEO_URl is videourl, distinct from the top-level VIDEO_URL (video_url).
	 */
	public static interface Square {

		public static final String ID = "id";

		public static final String MMSID = "mmsid";

		public static final String TVNAME = "tvname";

		public static final String TVID = "tvid";

		public static final String NAME = "name";

		public static final String IMG = "img";

		public static final String CTV = "ctv";

		public static final String CFILM = "cfilm";

		public static final String SDESC = "sdesc";

		public static final String AVERAGE = "average";

		public static final String EPISODES = "episodes";

		public static final String SETS = "sets";

		public static final String DIRECTOR = "director";

		public static final String ACTOR = "actor";

		public static final String SCORE = "score";

		public static final String RDATE = "rdate";

		public static final String OID = "oid";

		public static final String ROOMID = "roomid";

		public static final String SID = "sid";

		public static final String RATING = "rating";

		public static final String VIDS = "vids";

		public static final String CID = "cid";

		public static final String LIST = "list";

		public static final String AID = "aid";

		public static final String VIDEOS = "videos";

		public static final String VOTE = "vote";

		public static final String CONTENT = "content";

		public static final String AORDER = "aorder";

		public static final String PBID = "pbid";

		public static final String CTIME = "ctime";

		public static final String DATE = "date";

		public static final String PDURL = "pdurl";

		public static final String VIDEO_URl = "videourl";

		public static final String DESC = "desc";

		public static final String DURATION = "duration";

		public static final String LIKE = "like";

		public static final String ISEND = "isend";

		public static final String ISALBUM = "isalbum";
	}

	/**
	 * Besides the four keys shared with PrivateMessage, this group holds letter, trend, sns and
	 * unread, and vid equals Share.VID. suctype's value is pubsuctype, so it must be read through
	 * the constant.
	 */
	public static interface PMessage {

		public static final String pic = "pic";

		public static final String letter = "letter";

		public static final String trend = "trend";

		public static final String sns = "sns";

		public static final String unRead = "unread";

		public static final String vid = "vid";

		public static final String isRead = "isread";

		public static final String pubuid = "pubuid";

		public static final String picSize = "picsize";

		public static final String recuid = "recuid";

		public static final String suctype = "pubsuctype";

		public static final String conid = "conid";
	}

	public static interface WeiboFriends {

		public static final String NEXT = "next";

		public static final String PER = "per";
	}

	public static interface ThirdInfo {

		public static final String SCREENNAME = "screen_name";

		public static final String NAME = "name";
	}

	/**
	 * Keys of one timeline entry. PKID, OUNICK, OUPIC and OUID repeat top-level strings and those
	 * of TimeLineFeedComm, so entry maps and comment maps use identical key strings for those
	 * fields. REPORTTYPE holds the only camel-case value in this group.
	 */
	public static interface TimeLineFeed {

		public static final String ID = "id";

		public static final String CSHARE = "cshare";

		public static final String CAT = "cat";

		public static final String CCOMM = "ccomm";

		public static final String CFACE = "cface";

		public static final String CPKID = "cpkid";

		public static final String TIME = "time";

		public static final String DESC = "desc";

		public static final String LAT = "lat";

		public static final String LON = "lon";

		public static final String PKID = "pkid";

		public static final String LOC = "loc";

		public static final String OUNICK = "ounick";

		public static final String OUPIC = "oupic";

		public static final String DLURL = "dlurl";

		public static final String PKUID = "pkuid";

		public static final String BIMG = "bimg";

		public static final String MID = "mid";

		public static final String OUID = "ouid";

		public static final String LINK = "link";

		public static final String URL = "url";

		public static final String UPIC = "upic";

		public static final String ALBUM = "album";

		public static final String FACES = "faces";

		public static final String COMMENTS = "comments";

		public static final String REPORTTYPE = "reportType";
	}

	/**
	 * Album fields. ID, NAME, PIC and TYPE are the generic strings id, name, pic and type.
	 */
	public static interface TimeLineAlbum {

		public static final String ID = "id";

		public static final String NAME = "name";

		public static final String PIC = "pic";

		public static final String TYPE = "type";

		public static final String YEAR = "year";

		public static final String DIRECTOR = "director";

		public static final String STARS = "stars";
	}

	/**
	 * URL here equals the top-level URL and APKURL (url).
	 */
	public static interface TimeLineImg {

		public static final String SIZE = "size";

		public static final String URL = "url";

		public static final String IMG = "img";
	}

	/**
	 * Comment fields. TLID and TYPE match the top-level TLID and TYPE strings.
	 */
	public static interface TimeLineFeedComm {

		public static final String CONT = "cont";

		public static final String NICK = "nick";

		public static final String OUID = "ouid";

		public static final String OUNICK = "ounick";

		public static final String OUPIC = "oupic";

		public static final String PKID = "pkid";

		public static final String TIME = "time";

		public static final String TLID = "tlid";

		public static final String TYPE = "type";
	}

	/**
	 * WITH equals PostContent.WITH and Upload.WITH, and NICK equals the top-level NICKNAME.
	 */
	public static interface TimeLineWith {

		public static final String NICK = "nick";

		public static final String WITH = "with";

		public static final String USERID = "userid";
	}

	/**
	 * Values here are snake_case, unlike most keys elsewhere. Readers should go through the
	 * constants, since the exact string, such as vedio_type, must match.
	 */
	public static interface IntentKey {

		public static final String FOLLOWCOUNT = "follow_count";

		public static final String FOLLOWEDCOUNT = "followed_count";

		public static final String FRIENDCOUNT = "friend_count";

		public static final String VEDIOTYPE = "vedio_type";
	}

	/**
	 * Every PostContent key except NICK also exists in Upload with the same string, so a post's
	 * fields can be copied into an upload map key for key.
	 */
	public static interface PostContent {

		public static final String TYPE = "type";

		public static final String UID = "uid";

		public static final String WITH = "with";

		public static final String NICK = "nick";

		public static final String FNAME = "fname";

		public static final String DESC = "desc";

		public static final String LOC = "loc";

		public static final String LAT = "lat";

		public static final String LON = "lon";
	}

	/**
	 * Beyond the PostContent set, this group adds file fields such as MD5, MD5L and FSIZE, plus
	 * PIC, SHARE, ALBUM, VID and the upload id keys.
	 */
	public static interface Upload {

		public static final String IP = "ip";

		public static final String TYPE = "type";

		public static final String UID = "uid";

		public static final String WITH = "with";

		public static final String FNAME = "fname";

		public static final String DESC = "desc";

		public static final String LOC = "loc";

		public static final String LAT = "lat";

		public static final String LON = "lon";

		public static final String PIC = "pic";

		public static final String MD5L = "fmd5l";

		public static final String MD5 = "fmd5";

		public static final String FSIZE = "fsize";

		public static final String FUPLOADID = "fuploadid";

		public static final String SHARE = "share";

		public static final String COMPLETE = "complete";

		public static final String ALBUM = "album";

		public static final String VID = "vid";
		
		/**
		 * UPLOADID, UPLOADSIZE and UPLOADURL use camel-case values, so uploadId is a different key
		 * from FUPLOADID's fuploadid.
		 */
		public static final String UPLOADID = "uploadId";

		public static final String UPLOADSIZE = "uploadSize";

		public static final String UPLOADURL = "uploadUrl";
		
		public static final String SINA_OAUTH = "sina_oauth";
	}

	/**
	 * Preferences' keys.
	 */
	public static interface Preference {

		// preferences名,登录界面输入信息的preferences存放名
		public final static String PREFS_LOGIN_INPUT_INFO_NAME = "login_info_preference_name";

		// preferences名,乐视登录信息的preferences存放名
		public final static String PREFS_LOGIN_SUCESS_LETV_AUTHOR_INFO_NAME = "login_sucess_letv_author_info_preference_name";

		// preferences名,新浪授权登录信息的preferences存放名
		public final static String PREFS_LOGIN_SUCESS_SINA_AUTHOR_INFO_NAME = "login_sucess_sina_author_info_preference_name";

		public final static String PREFS_GLOBAL_CONFIGER = "global_configer";

		public final static String PREFS_DYNAMIC_MESSAGE = "dynamic_message";
		
		
		/**
		 * Login modes are the digit strings 1 and 2. Compare them with equals, since a mode here
		 * is a String, not an int.
		 */
		public final static String LOGIN_MODE_LETV = "1";

		public final static String LOGIN_MODE_SINA_WEIBO = "2"; // 新浪微博认证登录
		
		public static final String APP_FIRST_START = "app_first_start";
		
		public final static String SYSPARAMETER = "sysParameter"; //生成配置文件的SP名称
		
		public final static String LASTUPDATEVERSIONTIME = "lastUpdateVersionTime";

		public final static String LOGIN_USERNAME = "LOGIN_USERNAME";

		public final static String LOGIN_PASSWORD = "LOGIN_PASSWORD";

		public final static String LOGIN_NICKNAME = "LOGIN_NICKNAME";

		public final static String LOGIN_TSTATE = "LOGIN_TSTATE"; // 手机验证状态

		public final static String LOGIN_TELCODE = "LOGIN_TELCODE"; // 手机号码

		public final static String LOGIN_SINA_WEIBO_USERNAME = "LOGIN_SINA_WEIBO_USERNAME";

		public final static String LOGIN_SINA_PASSWORD = "LOGIN_SINA_PASSWORD";

		public final static String LOGIN_PIC = "LOGIN_PIC";

	}

	// 乐视登录用户名
	public final static String LOGIN_EMAIL = "emailLogin";

	// 乐视登录密码
	public final static String LOGIN_PWD = "pwdLogin";

	// 乐视用户昵称
	public final static String LOGIN_NC = "name";

	public final static String LOGIN_M = "ming";

	// 登录类型
	public final static String LOGIN_TYPE = "login_type";

	// 播放类型

	public final static String PLAY_TYPE_TV = "com.letv.star.tv"; // 电视台

	/**
	 * The four PLAY_TYPE values are distinct dotted strings under com.letv.star, so equals alone
	 * tells the play sources apart.
	 */
	public final static String PLAY_TYPE_PM = "com.letv.star.pm"; // 关注用户

	public final static String PLAY_TYPE_SQUARE = "com.letv.star.square"; // 广场

	public final static String PLAY_TYPE_TIMELINE = "com.letv.star.timeline"; // 时间轴

	/**
	 * Push-notice kinds. rel and with equal InfoRelType.REL and InfoRelType.OWITH, reword equals
	 * InfoRelType.OREWORD, and comment equals the top-level COMMENT.
	 */
	public static interface PUSHINFO {

		public final static String comment = "comment";

		public final static String reword = "reword";

		public final static String rel = "rel";

		public final static String with = "with";

		public final static String relation = "relation";

		public final static String checkin = "checkin";

	}

	/**
	 * Here the x-suffixed key holds latitude and the y-suffixed key holds longitude.
	 */
	public static interface Broadcast {

		public final static String LATITUDE = "bro_gps_x";

		public final static String LONGITUDE = "bro_gps_y";
	}

	// 签到用户
	public static interface CheckIn {

		/**
		 * Check-in fields. DIST is dist, a different key from the top-level DISTANCE (dis).
		 */
		public final static String COUNT = "count";

		public final static String LAT = "lat";

		public final static String LON = "lon";

		public final static String NAME = "name";

		public final static String IMG = "img";
		public final static String DIST = "dist";
	}

}
