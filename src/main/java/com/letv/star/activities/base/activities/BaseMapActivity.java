/*
 * An abstract map screen that builds a title bar and a list area, then loads paged list data from
 * a server. Subclasses supply the URL, parameters, JSON parser and adapter. asynLoadingData sends
 * the request, and the runner callbacks post messages to handler, whose handleMessage runs
 * loadingSucess or loadingException on the handler's thread. Scrolling idle onto the last item
 * calls listviewScrollFoot, which advances curPage and requests again. isLoadingMore,
 * isEndFootDataInfo and hasFooter are shared state that keep one next-page request pending at a
 * time and decide whether the footer is attached; listview must be non-null before any load
 * completes.
 */
package com.letv.star.activities.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.DateUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.LogUtil;
import com.letv.star.util.PageBean;
import com.sydedex.mapapi.MapActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/** 
 * 基本Activity 
 *
 */
public abstract class BaseMapActivity extends MapActivity implements OnScrollListener,RequestListener,Callback{
	
	/**
	 * 数据URL链接	
	 */
	public abstract String getUrl();
	/**
	 * 加载从服务器得到的数据的数据集的解析的java类
	 */
	public abstract AnalyzeJsonInterface getAnalyzeJsonImpl();
	/**
	 * 初始化id name 数组的值
	 */
	protected abstract void initValueNameArray();
	/**
	 * 获取向服务器传输的参数
	 */
	public abstract ArrayList<NameValuePair> getDataParams();
	/**
	 * 获取listview中的适配类
	 */
	public abstract BaseListAdapter getListAdapter();
	
	/**
	 * The check uses <=, so a "refresh" error is retried while refreshCount is 0, 1, 2 or 3, which
	 * allows up to four retries.
	 */
	private static final int REFRESHCOUNTLIMIT = 3; //刷新的次数
	
	/**
	 * A returned page with fewer rows than this marks the end of the data and detaches the footer.
	 */
	public static final int DATASCOUNTLIMIT = 20;//数据条数判断临界值
	
	protected LinearLayout progressLinearLayout;//进度条所LinearLayout
	
	protected BaseListAdapter baseListAdapter; //适配器
	
	protected LayoutInflater inflater;//装载layout结构
	
	protected ListView listview;//列表
	
	protected ArrayList<HashMap<String, Object>> datas;//数据集
	
	TextView titleTextView; //顶部标题
	
	protected TextView leftTextView;//后退按钮
	
	TextView rightTextView; //右按钮
	
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	
	private LinearLayout content;
	
	/**
	 * asynLoadingData clears this on its first call, so only the first request shows the progress
	 * layout.
	 */
	public boolean isFirstLoadingData = true;//标识请求网络是否第一次,首次请求时显示进度条
	
	protected boolean isSingleton = false;	//判断否是单例
	
	/**
	 * Read in onCreate. The setTop*TextLength methods multiply dp sizes by it; for example, 35 at
	 * density 1.5 gives 52 px.
	 */
	private float density;
	
	private int refreshCount = 0;//刷新次数--服务器要求刷新时记录重新请求的次数
	
	protected int curPage = 1;//当前页码
	
    protected int pageSize = 10;//每页大小
    
    protected int totalSize = 0;//条目总数
	
	protected boolean hasFooter = false;//是否有脚	
	
	protected View loadbt;//加载更多的脚视图
	
	/**
	 * Before each next-page request this is set to the string form of lockId_max, which is "-1" if
	 * no pkid has been read yet.
	 */
	protected String lockId = "0";//数据中唯一对应标识
	
	/**
	 * Filled by setLockId. A value of -1 means no pkid has been seen.
	 */
	protected int lockId_max = -1;//唯一标识最大值
	
	protected int lockId_min = -1;//唯一标识最小值
	
	/**数据接口公共参数的包装对象*/
	protected PageBean pageBean;//分页需要的参数类
	
	/**判断是否到数据末尾*/
	public boolean isEndFootDataInfo = false;//公共变量:判断是否到数据末尾
	
	/**扩展变量对象*/
	protected HashMap<String, Object> extendCacheHashMap;//扩展变量表
	
	/**服务器返回的single数据*/
	protected HashMap<String, Object> singlemap;
	
	/**
	 * Built with this activity as its Callback on the thread that creates the activity, so
	 * callbacks that post here have their list and dialog work done on that thread.
	 */
	public Handler handler = new Handler(this);
	
	/**
	 * The adapter count taken before a next-page request. It is passed to setSelection after the
	 * new rows arrive, so the list keeps its place.
	 */
	protected int oldPosition;
	
	/**
	 * Blocks a second next-page request while one is pending. It is cleared on success, or on a
	 * failure that will not be retried.
	 */
	private boolean isLoadingMore = false;//是否正在加载下一页
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置窗口为无标题
		getWindow().setBackgroundDrawableResource(R.drawable.all_bg_repeat);
		//设置窗口背景图片
		
		inflater = LayoutInflater.from(this);
		//获取LayoutInflater,用于从xml文件生成View
		setContentView(R.layout.base_map_layout);//设置窗口界面的视图
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density  = dm.density;
		// Runs after setContentView because initView looks up title bar views in base_map_layout.
		init();
	}
	
	/**
	 * setSingleton runs before registration so that the flag passed to registActivity is the
	 * subclass's value.
	 */
	private void init(){

		initView();
		
		initData();
		
		setSingleton();
		
		((LetvApplication) this.getApplication()).registActivity(getClassName(), this,isSingleton);
		
	}
	
	/**
	 * width and height are in dp. They are scaled by density and truncated to whole pixels.
	 */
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
	/**
	 * Replaces anything already in the content area with the inflated layout, filling its width
	 * and height.
	 */
	protected void setBaseContentView(int layoutid){//将指定布局装入内容区域
		content = (LinearLayout)findViewById(R.id.content);
		View view = inflater.inflate(layoutid, null);
		content.removeAllViews();
		content.addView(view,lp);
	}
	
	/**获取当前显示的activity的类名*/
	protected String getClassName(){
		//获取类全名中最后一个"."的索引
		int lastIndex = this.getClass().getName().lastIndexOf(".");
		// The substring starts at the dot itself, so the result keeps it, for example
		// ".MapListActivity".
		return this.getClass().getName().substring(lastIndex);
		//截取从最后一个"."开始到结尾的子字符串
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		 return false;
	}
	
	protected void initView(){
		// A single footer view, reused for every page and kept hidden until a next-page request
		// starts.
		loadbt = LayoutInflater.from(this).inflate(R.layout.progress_bar_foot_view, null);
		loadbt.setVisibility(View.GONE);
		
		titleTextView = (TextView)findViewById(R.id.ttvl_titleTextView);
		leftTextView = (TextView)findViewById(R.id.ttvl_leftTabButton);
		rightTextView = (TextView)findViewById(R.id.ttvl_rightTabButton);
		
		leftTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclickTopLeft();
			}
		});
		rightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclickToRight();
			}
		});
		// Taken before any data arrives. It may be null, and loadingSucess checks for that before
		// adding rows.
		baseListAdapter = getListAdapter();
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
	protected void setTopTitle(String stringId ){
		titleTextView.setText(stringId);
	}
	
	protected void setTopLeftText(int stringId ){
		leftTextView.setText(stringId);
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
	
	protected void onclickTopLeft(){
		this.finish();
	}
	
	protected void onclickToRight(){
		
	}
	
	/**
	 * INVISIBLE rather than GONE, so the button keeps its space in the bar.
	 */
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
			isFirstLoadingData = false;
		}		
		// Parameters and parser are fetched anew on each call, so changes made by LoadDataDetails
		// and initValueNameArray reach the request.
		new AsyncPostRunner().request(this, getUrl(),getDataParams(),this,getAnalyzeJsonImpl());
	 }
	
	public void loadingSucess() {
		isLoadingMore = false;
		if(datas != null && baseListAdapter != null){
			baseListAdapter.addAll(datas);
			setLockId();
			listBeforeUpdate();
		}
		// The first success attaches the footer and then the adapter; older Android versions
		// require footers to be added before setAdapter. Later successes only refresh and scroll
		// back to oldPosition.
		if(!hasFooter){
			listview.addFooterView(loadbt);
			hasFooter = true;
			if(baseListAdapter != null){
				listview.setAdapter(baseListAdapter);
			}
		}else{
			baseListAdapter.notifyDataSetChanged();
			listview.setSelection(oldPosition);
		}		
		
		// isFirstLoadingData is already false here, so an empty page always detaches the footer.
		// So does an adapter holding under 20 rows in total, for example 15.
		if (datas == null || (datas.size() < 1 && !isFirstLoadingData) || (baseListAdapter != null && baseListAdapter.getCount() < DATASCOUNTLIMIT)) {
			loadbt.setVisibility(View.GONE);
			listview.removeFooterView(loadbt);
			hasFooter = false;
		}
		
		// For example, a page of 10 rows sets the end flag, so listviewScrollFoot stops asking for
		// more.
		if(datas!=null&&(datas.size()<DATASCOUNTLIMIT)){
			isEndFootDataInfo = true;
			loadbt.setVisibility(View.GONE);
			listview.removeFooterView(loadbt);
			hasFooter = false;
		}else{
			isEndFootDataInfo =false;
		}
	}
	
	public void loadingException(String err) {
		// 下一页请求失败且不再重试时,恢复页码
		if(isLoadingMore && !("refresh".equals(err) && refreshCount <= REFRESHCOUNTLIMIT)){
			isLoadingMore = false;
			curPage--;
		}
		if(err != null){
			if("refresh".equals(err)){
				if(refreshCount <= REFRESHCOUNTLIMIT){
					refreshCount++;
					asynLoadingData();
				}
			}else{			
					// This one fixed access-grant error closes this screen and opens the login
					// screen instead of showing a dialog.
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
			// A null message comes from onException, which posts no text.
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

	/** 
	 * 根据数据集首尾两条的pkid设置唯一标识的最小值和最大值
	 */
	protected void setLockId(){
		//获得第一条的pkid 
		if(datas != null && datas.size() >= 1){
			int length = datas.size();
			HashMap<String, Object> minHashMap = datas.get(0);
			// The minimum is taken only once, from the first row ever seen, while the maximum
			// follows the last row of each page. For example, pkids "100".."81" give min 100 and
			// max 81; a next page "80".."61" moves max to 61 and leaves min at 100. A pkid that is
			// not a numeric String fails here.
			if(lockId_min == -1 && minHashMap.get("pkid") != null){
				lockId_min = Integer.valueOf((String)minHashMap.get("pkid"));
			}
			HashMap<String, Object> maxHashMap = datas.get(length-1);
			if(maxHashMap.get("pkid") != null){
				lockId_max = Integer.valueOf((String)maxHashMap.get("pkid"));
			}
		}
	}
	
	private static final int MSG_WHAT_SUCCESS = 801;
	private static final int MSG_WHAT_ERROR = 802;
	private static final int MSG_WHAT_GPSEXCEPTION = 1106;
	
	@Override
	public void onComplete(Object response) {
		// Stores the list and single map in fields for loadingSucess to read. The server time is
		// passed to DateUtil, and the list update is then handed to handler.
		HashMap<String, Object> result=(HashMap<String, Object>)response;
		String serverTime = (String) result.get("time");//服务器当前时间
		// 计算本地与服务器的时间差
		LogUtil.log("serverTime", serverTime);
		DateUtil.getRightTimeOffset(serverTime);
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
		// A non-empty code is mapped to a message text by ErrorCodeMessage; null or empty falls
		// back to the generic data-error string.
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
		 // Posts no obj, so loadingException receives null and shows the generic error dialog.
		 Message msg = new Message();
		 msg.what = MSG_WHAT_ERROR;
		 handler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_SUCCESS:
			// GONE here, whereas hideProgressBar uses INVISIBLE.
			progressLinearLayout.setVisibility(View.GONE);
			loadingSucess();
			break;
		case MSG_WHAT_ERROR:
			progressLinearLayout.setVisibility(View.GONE);
			String errorMessage = (String) msg.obj;
			loadingException(errorMessage);
			break;
		case MSG_WHAT_GPSEXCEPTION:
			progressLinearLayout.setVisibility(View.GONE);
        	Toast.makeText(this, "获取位置失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returning false lets Handler also call its own handleMessage after this one.
		return false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
							// 空闲状态 
							scrollIdleHappen(view);
							// 更新图标 
							updateImageIcons(view);
							// 滚动到最后一个item
							if(view.getLastVisiblePosition() == (view.getCount() - 1)){
								listviewScrollFoot();
							}
						}
						break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:{
							// 触摸滚动 
							scrollChangeHappen(view);
						}
						break;
			case OnScrollListener.SCROLL_STATE_FLING:{
							// 滚动时 
							scrollChangeHappen(view);
						}
						break;
		}
	}
	/**
	 * 滚动事件--空闲
	 * @param view
	 */
	public void scrollIdleHappen(AbsListView view) {
		baseListAdapter.changeState(false);
		baseListAdapter.setInitState(false);
	}
	/**
	 * 滚动事件--更改
	 * @param view
	 */
	public void scrollChangeHappen(AbsListView view) {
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
	
	protected void LoadDataDetails() {
		curPage++; // 因为加载下一页 所以把当前页＋1
		// With a footer attached, getAdapter returns a wrapper whose count includes the footer; 20
		// rows plus the footer give 21.
		oldPosition = listview.getAdapter().getCount();// 获取加载后的数据在list中的位置
		// The new PageBean carries the advanced page number for the request that follows.
		pageBean = new PageBean(pageSize, curPage, totalSize);
	}
	/**
	 * ListView页面滑动到底部时出发的事件
	 */
	protected void listviewScrollFoot(){
		// Skips the request when the end has been reached or a next-page request is already
		// pending.
		if (baseListAdapter !=null && !isEndFootDataInfo && !isLoadingMore) {
			isLoadingMore = true;
			lockId = String.valueOf(lockId_max);
			LoadDataDetails();
			initValueNameArray();
			asynLoadingData();
			// Shows the footer while the next page loads.
			loadbt.setVisibility(View.VISIBLE);
		}
	}
	
}
