/*
 * Shows a user's profile: a header with avatar, nickname, sex mark, follow and fan counts and a
 * relation button, above a paged feed list loaded from the content/my route. initData decides
 * whose profile (ouid) to show and starts the load. onComplete stores the feed list in datas and
 * the profile block in singlemap, and loadingSucess then fills the header from singlemap. The
 * relation button posts a follow or unfollow request through AsyncPostRunner, and
 * UserRelOperateEvent passes the result back through a Handler that updates rel and the button.
 * The top-left and top-right buttons move a three-screen ThreeViewFlow.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.privatemessage.PrivateMessageContentActivity;
import com.letv.star.activities.square.SquareStarTvActivity;
import com.letv.star.activities.timeline.adapter.FeedItemAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.activities.timeline.service.FeedsService;
import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4MyImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DateUtil;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonInfoActivity extends BaseFreshListActivity implements
		View.OnClickListener {

	private ImageView portraitImageView;
	private ImageView userpic;
	private TextView nameTextView;
	private RelativeLayout header;
	private ImageView sexImg;
	private TextView relation, nicktv;
	/**
	 * picUrl and nick are filled from the loaded profile and reused by the big-image view, the
	 * private-message intent and the follow request.
	 */
	private String picUrl, nick;

	private TextView attentioncount;
	private TextView fancecount;
	private RelativeLayout attentsLayout;
	private LinearLayout fansLayout;

	private TextView pmButton;
	private String homeVedioType = "1";
	/**
	 * True until the header has been filled once; after that loadingSucess refills it only when
	 * isNew is set, so paging loads leave the header as it is.
	 */
	private boolean flag = true;
	/**
	 * Relation code from the server, parsed with Integer.parseInt wherever it is switched on. 0
	 * hides the relation and message buttons, 1 and 3 make the button post to friends/destroy, and
	 * 2 makes it post to friends/create.
	 */
	private String rel;
	/**
	 * Id of the profile being shown; it equals CurrentUser.uid for one's own profile and is sent
	 * as ouid in the feed, follow, unfollow and message requests.
	 */
	private String ouid;
	private String bigPicUrl;
	/**
	 * When true, the top-left button goes back; when false, it toggles the side screens of
	 * viewFlow.
	 */
	private boolean isBack = true;

	/**
	 * Server codes for the sex field; any other value leaves the sex image unchanged.
	 */
	private String MAN = "1";
	private String WOMAN = "0";
	private FeedsService service;
	private TextView nickNameTextView;
	private ImageView headImageView;
	private ThreeViewFlow viewFlow;
	int screenWidth = 0;
	private RelativeLayout filmsSeriesLayout;
	private RelativeLayout midleLayout;
	private UserRelOperateEvent userRelOperateEvent;
	private Bitmap portraitBitmap;
	private TextView pro;

	@Override
	protected void initView() {
		// getListAdapter hands service to FeedItemAdapter, so service is created before
		// super.initView() to be non-null for anything the base class builds there.
		service = new FeedsService(this);
		service.setPersonPage(true);
		super.initView();

		viewFlow = (ThreeViewFlow) findViewById(R.id.viewflow_layout);
		initHeaderView();
		// The header takes list position 0, so a row at list position p shows data item p - 1;
		// updateImageIcons and updateFeedContent rely on this offset.
		listView.addHeaderView(header);

		// A fully transparent selector, so tapping a feed row shows no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setDivider(getResources().getDrawable(R.drawable.list_devider));

		attentioncount = (TextView) findViewById(R.id.attention_count);
		fancecount = (TextView) findViewById(R.id.fance_count);

		attentsLayout = (RelativeLayout) findViewById(R.id.attents_layout);
		fansLayout = (LinearLayout) findViewById(R.id.fans_layout);

		attentsLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);

		pmButton = (TextView) findViewById(R.id.pm_button);
		pmButton.setOnClickListener(this);

		hideTopLeft(false);
		hideTopRight(false);
		setTopRightDrawable(R.drawable.tab_social_selector);

		// The middle screen of viewFlow is sized to exactly one screen width, so each of its three
		// screens fills the display.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		FrameLayout.LayoutParams midleLayoutParams = new FrameLayout.LayoutParams(
				screenWidth, FrameLayout.LayoutParams.FILL_PARENT);

		midleLayout = (RelativeLayout) findViewById(R.id.midle_layout);
		midleLayout.setLayoutParams(midleLayoutParams);

		// initData reads navigationLinearLayout, so this lookup has to happen before initData
		// runs.
		navigationLinearLayout = (NavigationLinearLayout) findViewById(R.id.navigation_layout);
		nickNameTextView = (TextView) findViewById(R.id.nickname_textview);
		headImageView = (ImageView) findViewById(R.id.icon_imageview);
	}

	public void initHeaderView() {
		header = (RelativeLayout) inflater.inflate(R.layout.my_header, null);
		userpic = (ImageView) header.findViewById(R.id.v_user_pic);
		userpic.setOnClickListener(this);
		relation = (TextView) header.findViewById(R.id.relation);
		nicktv = (TextView) header.findViewById(R.id.nickname);
		sexImg = (ImageView) header.findViewById(R.id.sex);
		relation.setOnClickListener(this);
		filmsSeriesLayout = (RelativeLayout) header.findViewById(R.id.series);
		filmsSeriesLayout.setOnClickListener(this);
	}

	/**
	 * Reads the "single" block stored by onComplete. Its "userinfo" entry must be present, because
	 * usermap is read without a null check.
	 */
	public void initHeaderData() {
		if (singlemap != null) {
			rel = (String) singlemap.get("relation");
			String fcount = (String) singlemap.get("countFollower");
			String acount = (String) singlemap.get("countFollowing");
			@SuppressWarnings("unchecked")
			HashMap<String, Object> usermap = (HashMap<String, Object>) singlemap
					.get("userinfo");
			String uid = (String) usermap.get("userid");
			nick = (String) usermap.get("nick");
			String pic = (String) usermap.get("pic");
			String sex = (String) usermap.get("sex");
			String bigpic = (String) usermap.get("bigpic");
			bigPicUrl = bigpic;

			if (!TextUtils.isEmpty(sex)) {
				if (sex.equals(MAN)) {
					sexImg.setImageResource(R.drawable.man_sign);
				} else if (sex.equals(WOMAN)) {
					sexImg.setImageResource(R.drawable.woman_sign);
				}
			}

			picUrl = pic;
			userpic.setTag(pic);
			headImageView.setTag(pic);

			// headImageView is loaded only when pic has text, while userpic is loaded
			// unconditionally; both take the URL from the view's tag set above.
			if (ToolUtil.hasText(pic)) {
				AsynTaskManager.getInstance().execute(
						new LoadCacheImageTask(), headImageView);
			}

			AsynTaskManager.getInstance()
					.execute(new LoadCacheImageTask(), userpic);

			// For example, rel "3" gives the same background and label as "1", and "0" means one's
			// own profile, so follow and message actions are hidden.
			if (!TextUtils.isEmpty(rel)) {
				switch (Integer.parseInt(rel)) {
				case 0: // 自己
					relation.setVisibility(View.INVISIBLE);
					pmButton.setVisibility(View.INVISIBLE);
					break;
				case 1: // 关注
					relation.setBackgroundResource(R.drawable.my_bt1_selector);
					relation.setText("\u53d6\u6d88\u5173\u6ce8");
					break;
				case 2: // 未关注
					relation.setBackgroundResource(R.drawable.my_bt_selector);
					relation.setText("+\u5173\u6ce8");
					break;
				case 3: // 互相关注
					relation.setBackgroundResource(R.drawable.my_bt1_selector);
					relation.setText("\u53d6\u6d88\u5173\u6ce8");
					break;
				}
			}

			nicktv.setText(nick);

			nickNameTextView.setText(nick);

			// Own profile gets the fixed title resource; anyone else's profile is titled with
			// their nickname.
			if (CurrentUser.uid.equals(uid)) {
				setTopTitle(R.string.title_my);
			} else {
				setTopSTitle(nick);
			}

			userpic.setTag(pic);
			attentioncount.setText(acount);
			fancecount.setText(fcount);
			AsynTaskManager.getInstance()
					.execute(new LoadCacheImageTask(), userpic);
			String type = (String) usermap.get("type");
			// Only type "1" shows the series entry; other values leave its visibility as the
			// layout defines it.
			if (type != null) {
				if ("1".equals(type)) {
					filmsSeriesLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void setBaseContentView() {
		setContentView(R.layout.my_layout);
	}

	@Override
	protected void initData() {
		// The content.my action always shows one's own profile. Otherwise the "ouid" extra is
		// used, falling back to one's own profile when it is missing or equals the current uid.
		String action = this.getIntent().getAction();
		if ("com.letv.activities.content.my".equals(action)) {
			isBack = false;
			ouid = CurrentUser.uid;
		} else {
			ouid = getIntent().getStringExtra("ouid");
			isBack = true;
			if (ouid == null || CurrentUser.uid.equals(ouid)) {
				isBack = false;
				ouid = CurrentUser.uid;
			}
		}
		if (isBack) {
			setTopLeftDrawable(R.drawable.icon_back_bg);
		} else {
			setTopLeftDrawable(R.drawable.navigation_selector);
			setTopLeftTextLength(35, 27);
		}
		// The load starts here; the header is filled only later, in loadingSucess.
		asynLoadingData();
		// The navigation bar is hidden on other users' profiles; on one's own profile, the
		// offline-message count is enabled instead.
		if (!CurrentUser.uid.equals(ouid)) {
			navigationLinearLayout.setVisibility(View.GONE);
		} else {
			isShowUnLineMsgCount = true;
		}
	}

	@Override
	protected void onclickTopLeft() {
		// On the own-profile layout, screen 1 is the middle screen: from it, the button jumps to
		// screen 0; from any other screen, it animates back to screen 1.
		if(!isBack){
			if(viewFlow!=null){
				if(viewFlow.getCurrentScreen()==1){
					viewFlow.skipToScreen(0);
				}else{
					viewFlow.snapToScreen(1);
				}
			}
		}else{
			super.onclickTopLeft();
		}
	}

	@Override
	protected void onclickToRight() {
		// Mirrors the left button: it jumps to screen 2, or animates back to screen 1 when screen
		// 2 is already showing.
		if(viewFlow!=null){
			if(viewFlow.getCurrentScreen()==2){
				viewFlow.snapToScreen(1);
			}else{
				viewFlow.skipToScreen(2);
			}
		}
	}

	@Override
	protected void updateImageIcons(AbsListView view) {
		// Refreshes images on the rows now on screen. Child i is at list position s + i, and its
		// data item is one lower because of the header; for example, s = 3 and i = 2 read data
		// index 4.
		int t = view.getChildCount();
		int s = view.getFirstVisiblePosition();
		for (int i = 0; i < t; i++) {
			View localView = view.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				FeedItemHolder holder = (FeedItemHolder) localView.getTag();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter
						.getDatas().get(i + s - 1);
				service.updateImageView(null, attentionMap, holder);
			}
		}
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4MyImpl();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// For a paging load, isnew=0 and the current lockId tell the server where to continue; a
		// fresh load sends neither.
		if (!isNew) {
			params.add(new BasicNameValuePair("isnew", "0"));
			params.add(new BasicNameValuePair("lockid", lockId));
		}
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("ptype", "1"));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("ouid", ouid));

		return params;
	}

	@Override
	protected void initValueNameArray() {

	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new FeedItemAdapter(this, service);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.service.example/index.php?r=", "content/my");
		return url;
	}

	@Override
	public void loadingSucess() {
		super.loadingSucess();
		// The header is filled on the first successful load and again on every refresh (isNew),
		// but never on paging loads.
		if (flag || isNew) {
			initHeaderData();
			flag = false;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each handled id starts its own action, and super.onClick(v) below then runs for every
		// id, so the base class can still react to its own views.
		switch (v.getId()) {
		case R.id.v_user_pic:
			service.goToViewBigimage(bigPicUrl, picUrl);
			break;
		case R.id.relation:
			relOperate();
			break;
		case R.id.series:
			startFilmsSeiesLists();
			break;
		case R.id.pm_button:
			Intent intent = new Intent(this, PrivateMessageContentActivity.class);
			intent.putExtra("ouid", ouid);
			intent.putExtra("pic", picUrl);
			intent.putExtra("nick", nick);
			this.startActivity(intent);
			break;
		case R.id.attents_layout:
			Intent as;
			// One's own following count opens FollowListActivity; for another user,
			// FansListActivity is opened with rel "2".
			if (CurrentUser.uid.equals(ouid)) {
				as = new Intent(this, FollowListActivity.class);
			} else {
				as = new Intent(this, FansListActivity.class);
			}
			as.putExtra("rel", "2");
			as.putExtra("ouid", ouid);
			this.startActivity(as);
			break;
		case R.id.fans_layout:
			as = new Intent(this, FansListActivity.class);
			as.putExtra("ouid", ouid);
			this.startActivity(as);
			break;

		}
		super.onClick(v);
	}

	private void relOperate() {
		 // The listener is created once and reused. Case 0 and an empty rel do nothing, so one's
		 // own profile never sends a request.
		 if (userRelOperateEvent == null) {
		 userRelOperateEvent = new UserRelOperateEvent();
		 }
		if (rel != null && !TextUtils.isEmpty(rel)) {
			switch (Integer.parseInt(rel)) {
			case 1: // 取消关注
				cancelAttentFriend(ouid);
				break;
			case 2: // 关注
				attentFriend();
				break;
			case 3: // 取消关注
				cancelAttentFriend(ouid);
				break;
			}
		}
	}

	private void attentFriend() {
		String url = Url.getUrl("http://mobile.service.example/index.php?r=", "friends/create");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", ouid));
		params.add(new BasicNameValuePair("onick", nick));
		params.add(new BasicNameValuePair("nick", CurrentUser.nickName));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		// The progress bar shown here is hidden in relHandler, which runs for success and failure
		// alike.
		showProgressBar();
		new AsyncPostRunner().request(this, url, params, userRelOperateEvent,
				getAnalyzeJsonImpl());
	}

	private void cancelAttentFriend(String followId) {
		String url = Url.getUrl("http://mobile.service.example/index.php?r=", "friends/destroy");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		showProgressBar();
		new AsyncPostRunner().request(this, url, params, userRelOperateEvent,
				getAnalyzeJsonImpl());
	}

	/**
	 * Title：startFilmsSeiesLists Description：查看明星电影电视剧列表
	 * */
	protected void startFilmsSeiesLists() {
		String starName = nicktv.getText().toString();
		Intent intent = new Intent(PersonInfoActivity.this,
				SquareStarTvActivity.class);
		intent.putExtra("name", starName);
		startActivity(intent);
	}

	/**
	 * Receives the AsyncPostRunner result for follow and unfollow requests and reposts it as a
	 * message to relHandler, so the UI work runs on the thread that created the Handler.
	 */
	class UserRelOperateEvent implements AsyncPostRunner.RequestListener {
		final int RelLoadingSuceess = 65537;
		final int RelLoadingFailed = 65538;
		/**
		 * Created with no Looper argument, so it binds to the Looper of the thread that builds
		 * this listener, which is the click thread in relOperate.
		 */
		Handler relHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgressBar();
				switch (msg.what) {
				case RelLoadingSuceess:
					operateEvent();
					break;
				case RelLoadingFailed:
					operateFailedEvent();
					break;
				}
			}
		};

		/**
		 * Flips the button after a successful request: 1 or 3 become 2 (shows follow), and 2
		 * becomes 1 (shows unfollow). Following again after leaving a mutual relation therefore
		 * gives 1, not 3.
		 */
		private void operateEvent() {
			if (!TextUtils.isEmpty(rel)) {
				switch (Integer.parseInt(rel)) {
				case 1: // 关注
					relation.setBackgroundResource(R.drawable.my_bt_selector);
					relation.setText("+\u5173\u6ce8");
					rel = "2";
					break;
				case 2: // 未关注
					relation.setBackgroundResource(R.drawable.my_bt1_selector);
					relation.setText("\u53d6\u6d88\u5173\u6ce8");
					rel = "1";
					break;
				case 3: // 互相关注
					relation.setBackgroundResource(R.drawable.my_bt_selector);
					relation.setText("+\u5173\u6ce8");
					rel = "2";
					break;
				}
			}
		}

		/**
		 * rel is not changed on failure, so the button keeps its state and only a toast is shown:
		 * the cancel message for 1 and 3, the add message for 2.
		 */
		private void operateFailedEvent() {
			if (!TextUtils.isEmpty(rel)) {
				switch (Integer.parseInt(rel)) {
				case 1: // 关注
					Toast.makeText(PersonInfoActivity.this,
							R.string.cancel_attent_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // 未关注
					Toast.makeText(PersonInfoActivity.this,
							R.string.add_attent_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 3: // 互相关注
					Toast.makeText(PersonInfoActivity.this,
							R.string.cancel_attent_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}

		@Override
		public void onComplete(Object response) {
			relHandler.sendEmptyMessage(RelLoadingSuceess);
		}

		/**
		 * Errors and exceptions both lead to the same failure message.
		 */
		@Override
		public void onError(String message) {
			relHandler.sendEmptyMessage(RelLoadingFailed);
		}

		@Override
		public void onException(Exception exception) {
			relHandler.sendEmptyMessage(RelLoadingFailed);
		}
	}

	/**
	 * Set in onPause, so onResume refreshes rows only when returning from a pause and skips the
	 * first resume.
	 */
	boolean isPause = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (isPause) {
			updateFeedContent(listView);
			isPause = false;
		}
	}

	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	}

	protected void updateFeedContent(final AbsListView view) {
		int t = view.getChildCount();
		int s = view.getFirstVisiblePosition();
		for (int i = 0; i < t; i++) {
			View localView = view.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				FeedItemHolder holder = (FeedItemHolder) localView.getTag();
				// Skips children whose position s + i is at or beyond the adapter count, then uses
				// the same header offset as updateImageIcons.
				if (i + s < baseListAdapter.getCount()) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter
							.getDatas().get(i + s - 1);
					service.displayCommLayout(attentionMap, holder);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onComplete(Object response) {
		// The response is a map. A non-empty "time" adjusts the app's server-time offset, "list"
		// becomes datas, and "single" becomes the singlemap that initHeaderData reads.
		HashMap<String, Object> result = (HashMap<String, Object>) response;
		String serverTime = (String) result.get("time");
		if (!TextUtils.isEmpty(serverTime)) {
			DateUtil.getRightTimeOffset(serverTime);
		}

		datas = (ArrayList) result.get("list");
		// On one's own profile, the list is passed through the service together with the app's
		// stored video feeds before it is used.
		if (ouid.equals(CurrentUser.uid)) {
			datas = service.getFilterFeedsByUpFresh(datas, LetvApplication
					.getContext().getVideoFeeds());
		}
		singlemap = (HashMap<String, Object>) result.get("single");
		loadingDataSucess(result);

		// loadingDataSucess has already taken the result; message 801 is then sent to the base
		// class's handler for further processing.
		int resultCode = 801;
		Message message = new Message();
		message.what = resultCode;
		handler.sendMessage(message);
	}

}
