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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.AsyncPostRunner.RequestListener;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.timeline.views.SocialCircleLinearLayout;
import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.DateUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.KeysUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * The base of the screens that send one request and show its reply (no list), built
 * like BaseMapActivity. The screen is base_layout: a ThreeViewFlow with the side menu (left),
 * the social circle (right) and the middle (title bar, content, progress). Nothing is loaded
 * until a subclass calls asynLoadingData.
 */
public abstract class BaseLoadingActivity extends Activity implements OnClickListener,RequestListener,Callback{
	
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
	
	private static final int REFRESHCOUNTLIMIT = 3; //刷新的次数
	
	private LinearLayout progressLinearLayout;//进度条所LinearLayout
	
	protected LayoutInflater inflater;//装载layout结构
	
	/**服务器返回的全部数据*/
	protected HashMap<String, Object> datas;
	
	TextView titleTextView; //顶部标题
	
	protected TextView leftTextView;//后退按钮
	
	TextView rightTextView; //右按钮
	
	private View topViewLayout;//顶部布局
	
	private TextView unreadNavigationTextView;//左按钮上的未读个数
	
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	
	private LinearLayout content;
	
	protected ThreeViewFlow viewFlow;
	
	protected NavigationLinearLayout navigationLinearLayout;//导航布局
	
	protected SocialCircleLinearLayout socialCircleLinearLayout;//社交圈布局
	
	public boolean isFirstLoadingData = true;//标识请求网络是否第一次,首次请求时显示进度条
	
	protected boolean isSingleton = false;	//判断否是单例
	
	protected boolean isShowUnLineMsgCount = false;//显示导航的未读个数
	
	private float density;
	
	protected int refreshCount = 0;//刷新次数--服务器要求刷新时记录重新请求的次数
	
	public Handler handler = new Handler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置窗口为无标题
		getWindow().setBackgroundDrawableResource(R.drawable.all_bg_repeat);
		//设置窗口背景图片
		
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.base_layout);//设置窗口界面的视图
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density  = dm.density;
		init();
	}
	
	private void init(){

		initView();
		
		initData();
		
		setSingleton();
		
		((LetvApplication) this.getApplication()).registActivity(getClassName(), this,isSingleton);
		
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
	protected void setBaseContentView(int layoutid){//将指定布局装入内容区域
		View view = inflater.inflate(layoutid, null);
		content.removeAllViews();
		content.addView(view,lp);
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
		topViewLayout = findViewById(R.id.tab_top);
		
		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		
		content = (LinearLayout)findViewById(R.id.content);
		// a tap on the content area reaches onClick (SettingVerInfoActivity)
		content.setOnClickListener(this);
		navigationLinearLayout = (NavigationLinearLayout)findViewById(R.id.navigation_layout);
		socialCircleLinearLayout = (SocialCircleLinearLayout)findViewById(R.id.social_cicle_layout);
		viewFlow = (ThreeViewFlow)findViewById(R.id.viewflow_layout);
		progressLinearLayout = (LinearLayout)findViewById(R.id.loading_linearlayout);
		progressLinearLayout.setVisibility(View.GONE);//默认为消失状态
		setTopLeftTextLength(35,27);//顶部左按钮大小
		setTopRightTextLength(35,27);//顶部右按钮大小
	}
	protected void initData(){
		
	}
	protected void setTopTitle(int stringId ){
		titleTextView.setText(stringId);
	}
	protected void setTopSTitle(String title ){
		titleTextView.setText(title);
	}
	
	protected void setTopRightText(int stringId ){
		rightTextView.setText(stringId);
	}
	
	protected void setTopRightDrawable(int drawbleId ){
		rightTextView.setBackgroundResource(drawbleId);
	}
	protected void setTopLeftDrawable(int drawbleId ){
		leftTextView.setBackgroundResource(drawbleId);
	}
	
	protected void setTopRightEnable(boolean enabled){
		rightTextView.setEnabled(enabled);
	}
	
	/**
	 * 有导航时打开或关闭导航,否则返回
	 */
	protected void onclickTopLeft(){
		if(viewFlow.leftViewIsShow()){
			if(viewFlow.getCurrentScreen() == 1){
				viewFlow.snapToScreen(0);
			}else{
				viewFlow.snapToScreen(1);
			}
		}else{
			this.finish();
		}
	}
	
	protected void onclickToRight(){
		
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
	/**
	 * 隐藏顶部布局
	 */
	protected void hideTopViewLayout(){
		topViewLayout.setVisibility(View.GONE);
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
	
	private static final int MSG_WHAT_SUCCESS = 801;
	private static final int MSG_WHAT_ERROR = 802;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object response) {
		datas = (HashMap<String, Object>)response;
		String serverTime = (String) datas.get("time");//服务器当前时间
		if(!TextUtils.isEmpty(serverTime)){
			// 计算本地与服务器的时间差
			DateUtil.getRightTimeOffset(serverTime);
		}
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
			loadingDataSucess(datas);//在UI线程中处理结果
			loadingSucess();
			isFirstLoadingData = false;//首次的结果处理完后清除
			break;
		case MSG_WHAT_ERROR:
			progressLinearLayout.setVisibility(View.GONE);
			String errorMessage = (String) msg.obj;
			loadingException(errorMessage);
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 未读个数: with isShowUnLineMsgCount the side menu's counts and, on the left button, new feeds
	 * plus private messages.
	 */
	private void showUnreadCount(){
		if(isShowUnLineMsgCount && navigationLinearLayout.getVisibility() == View.VISIBLE){
			navigationLinearLayout.setMsgCount();
			NavigationLinearLayout.showCount(unreadNavigationTextView, GlobalVariable.getInstance().dyUnreadCount + GlobalVariable.getInstance().pmUnreadCount);
		}
	}
	
}
