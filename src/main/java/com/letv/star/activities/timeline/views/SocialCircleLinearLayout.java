/*
 * Shows the user's social-circle panel: nickname, avatar, following and follower counts, new-fan
 * badges, and rows that open the related screens. The constructor inflates the child views and
 * reads the saved login state. A caller then uses aysnLoading to request the counts, with this
 * view as the listener. Results come back through onComplete, onError or onException and go to
 * socialCircleHandler as message 801, which updates the counts, or 802, which shows a toast.
 * onClick maps the clicked view id to an Intent and starts it, while setMsgCount and
 * initNewFansCount read the badge numbers from GlobalVariable.
 */
package com.letv.star.activities.timeline.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.setting.SettingActivity;
import com.letv.star.activities.socialcircle.FansListActivity;
import com.letv.star.activities.socialcircle.FindFriendsListActivity;
import com.letv.star.activities.socialcircle.FollowListActivity;
import com.letv.star.activities.socialcircle.PhoneConfirmationActivity;
import com.letv.star.activities.socialcircle.WeiboConfirmActivity;
import com.letv.star.activities.socialcircle.findfriends.ContactListActivity;
import com.letv.star.activities.socialcircle.findfriends.NearListActivity;
import com.letv.star.activities.socialcircle.findfriends.WeiboFriendsListActivity;
import com.letv.star.activities.socialcircle.searchstarts.StarHomeListActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.ToolUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Listens both for clicks on its own child rows and for AsyncPostRunner results, so the request
 * and the click handling share the same fields.
 */
public class SocialCircleLinearLayout extends LinearLayout implements View.OnClickListener, AsyncPostRunner.RequestListener{
	
	private RelativeLayout findFriendLayout;
	private RelativeLayout searchStartLayout;
	private LinearLayout fansLayout;
	private RelativeLayout attentsLayout;
	
	private RelativeLayout personInfoLayout;
	
	private RelativeLayout contextFindFriendLayout;
	private RelativeLayout sinaweiboFindFriendLayout;
	private LinearLayout nearFindFriendLayout;
	
	private TextView attentsCountTextView;
	private TextView fansCountTextView;
	private TextView nickNameTextView;
	
	private ImageView headImageView;
	
	/**
	 * Raw strings from the "following" and "follower" keys, written by loadingDataSucess and read
	 * by the handler on 801; they stay null until a response succeeds.
	 */
	private String attentsCounts, fansCounts;
	
	private TextView newFansCounTextView;
	private TextView newWeiboFansCountTextView;
	private Context context;
	private static final int REFRESHCOUNTLIMIT = 3;
	private int refreshCount = 0;
	/**
	 * Last response map passed to onComplete.
	 */
	HashMap<String, Object> datas;
	/**
	 * View construction runs before initData, so tstate is already set before any click can reach
	 * onClick.
	 */
	public SocialCircleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initData();
	}
	
	protected void initView() {
		
		// Inflated with no parent and added to this layout at the end of initView.
		View view = LayoutInflater.from(context).inflate(R.layout.social_circle_view_layout, null);
		
		findFriendLayout = (RelativeLayout) view.findViewById(R.id.find_friend_layout);
		searchStartLayout = (RelativeLayout) view.findViewById(R.id.search_start_layout);
		fansLayout = (LinearLayout) view.findViewById(R.id.fans_layout);
		attentsLayout = (RelativeLayout) view.findViewById(R.id.attents_layout);
		
		personInfoLayout = (RelativeLayout) view.findViewById(R.id.social_person_info_layout);
		
		contextFindFriendLayout = (RelativeLayout) view.findViewById(R.id.contact_find_friend_layout);
		sinaweiboFindFriendLayout = (RelativeLayout) view.findViewById(R.id.weibo_find_friend_layout);
		nearFindFriendLayout = (LinearLayout) view.findViewById(R.id.near_find_friend_layout);
		contextFindFriendLayout.setOnClickListener(this);
		sinaweiboFindFriendLayout.setOnClickListener(this);
		nearFindFriendLayout.setOnClickListener(this);
		
		personInfoLayout.setOnClickListener(this);
		
		findFriendLayout.setOnClickListener(this);
		searchStartLayout.setOnClickListener(this);
		attentsLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		// The panel itself is a click target too; unless its id matches a case in onClick, intent
		// stays null and nothing opens.
		this.setOnClickListener(this);
		
		fansCountTextView = (TextView) view.findViewById(R.id.fans_count_textview);
		attentsCountTextView = (TextView) view.findViewById(R.id.attents_count_textview);
		
		newFansCounTextView = (TextView) view.findViewById(R.id.new_fans_count_textview);
		newWeiboFansCountTextView = (TextView) view.findViewById(R.id.new_weibo_fans_count_textview);
		
		nickNameTextView =  (TextView) view.findViewById(R.id.nickname_textview);
		if(CurrentUser.nickName != null)
			nickNameTextView.setText(CurrentUser.nickName);
		
		headImageView = (ImageView) view.findViewById(R.id.icon_imageview);
		// The avatar URL is stored as the tag before the view is handed to LoadCacheImageTask; an
		// empty or missing URL shows the default icon instead.
		headImageView.setTag(CurrentUser.picUrl);
		
		if (ToolUtil.hasText(CurrentUser.picUrl)) {
			AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), headImageView);
		}else{
			headImageView.setImageResource(R.drawable.icon_person_default);
		}
		
		this.addView(view);
	}
	/**
	 * Login state from saved preferences; "1" sends the contact row to ContactListActivity, and
	 * any other value sends it to PhoneConfirmationActivity.
	 */
	String tstate;
	protected void initData() {
		HashMap<String, Object> hashMap =  (HashMap<String, Object>) PreferenceUtil.getLoginInputInfo(context);
		tstate = (String) hashMap.get("LOGIN_TSTATE");
	}
	
	/**
	 * Each call sends a new count request; this view receives the outcome in onComplete, onError
	 * or onException.
	 */
	public void aysnLoading(){
		asynLoadingData();
	}
	protected void asynLoadingData() {
		AsyncPostRunner mAsyncPostRunner = new AsyncPostRunner();
		// Uses AnalyzeJson4NewImple as the parser, and takes the URL and parameters from the
		// overridable getters below.
		mAsyncPostRunner.request(context, getUrl(), getDataParams(), this, getAnalyzeJsonImpl());
	}
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}
	/**
	 * uid and oauth_token are read from CurrentUser at call time, so a request made after login
	 * switches uses the new values.
	 */
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		
		list.add(new BasicNameValuePair("uid", CurrentUser.uid));
		list.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		
		return list;
	}
	/**
	 * Joins the "friends/count" route onto the base address through Url.getUrl.
	 */
	public String getUrl() {
		return Url.getUrl("http://mobile.starcast.example/index.php?r=", "friends/count");
	}
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.social_person_info_layout:
			intent = new Intent(this.context,SettingActivity.class);
			break;
		case R.id.attents_layout:
			intent = new Intent(context, FollowListActivity.class);
			break;
		case R.id.fans_layout:
			intent = new Intent(context, FansListActivity.class);
			// Opening the fans list clears the new-fans badge on screen;
			// GlobalVariable.newFansCount is left unchanged here.
			newFansCounTextView.setVisibility(View.INVISIBLE);
			newFansCounTextView.setText("0");
			break;
		case R.id.find_friend_layout:
			intent = new Intent(context, FindFriendsListActivity.class);
			break;
		case R.id.search_start_layout:
			intent = new Intent(context, StarHomeListActivity.class);
			// Fixed extras for the star list: rel "10", cid "1" and a localized title.
			intent.putExtra("rel", "10");
			intent.putExtra("cid", "1");
			intent.putExtra("name", context.getString(R.string.active_start));
			break;
		case R.id.contact_find_friend_layout:
			// Rereads the saved login state on each click, so a state saved after construction is
			// used.
			initData();
			if(tstate.equals("1")){
				intent = new Intent(context, ContactListActivity.class);
			}else{
				intent = new Intent(context, PhoneConfirmationActivity.class);
			}
			break;
		case R.id.weibo_find_friend_layout:
			// getWeiboIntent also resets the weibo badge before it returns.
			intent = getWeiboIntent();
			break;
		case R.id.near_find_friend_layout:
			intent = new Intent(context, NearListActivity.class);
			break;
		default:
			break;
		}
		// Ids without a case leave intent null, so those clicks do nothing.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Expects the parsed result under "single" as a String-to-String map; if the map is missing,
	 * the method returns without touching the views.
	 */
	public void loadingDataSucess(HashMap<String, Object> dataInfo) {
		HashMap<String,String> datas = (HashMap<String,String>)dataInfo.get("single");
		if(datas == null)
			return;
		
		attentsCounts = datas.get("following");
		fansCounts = datas.get("follower");
		
		// Routes through the handler rather than setting text directly, since the listener may be
		// called off the UI thread.
		socialCircleHandler.sendEmptyMessage(801);
	}
	
	/**
	 * Built during construction, so it runs on the Looper of the constructing thread. Message 801
	 * writes only the non-null counts, and 802 shows msg.obj or the generic data-error text.
	 */
	Handler socialCircleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 801:
				if (attentsCounts != null) {
					attentsCountTextView.setText(attentsCounts);
				}
				if (fansCounts != null) {	
					fansCountTextView.setText(fansCounts);
				}
				break;
			case 802:
				String errorText = msg.obj != null ? (String) msg.obj : getResources().getString(R.string.dialog_data_error);
				Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The response is cast to the HashMap the parser is expected to produce.
	 */
	public void onComplete(Object responeObj) {
		datas = (HashMap<String, Object>) responeObj;
		loadingDataSucess(datas);
	}

	/**
	 * Looks up the code in ErrorCodeMessage; an empty code or an unknown code falls back to
	 * dialog_data_error, and the text is sent as 802.
	 */
	public void onError(String errorCode) {
		String text = "";
		if (!TextUtils.isEmpty(errorCode)) {
			text = ErrorCodeMessage.getSingleton().getMessage(errorCode);
			if (TextUtils.isEmpty(text)) {
				// 此处是处理本地相关的错误代码，当在ErrorCodeMessage中没有找到错误代码的描述时来处理这种状况
				text = getResources().getString(R.string.dialog_data_error);
			}
		} else {
			text = getResources().getString(R.string.dialog_data_error);
		}
		Message msg = new Message();
		msg.what = 802;
		msg.obj = text;
		socialCircleHandler.sendMessage(msg);
	}
	
	/**
	 * Sends 802 with no obj, so the handler shows the generic data-error text.
	 */
	public void onException(Exception exception) {
		Message msg = new Message();
		msg.what = 802;
		socialCircleHandler.sendMessage(msg);
	}
	
	/**
	 * Refreshes the nickname after it changes elsewhere; a null nickname keeps the old text.
	 */
	public void setNickName(){
		if(CurrentUser.nickName != null)
			nickNameTextView.setText(CurrentUser.nickName);
	}
	/**
	 * Each badge shows a single character: 5 shows "5", 12 shows "9+", and 0 or less hides the
	 * badge with INVISIBLE, which keeps its space.
	 */
	public void setMsgCount(){
		int newFansCount=GlobalVariable.getInstance().newFansCount;
		if(newFansCount>0){
			newFansCounTextView.setVisibility(View.VISIBLE);
			String count = ""+newFansCount;
			if(newFansCount>9){//提示显示不能大于1位数
				count="9+";
			}
			newFansCounTextView.setText(count);
		}else{
			newFansCounTextView.setVisibility(View.INVISIBLE);
			
		}
		int newWeiboFansCount=GlobalVariable.getInstance().newWeiboFansCount;
		if(newWeiboFansCount>0){
			newWeiboFansCountTextView.setVisibility(View.VISIBLE);
			String count = ""+newWeiboFansCount;
			if(newWeiboFansCount>9){//提示显示不能大于1位数
				count="9+";
			}
			newWeiboFansCountTextView.setText(count);
		}else{
			newWeiboFansCountTextView.setVisibility(View.INVISIBLE);
			
		}
	}
	
	/**
	 * Starts a background expiry check through checkIfExpired, which prints any failure, and does
	 * not wait for it; the intent is chosen at once from CurrentUser.sina.
	 */
	private Intent getWeiboIntent(){
		final AsyncPostRunner asyncPostRunner = new AsyncPostRunner();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AnalyzeJson4BaseImpl impl = new AnalyzeJson4BaseImpl();
				try {
					asyncPostRunner.checkIfExpired(context, impl);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AuthorException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		boolean isBindSina = false;
		// Only the exact string "1" counts as bound; null or any other value leads to
		// WeiboConfirmActivity.
		if("1".equals(CurrentUser.sina)){
			isBindSina = true;
		}else{
			isBindSina = false;
		}
		// The counter is zeroed first, so the initNewFansCount call that follows hides the weibo
		// badge.
		GlobalVariable.getInstance().newWeiboFansCount = 0;
    	this.initNewFansCount();
		Intent weiboIntent = null;
		if(isBindSina)
			weiboIntent = new Intent(context, WeiboFriendsListActivity.class);
		else
			weiboIntent = new Intent(context, WeiboConfirmActivity.class);
		return weiboIntent;
	}
	/**
	 * Applies the same one-character rule as setMsgCount, but only to the weibo badge; the null
	 * check allows a call before initView has set the view.
	 */
	protected void initNewFansCount() {
    	if(newWeiboFansCountTextView != null){
    	int newFansCount=GlobalVariable.getInstance().newWeiboFansCount;
		if(newFansCount>0){
			String count = ""+newFansCount;
			if(newFansCount>9){//提示显示不能大于1位数
				count="9+";
			}
			newWeiboFansCountTextView.setText(count);
			newWeiboFansCountTextView.setVisibility(View.VISIBLE);
		}else{
			newWeiboFansCountTextView.setVisibility(View.INVISIBLE);
		}
    	}
	}
}
