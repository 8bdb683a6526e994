/*
 * Defines the int status codes the screens and tasks use to mark a data-processing step as
 * loading, finished or failed, plus the result IDs that the register and login endpoints return.
 * The class holds only constants and has no methods or state. Values are not unique across groups,
 * so a receiver can only tell two codes apart when they come from groups with different values.
 */
package com.letv.star.util;

/**
 * 标识 Activity/Fragment 数据处理的状态
 * 
 * 
 */
public class MessageCode {

	/**************************************** Fragment Code *******************************************/
	public static final int LOADING = 0x10000;// 正在获取，请求网络数据
	/**
	 * OK and ERROR reuse 0x10001 and 0x10002, the same values as SEARCH_LOADING_ERROR and
	 * HEARTBEATSERVICE, and LOADING above equals SEARCH_LOADING_OK, so one switch cannot branch on
	 * both groups.
	 */
	public static final int OK = 0x10001; // 完成
	public static final int ERROR = 0x10002; // 出错

	/**
	 * The delete codes 0x95 and 0x96 sit inside the 0x90–0x99 run that the comment and version
	 * codes below also use, so a new code in that run must avoid all of them.
	 */
	public  static  final  int  DELETE_TEXT_COMM = 0x95;//删除文字评论
	public  static  final  int  DELETE_FEED_ITEM = 0x96;//删除feed item




	/***************************************    Account *******************************************/

	/** *****************第三方平台相关**************** */
	public static final int WEIBO_BIND_VLAD = 0x1001;// 微博绑定成功
	/**
	 * The third-party codes run 0x1001 to 0x1003; REGISTER_EMAIL_ERROR's 4096 is 0x1000, directly
	 * before them.
	 */
	public static final int WEIBO_UNBIND = 0x1002;// 微博解绑
	public static final int WEIBO_UNBIND_INVALID = 0x1003;// 第三方token失效  微博授权认证失败
	/** *****************图片相关**************** */
	public static final int DIALOG_LODING = 0X282;// dialog 正在loading
	public static final int MAPVIEW_REFRESH_OK = 0x281;

	/** *****************网络状态**************** */
	public static final int NETWORK_CONNECT_FAILED = 0x301;// 网络状态为none

	/** *****************网络数据**************** */
	public static final int LOADING_FEED_OK = 0x100;
	/**
	 * The feed and private-message run 0x100–0x108 skips 0x102, which REQUEST_CODE_WEIBO_NICKNAME
	 * uses.
	 */
	public static final int LOADING_FEED_ERROR = 0x101;
	public static final int LOADING_PLAYURL_OK = 0x103;
	public static final int LOADING_IMG_ERROR = 0x104;
	public static final int LOADING_PM_ERROR = 0x105;
	public static final int LOADING_PM_OK = 0X106;
	public static final int ADDING_PM_ERROR = 0x107;
	public static final int ADDING_PM_OK = 0X108;
	public static final int LOADING_DETAIL_DATA = 0x92;// 获取 详情数据
	public static final int LOADING_TEXTCOMM_LIST_DATA = 0x91;// 获取 文字评论 评论信息
	public static final int ADD_COMM_ERROR = 0x97;// 添加 文字评论数据 错误
	public static final int LOADING_FACECOMM_LIST_DATA = 0x90;// 获取 表情评论 评论信息
	public static final int LOADING_ADD_FACECOMM = 0x93;// 添加 表情数据
	public static final int LOADING_ADD_TEXTCOMM = 0x94;// 添加 文字评论 评论 数据

	/**
	 * 0x117 is decimal 279, the same value as LOADING_ACTION_OK.
	 */
	public  static  final  int REPORT_FEED_ITEM = 0x117 ;//举报 feed item

	public static final int VERSION_UPDATE = 0x98;// 获取 版本更新信息
	public static final int VERSION_UPDATE_ERROR = 0x99; // 获取版本信息错误

	public static final int BACK_NOTICE = 0x109;// 点击返回键，发送广播，点击返回时刷新

	/***************************************** Function *******************************************/


	/**
	 * 加载网络数据
	 */
	public static final int LOADING_DATA_OK = 0x321;
	/**
	 * LOADING_DATA_OK and VIEW_LOADING_DATA_OK are both 0x321, and both error codes are 0x322, so
	 * a receiver sees the pair as one code.
	 */
	public static final int LOADING_DATA_ERROR = 0x322;

	/**
	 * View 刷新调用 msg
	 */
	public static final int VIEW_LOADING_DATA_OK = 0x321;
	public static final int VIEW_LOADING_DATA_ERROR = 0x322;

	/**
	 * 缓存数据标识
	 */
	public static final int LOADING_CACHE_OK = 0x337;// 刷新缓存数据完成
	/**
	 * The cache codes occupy 0x335 to 0x337, with the read failure at the bottom.
	 */
	public static final int NO_CACHE_DATA = 0x336;

	/**
	 * 加载本地缓存图片数据错误
	 */
	public static final int LOADING_CACHE_DATA_ERROR = 0x335;// 读取缓存数据失败

	/**
	 * 加载图片错误请求相关
	 */
	public static final int LOADING_IMAGE_OK = 52;// 加载图片完成
	/**
	 * 279 is 0x117, equal to REPORT_FEED_ITEM, while the neighbouring 51 and 52 are unique.
	 */
	public static final int LOADING_ACTION_OK = 279;// 发布新鲜事 成功
	public static final int LOADING_DATA_EMPTY = 51;// 数据为空

	public static final int LOADING_VIDEO_MD5_OK = 0x111;// MD5
	public static final int LOADING_VIDEO_BITMAP_OK = 0x112;// 缩略图
	/**
	 * The video preparation codes run from INIT_VIDEO_INFO_OK at 0x110 up to the error at 0x114.
	 */
	public static final int LOADING_VIDEO_SIZE_OK = 0x113;// 文件大小

	public static final int INIT_VIDEO_INFO_ERRR = 0x114;// 初始化视频信息错误

	public static final int INIT_VIDEO_INFO_OK = 0x110;// 初始化视频文件完成

	public static final int INVITE_FRIEND_REQUEST_OK = 0X411; // 好友请求 成功
	public static final int INVITE_FRIEND_REQUEST_ERROR = 0X421; // 好友请求 错误
	public static final int INVITE_FRIEND_REQUEST_REPEAT_ERROR = 0X422; // 好友请求重复

	/**
	 * Upload states form a separate small scale from -1 to 2, where the negative value covers both
	 * a pause and an exception.
	 */
	public static final int UPLOAD_STATE_PAUSE_OR_EXCEPTION = -1; // 暂停或者异常
	public static final int UPLOAD_STATE_RUNNING = 0; // 上传中
	public static final int UPLOAD_STATE_FINISH = 1; // 上传完成
	public static final int UPLOAD_VIDEO_FINISH = 2; // 视频上传完成

	/**
	 * Starlvie 投稿相关
	 * 
	 */
	public static final int GET_UPLOADSIZE_OK = 277; // 获取上传文件总大小成功
	/**
	 * 277 and 278 are 0x115 and 0x116, so they fill the gap between INIT_VIDEO_INFO_ERRR at 0x114
	 * and 0x117.
	 */
	public static final int GET_UPLOADSIZE_ERROR = 278; // 获取上传文件失败

	/***************************************  搜索页面 *******************************************/
	public static final int SEARCH_LOADING_OK = 0x10000;// 加载数据完成
	/**
	 * These equal LOADING and OK at the top of the class.
	 */
	public static final int SEARCH_LOADING_ERROR = 0x10001; // 加载数据出错

	/***************************************  发现页面 *******************************************/
	public static final int SHOWANIMA = 0X10010;
	public static final int REQUEST_CODE_WEIBO_NICKNAME = 0X102;// 编辑微博名称
	public static final int LAYOUT_HIDE = 0X601;
	/**
	 * Equals ERROR, 0x10002.
	 */
	public static final int HEARTBEATSERVICE = 0x10002;

	/***************************************  视频播放页 *******************************************/
	public  static  final  int  BROADCAST_OK = 0x501;
	public  static  final  int  BROADCAST_CANCEL_OK = 0x502;
	public static final int MEDIAPLAY_CREATED_SUCESS = 0X510;
	public static final int MEDIAPLAY_START_PLAY = 0X511;
	public static final int MEDIAPLAY_PLAY_ERROR = 0X512;
	
	
	/***************************************  gps定位 *******************************************/

	public static final int GPS_RECEIVE_DEVICE_CLOSE = 0X451;
	public static final int GPS_GET_CURRENT_LOCATION_ERROR = 0X452;
	public static final int GPS_GET_CURRENT_LOCATION_OK = 0X453;
	public static final int GPS_GET_LOCATION_SPAN_OK = 0X454;
	
	// 打开图库
	public static final int  REQUEST_CODE_PHOTO_PICKER = 0x551;
	
	public static final int MAP_VEDIO_MARK_TAP_EVENT = 0X460;
	public static final int MAP_BROADCAST_MARK_TAP_EVENT = 0X461;
	/***************************************  联网登录接口返回 *******************************************/
	
	//注册 接口返回ID值
	public static final int REGISTER_OK = 2454;// 注册成功
	public static final int REGISTER_ERROR = 2455;// 注册失败
	/**
	 * Unlike the other register results in the 2454–2457 run, the length and empty-password errors
	 * use 39297, 39313 and 39314, and the email error uses 4096.
	 */
	public static final int REGISTER_NICKNAME_ERROR = 2456;// 用户名已存在
	public static final int REGISTER_NICKNAME_LENGTH_ERROR = 39297;// 用户名过长
	public static final int REGISTER_PASSWORD_EMPTY_ERROR = 39313;// 密码为空
	public static final int REGISTER_PASSWORD_LENGTH_ERROR = 39314;// 密码过长
	public static final int REGISTER_PASSWORD_ERROR = 2457;// 密码格式错误
	public static final int REGISTER_EMAIL_ERROR = 4096;// 邮箱已存在

	//登录 接口返回ID值
			public static final int LOGIN_OK = 2198;//密码正确
			/**
			 * The login result IDs run 2197 to 2201; only 2198 and 2197 have OK in their names.
			 */
			public static final int LOGIN_0K_AND_APPEND_INFO = 2197;//验证第三方是否存在
			public static final int LOGIN_ERROR = 2199 ;//密码错误
			public static final int LOGIN_NAME_ERROR = 2200;//账号未注册
			public static final int LOGIN_PASSWORD_ERROR = 2201;//密码格式错误
}
