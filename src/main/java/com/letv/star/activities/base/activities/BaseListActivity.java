package com.letv.star.activities.base.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.AsyncPostRunner.RequestListener;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.custom.view.ThreeViewFlow.IScreenSwitch;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.DateUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.FileUtil;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.KeysUtil;
import com.letv.star.util.PageBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * The base of the list screens, built like BaseMapActivity. The default screen is
 * base_list_layout: a ThreeViewFlow with the side menu (left), the social circle (right) and the
 * middle (title bar, content holding the list, progress). The list is @android:id/list.
 */
public abstract class BaseListActivity extends Activity implements OnClickListener,OnScrollListener,RequestListener,Callback,IScreenSwitch{
	
	/**
	 * 数据URL链接	
	 */
	public abstract String getUrl();
	/**
	 * 加载从服务器得到的数据的数据集的解析的java类
	 */
	public abstract AnalyzeJsonInterface getAnalyzeJsonImpl();
	/**
	 * 获取向服务器传输的参数
	 */
	public abstract ArrayList<NameValuePair> getDataParams();
	/**
	 * 获取listview中的适配类
	 */
	public abstract BaseListAdapter getListAdapter();
	
	private static final int REFRESHCOUNTLIMIT = 3; //刷新的次数
	
	protected LinearLayout progressLinearLayout;//进度条所LinearLayout
	
	public BaseListAdapter baseListAdapter; //适配器
	
	protected LayoutInflater inflater;//装载layout结构
	
	protected ListView listView;//列表
	
	protected ArrayList<HashMap<String, Object>> datas;//数据集
	
	TextView titleTextView; //顶部标题
	
	protected TextView leftTextView;//后退按钮
	
	TextView rightTextView; //右按钮
	
	private TextView unreadNavigationTextView;//左按钮上的未读个数
	
	private TextView unreadSocialTextView;//右按钮上的新粉丝个数
	
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	
	private LinearLayout content;
	
	protected RelativeLayout midleLayout;//中间布局
	
	protected ThreeViewFlow viewFlow;
	
	protected NavigationLinearLayout navigationLinearLayout;//导航布局
	
	public boolean isFirstLoadingData = true;//标识请求网络是否第一次,首次请求时显示进度条
	
	protected boolean isFirstInit = true;//第一次加载数据时设置适配器
	
	protected boolean isSingleton = false;	//判断否是单例
	
	protected boolean isCache = false;//离开页面时缓存列表数据
	
	protected boolean isCachedDataInfo = false;//是否显示缓存数据(启动时的IsCahedDataInfo)
	
	protected boolean isShowUnLineMsgCount = false;//显示导航的未读个数
	
	protected boolean isShowUnMsgCount = false;//显示社交圈的新粉丝个数
	
	protected float density;
	
	private int refreshCount = 0;//刷新次数--服务器要求刷新时记录重新请求的次数
	
	protected int curPage = 1;//当前页码
	
    protected int pageSize = 10;//每页大小
    
    protected int totalSize = 0;//条目总数
	
	protected String lockId = "0";//数据中唯一对应标识
	
	protected int lockId_max = -1;//唯一标识最大值
	
	protected int lockId_min = -1;//唯一标识最小值
	
	/**数据接口公共参数的包装对象*/
	protected PageBean pageBean;//分页需要的参数类
	
	/**扩展变量对象*/
	protected HashMap<String, Object> extendCacheHashMap;//扩展变量表
	
	/**服务器返回的single数据*/
	protected HashMap<String, Object> singlemap;
	
	public Handler handler = new Handler(this);
	
	protected int oldPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置窗口为无标题
		getWindow().setBackgroundDrawableResource(R.drawable.all_bg_repeat);
		//设置窗口背景图片
		
		inflater = LayoutInflater.from(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density  = dm.density;
		// set by LetvApplication.startSingleActivity
		isCachedDataInfo = getIntent().getBooleanExtra(KeysUtil.Cache.IsCahedDataInfo, false);
		setBaseContentView();//设置窗口界面的视图
		init();
	}
	
	private void init(){

		initView();
		
		initData();
		
		setSingleton();
		
		((LetvApplication) this.getApplication()).registActivity(getClassName(), this,isSingleton);
		
	}
	
	/**
	 * 设置窗口界面的视图
	 */
	protected void setBaseContentView(){
		setContentView(R.layout.base_list_layout);
	}
	
	protected void setBaseContentView(int layoutid){//将指定布局装入内容区域
		content = (LinearLayout)findViewById(R.id.content);
		View view = inflater.inflate(layoutid, null);
		content.removeAllViews();
		content.addView(view,lp);
		initListView();
	}
	
	/**
	 * 列表:滚动事件和点击事件(转到onListItemClick)
	 */
	private void initListView(){
		listView = (ListView)findViewById(android.R.id.list);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick((ListView)parent, view, position, id);
			}
		});
	}
	
	protected void setTopLeftTextLength(int width,int height){//根据数据设置顶部左边的文本框的长宽
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		relp.height = (int)(height*density);
		relp.width = (int)(width*density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftTextView.setLayoutParams(relp);
	}
	protected void setTopRightTextLength(int width,int height){//根据数据设置顶部右边的文本框的长宽
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		relp.height = (int)(height*density);
		relp.width = (int)(width*density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTextView.setLayoutParams(relp);
	}
	
	/**获取当前显示的activity的类名*/
	protected String getClassName(){
		//获取类全名中最后一个"."的索引
		int lastIndex = this.getClass().getName().lastIndexOf(".");
		return this.getClass().getName().substring(lastIndex);
		//截取从最后一个"."开始到结尾的子字符串
	}
	
	protected void initView(){
		titleTextView = (TextView)findViewById(R.id.ttvl_titleTextView);
		leftTextView = (TextView)findViewById(R.id.ttvl_leftTabButton);
		rightTextView = (TextView)findViewById(R.id.ttvl_rightTabButton);
		unreadNavigationTextView = (TextView)findViewById(R.id.unread_msg_navigation_textview);
		unreadSocialTextView = (TextView)findViewById(R.id.unread_msg_social_textview);
		
		titleTextView.setOnClickListener(this);
		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		
		midleLayout = (RelativeLayout)findViewById(R.id.midle_layout);
		navigationLinearLayout = (NavigationLinearLayout)findViewById(R.id.navigation_layout);
		viewFlow = (ThreeViewFlow)findViewById(R.id.viewflow_layout);
		if(viewFlow != null){
			viewFlow.setScreenSwitch(this);
		}
		initListView();
		// getListAdapter is called before initData.
		baseListAdapter = getListAdapter();
		progressLinearLayout = (LinearLayout)findViewById(R.id.loading_linearlayout);
		progressLinearLayout.setVisibility(View.GONE);//默认为消失状态
		setTopLeftTextLength(35,27);//顶部左按钮大小
		setTopRightTextLength(35,27);//顶部右按钮大小
	}
	protected void initData(){
		
	}
	
	public ListView getMyListView(){
		return listView;
	}
	
	protected void setTopTitle(int stringId ){
		titleTextView.setText(stringId);
	}
	protected void setTopSTitle(String title ){
		titleTextView.setText(title);
	}
	
	protected void setTopRightDrawable(int drawbleId ){
		rightTextView.setBackgroundResource(drawbleId);
	}
	protected void setTopLeftDrawable(int drawbleId ){
		leftTextView.setBackgroundResource(drawbleId);
	}
	
	/**
	 * 有导航时打开或关闭导航,否则返回
	 */
	protected void onclickTopLeft(){
		if(viewFlow != null && viewFlow.leftViewIsShow()){
			if(viewFlow.getCurrentScreen() == 1){
				viewFlow.snapToScreen(0);
			}else{
				viewFlow.snapToScreen(1);
			}
		}else{
			this.finish();
		}
	}
	
	/**
	 * 有社交圈时打开或关闭社交圈
	 */
	protected void onclickToRight(){
		if(viewFlow != null && viewFlow.rightViewIsShow()){
			if(viewFlow.getCurrentScreen() == 2){
				viewFlow.snapToScreen(1);
			}else{
				viewFlow.skipToScreen(2);
			}
		}
	}
	
	protected void onclickTopCenter(){
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ttvl_leftTabButton:
			onclickTopLeft();
			break;
		case R.id.ttvl_rightTabButton:
			onclickToRight();
			break;
		case R.id.ttvl_titleTextView:
			onclickTopCenter();
			break;
		default:
			break;
		}
	}
	
	protected void hideTopLeft(boolean isHide){
		if(isHide){
			leftTextView.setVisibility(View.INVISIBLE);
		}else{
			leftTextView.setVisibility(View.VISIBLE);
		}
	}
	protected void hideTopRight(boolean isHide){
		if(isHide){
			rightTextView.setVisibility(View.INVISIBLE);
		}else{
			rightTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/*打开进度条*/
	public void showProgressBar(){
		progressLinearLayout.setVisibility(View.VISIBLE);
	}
	public void hideProgressBar(){	
		progressLinearLayout.setVisibility(View.INVISIBLE);
	}
	/*异步加载数据*/
	protected void asynLoadingData(){
        if(isFirstLoadingData){
			progressLinearLayout.setVisibility(View.VISIBLE);
		}		
		new AsyncPostRunner().request(this, getUrl(),getDataParams(),this,getAnalyzeJsonImpl());
	 }
	
	public void loadingSucess() {
		if(datas != null && baseListAdapter != null){
			baseListAdapter.addAll(datas);
			setLockId();
			listBeforeUpdate();
		}
		// The first success sets the adapter (after any footer was added); later ones redraw.
		if(baseListAdapter != null){
			if(isFirstInit){
				listView.setAdapter(baseListAdapter);
				isFirstInit = false;
			}else{
				baseListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void loadingException(String err) {
		if(err != null){
			if("refresh".equals(err)){
				if(refreshCount <= REFRESHCOUNTLIMIT){
					refreshCount++;
					asynLoadingData();
				}
			}else{			
					if("提供的Access Grant是无效的、过期的或已撤销的".equals(err)){
						if(!isFinishing()){
							Toast.makeText(getApplicationContext(), R.string.dialog_data_error, Toast.LENGTH_SHORT).show();
						}
						this.finish();
						startActivity(new Intent(this,BeginLoginActivity.class));
					}else{
						if(!isFinishing()){
							DialogUtil.getSingleInstance().createDialog(this, err).show();
						}						
					}
			}
		}else{
			if(!isFinishing()){
				DialogUtil.getSingleInstance().createDialog(this, R.string.dialog_data_error).show();
			}			
		}
		
	}
	
	
	public void loadingDataSucess(HashMap<String, Object> result){
		
	}
	
	public void setSingleton(){
		isSingleton = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showUnreadCount();
		registerReceiver(heartReceiver, new IntentFilter(KeysUtil.HEARTINBROADCAST));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(heartReceiver);
		if(isCache){
			cacheDataInfo();
		}
	}

	/** 
	 * 根据数据集首尾两条的pkid设置唯一标识的最小值和最大值
	 */
	protected void setLockId(){
		//获得第一条的pkid 
		if(datas != null && datas.size() >= 1){
			int length = datas.size();
			HashMap<String, Object> minHashMap = datas.get(0);
			if(lockId_min == -1 && minHashMap.get("pkid") != null){
				lockId_min = Integer.valueOf((String)minHashMap.get("pkid"));
			}
			HashMap<String, Object> maxHashMap = datas.get(length-1);
			if(maxHashMap.get("pkid") != null){
				lockId_max = Integer.valueOf((String)maxHashMap.get("pkid"));
			}
		}
	}
	
	/**
	 * 缓存列表数据: the adapter's rows, singlemap and extendCacheHashMap go to
	 * listinfo/getClassName().data.
	 */
	@SuppressWarnings("unchecked")
	protected void cacheDataInfo(){
		final HashMap<String, Object> cacheHashMap = new HashMap<String, Object>();
		cacheHashMap.put("list", new ArrayList<HashMap<String, Object>>(baseListAdapter.getDatas()));
		cacheHashMap.put("single", singlemap);
		cacheHashMap.put("extend", extendCacheHashMap);
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.setMapData(cacheHashMap, KeysUtil.Cache.listInfoDir, getClassName() + ".data");
			}
		}).start();
	}
	
	/**
	 * 读取缓存: found, it is shown through 801; none, 821 (the base then loads from the server).
	 */
	@SuppressWarnings("unchecked")
	protected void getDataInfoCache(){
		if(isCache){
			progressLinearLayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> cacheHashMap = (HashMap<String, Object>) FileUtil.GetMapData(KeysUtil.Cache.listInfoDir, getClassName() + ".data");
					if(cacheHashMap != null && cacheHashMap.get("list") != null){
						datas = (ArrayList<HashMap<String, Object>>) cacheHashMap.get("list");
						singlemap = (HashMap<String, Object>) cacheHashMap.get("single");
						extendCacheHashMap = (HashMap<String, Object>) cacheHashMap.get("extend");
						loadingDataSucess(cacheHashMap);
						handler.sendEmptyMessage(MSG_WHAT_SUCCESS);
					}else{
						handler.sendEmptyMessage(MSG_WHAT_NOCACHE);
					}
				}
			}).start();
		}
	}
	
	private static final int MSG_WHAT_SUCCESS = 801;
	private static final int MSG_WHAT_ERROR = 802;
	private static final int MSG_WHAT_NOCACHE = 821;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object response) {
		HashMap<String, Object> result=(HashMap<String, Object>)response;
		String serverTime = (String) result.get("time");//服务器当前时间
		if(!TextUtils.isEmpty(serverTime)){
			// 计算本地与服务器的时间差
			DateUtil.getRightTimeOffset(serverTime);
		}
		datas = (ArrayList<HashMap<String, Object>>) result.get("list");//得到从服务器中得到的数据使用的List
		singlemap=(HashMap<String, Object>)result.get("single");
		loadingDataSucess(result);
		Message msg = new Message();
		msg.what = MSG_WHAT_SUCCESS;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onError(String result) {
		String errorMessage = null;
		if(!TextUtils.isEmpty(result)){
			errorMessage = ErrorCodeMessage.getSingleton().getMessage(result);
		}else{
			errorMessage = getResources().getString(R.string.dialog_data_error);
		}
		Message msg = new Message();
		msg.obj = errorMessage;
		msg.what = MSG_WHAT_ERROR;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onException(Exception e) {
		 Message msg = new Message();
		 msg.what = MSG_WHAT_ERROR;
		 handler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_SUCCESS:
			progressLinearLayout.setVisibility(View.GONE);
			loadingSucess();
			isFirstLoadingData = false;//首次的结果处理完后清除
			break;
		case MSG_WHAT_ERROR:
			progressLinearLayout.setVisibility(View.GONE);
			String errorMessage = (String) msg.obj;
			loadingException(errorMessage);
			break;
		case MSG_WHAT_NOCACHE:
			asynLoadingData();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 心跳(HeartInBroadcast)带回未读个数时更新
	 */
	private BroadcastReceiver heartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnreadCount();
		}
	};
	
	/**
	 * 导航打开时更新未读个数
	 */
	@Override
	public void onScreenSwitch(int screen) {
		if(screen == 0){
			showUnreadCount();
		}
	}
	
	/**
	 * 未读个数: with isShowUnLineMsgCount the side menu's counts and, on the left button, new feeds
	 * plus private messages; with isShowUnMsgCount the new fans on the right button.
	 */
	private void showUnreadCount(){
		GlobalVariable global = GlobalVariable.getInstance();
		if(isShowUnLineMsgCount && navigationLinearLayout != null && navigationLinearLayout.getVisibility() == View.VISIBLE){
			navigationLinearLayout.setMsgCount();
			NavigationLinearLayout.showCount(unreadNavigationTextView, global.dyUnreadCount + global.pmUnreadCount);
		}
		if(isShowUnMsgCount){
			NavigationLinearLayout.showCount(unreadSocialTextView, global.newFansCount + global.newWeiboFansCount);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
							// 空闲状态 
							scrollIdleHappen();
							// 更新图标 
							updateImageIcons(view);
							// 滚动到最后一个item
							if(view.getLastVisiblePosition() == (view.getCount() - 1)){
								listviewScrollFoot();
							}else{
								listviewScrollNotFoot();
							}
						}
						break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:{
							// 触摸滚动 
							scrollChangeHappen();
						}
						break;
			case OnScrollListener.SCROLL_STATE_FLING:{
							// 滚动时 
							scrollChangeHappen();
						}
						break;
		}
	}
	/**
	 * 滚动事件--空闲
	 */
	public void scrollIdleHappen() {
		baseListAdapter.changeState(false);
		baseListAdapter.setInitState(false);
	}
	/**
	 * 滚动事件--更改
	 */
	public void scrollChangeHappen() {
		baseListAdapter.changeState(true);
		baseListAdapter.setInitState(false);
	}
	/**
	 * 更新图标
	 * @param view
	 */
	protected void updateImageIcons(AbsListView view) {

	}
	/**
	 * list update前需要处理的事件
	 */
	protected void listBeforeUpdate() {
		
	}
	/**
	 * ListView页面滑动到底部时出发的事件
	 */
	protected void listviewScrollFoot(){
		
	}
	/**
	 * ListView页面停在底部以外时的事件
	 */
	protected void listviewScrollNotFoot(){
		
	}
	
	/**
	 * 列表项点击
	 */
	protected void onListItemClick(ListView l, View v, int position, long id){
		
	}
	
}
