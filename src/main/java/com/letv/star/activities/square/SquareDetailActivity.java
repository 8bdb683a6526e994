/*
 * Shows the detail page for one square video item, with a header that holds its information,
 * action buttons and episode buttons above a refreshable list of comments. On start it sends an
 * info request and then a check request, and it uses the static currAction to tell each reply
 * apart in handleMessage. The info reply fills albuminfo, vids and currVid. The check reply sets
 * button states and averageRating, then draws the header and loads the comment list. Vote, like
 * and rating send their own action requests, and each success disables its button and reloads the
 * comments.
 */
package com.letv.star.activities.square;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.square.adapter.ChanelCommItemAdapter;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.SquareChanelLayout1;
import com.letv.star.custom.view.SquareChanelLayout2;
import com.letv.star.custom.view.SquareChanelLayout3;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.LogUtil;
import com.letv.star.util.PageBean;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareDetailActivity extends BaseFreshListActivity implements
		View.OnClickListener, BaseFeedLayout.OnItemClickListener {

	/** 评分 */
	public static final int IS_RATING = 3;
	/** 投票 */
	public static final int IS_VOTE = 2;
	/** 喜欢 */
	public static final int IS_LIKE = 4;
	private static final String TYPE_ALBUM = "6";

	/** 获取该视频信息 */
	public static final int IS_GETINFO = 1;

	/** 检查该视频对用户操作状态 */
	public static final int IS_CHECK = 6;

	/** 上传分享 */
	public static final int IS_UPLOAD = 7;

	/** 评论 */
	public static final int IS_COMM = 5;

	/**
	 * Static, so every instance of this activity shares it. It must be set before each doAction,
	 * because getActionDataParams builds its parameters from it and handleMessage uses it to
	 * decide what a reply means.
	 */
	public static int currAction = IS_GETINFO;

	/** 评论成功，返回跳转 */
	private final static int REQUEST_COMM_OK = 1003;

	private LinearLayout linearScrollView = null;
	private TextView txtDescribe = null;
	private RelativeLayout linearDescribe = null;

	/**
	 * These four come from intent extras in getBundleData. isalbum is compared with "1" and "0",
	 * and cid is one of the codes mapped in getTitle.
	 */
	private String isalbum = null;
	private String id = null;
	private String cid = null;
	private String title = null;

	protected PageBean pageBean;
	protected int curPage = 1;
	protected int pageSize = 15;
	protected int totalSize = 0;

	/**
	 * 获取点评视频ID
	 */
	private String mmsid = null;

	/** 该页面的操作按钮 */
	private ImageView rating, vote, love, comm;
	/** 父容器.. */
	private LinearLayout header;
	private List<TextView> arrLstViews = new ArrayList<TextView>();

	/** 专辑 */
	private SquareChanelLayout1 chanellayout1;
	/** 非专辑视频 */
	private SquareChanelLayout2 chanellayout2;
	/** 直播 */
	private SquareChanelLayout3 chanellayout3;

	/**
	 * The "single" map from the info reply. It is stored first and only drawn once the check reply
	 * has set averageRating.
	 */
	private HashMap<String, String> albuminfo;
	/** 详细信息 */
	private HashMap<String, Object> info;
	/** 平均评分 */
	private String averageRating;
	/** 剧集视频ID列表 */
	private ArrayList<String> vids;
	/**
	 * The first entry of vids. It is sent as "vid" with vote, rating and like requests, and passed
	 * to the comment screen.
	 */
	private String currVid = null;

	private String currPlayUrl = null;

	/**
	 * The rating dialog last shown; the cancel and OK cases in onClick dismiss it.
	 */
	private Dialog dialog;

	private String liveImg, liveUrl;

	private RelativeLayout series;

	/**
	 * One instance lives as long as the activity, so the item last tapped stays selected the next
	 * time the rating dialog opens.
	 */
	ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();

	/**
	 * JSON text built by getInfoToJson and sent as "album" when sharing.
	 */
	private String jsonAlbum = null;
	private boolean isImageH = false;

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.base_fresh_list_layout);
		initHeadView();
		// The header becomes list position 0, which is why updateImageIcons shifts data indexes
		// down by one.
		listView.addHeaderView(header);
		// A color of 0 is fully transparent, so tapped comment rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setDivider(null);
		hideTopRight(true);
	}

	/**
	 * Set by updateAction so that the next loadingSucess clears the old comments before the
	 * reloaded page is shown.
	 */
	private boolean isDoAction = false;

	@Override
	protected void initData() {
		progressLinearLayout.setVisibility(View.VISIBLE);
		getBundleData();
		// The first request goes out with the IS_GETINFO parameters, because currAction is set
		// there just before it.
		currAction = IS_GETINFO;
		new SquareActionTasker(this, handler, getActionDataParams()).run();
	}

	public void initHeadView() {
		header = (LinearLayout) inflater.inflate(
				R.layout.chanel_details_header, null);
		series = (RelativeLayout) header.findViewById(R.id.series);
		linearScrollView = (LinearLayout) header
				.findViewById(R.id.linearScrollView);
		linearDescribe = (RelativeLayout) header
				.findViewById(R.id.linearDescribe);
		rating = (ImageView) header.findViewById(R.id.mark);
		vote = (ImageView) header.findViewById(R.id.top);
		love = (ImageView) header.findViewById(R.id.love);
		comm = (ImageView) header.findViewById(R.id.comm);
		rating.setOnClickListener(this);
		vote.setOnClickListener(this);
		love.setOnClickListener(this);
		comm.setOnClickListener(this);

		chanellayout1 = (SquareChanelLayout1) header.findViewById(R.id.chanelLayout1);
		chanellayout2 = (SquareChanelLayout2) header.findViewById(R.id.chanelLayout2);
		chanellayout3 = (SquareChanelLayout3) header.findViewById(R.id.chanelLayout3);

		// These listeners are what onItemClick receives, where position 5 plays currVid, 7 opens
		// the share screen, and 8 opens it too except on a live item (cid "0"), where it plays.
		chanellayout1.setOnItemClickListener(this);
		chanellayout2.setOnItemClickListener(this);
		chanellayout3.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// currAction is left as is, so a reply still in flight is read as the action that sent it.
		super.onPause();
	}

	protected void getBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			this.id = bundle.getString("id");
			this.cid = bundle.getString("cid");
			this.isalbum = bundle.getString("isalbum");
			this.liveImg = bundle.getString("img");
			this.liveUrl = bundle.getString("url");
			mmsid = bundle.getString("mmsid");

			// An unknown cid gives an empty title. The top-right button is shown only for cid 1, 2
			// and 3, the same set that onclickToRight accepts.
			setTopSTitle(this.getTitle(cid));

			if (cid.equals("1") || cid.equals("2") || cid.equals("3")) {
				hideTopRight(false);
				setTopRightDrawable(R.drawable.tab_detail_selector);
			}
		}
	}

	protected void setDsjNumber(ArrayList<String> Url) {
		// Episode buttons are built only for albums with more than one video. With 5 or more
		// videos, button 5 becomes the "all episodes" button. With 3 videos, buttons 1 to 3 each
		// play their own vid.
		if (isalbum.equals("1")) {

			currVid = Url.get(0);

			if (Url != null && Url.size() > 1) {
				int tmpChildCount = 0;
				if (Url.size() > 4) {
					tmpChildCount = 5;
				} else {
					tmpChildCount = Url.size();
				}
				series.setVisibility(View.VISIBLE);
				int value = getMarginsValue();
				for (int i = 1; i <= tmpChildCount; i++) {
					TextView tmpChild = new TextView(this);
					tmpChild.setTag(Url.get(i - 1));
					setChildInfo(tmpChild, i, value);
				}
			}
		} else {
			currVid = Url.get(0);
		}
	}

	public int getMarginsValue() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();

		// The buttons use four 30dp widths plus one 41dp width, which is the 161dp. For example,
		// with width 480 and density 1.5: padding = 480-30 = 450, and (450-241)/4-10 = 52-10 = 42
		// pixels of left margin.
		int padding = dm.widthPixels - (int) (20 * density);
		int value = (padding - (int) (161 * density)) / 4 - 10;
		return value;
	}

	/** 第5个按钮打开全部剧集，其余按钮直接播放对应视频 */
	protected void setChildInfo(TextView tmpChild, final int num, int value) {

		if (num == 5) {
			tmpChild.setBackgroundResource(R.drawable.tv_all_selector);
		} else {
			tmpChild.setText(String.valueOf(num));
			tmpChild.setGravity(Gravity.CENTER);
			tmpChild.setTextColor(Color.BLACK);
			tmpChild.setTextSize(16);
			tmpChild.setBackgroundResource(R.drawable.tv_item_bg_selector);
		}

		// The tag was set in setDsjNumber before this call, so each button keeps the vid at its
		// own index.
		final String vid = (String) tmpChild.getTag();
		tmpChild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (num == 5) {
					Intent it = new Intent();
					it.putExtra("cid", cid);
					it.putExtra("title", title);
					it.putExtra("data", vids);
					it.setClass(SquareDetailActivity.this, AllTVActivity.class);
					startActivity(it);
				} else {
					play(vid);
				}
			}
		});

		// addView must come first, because the child gets its LinearLayout.LayoutParams there.
		// Before that, getLayoutParams would return null.
		linearScrollView.addView(tmpChild);
		tmpChild.setLayoutParams(getLayoutParams(tmpChild, num, value));
	}

	protected LinearLayout.LayoutParams getLayoutParams(TextView view, int num, int value) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (num == 5) {
			params.width = (int) (41 * density);
			params.gravity = Gravity.CENTER_VERTICAL;
		} else {
			params.width = (int) (30 * density);
		}
		params.height = (int) (30 * density);
		// The first button has no left margin, so the computed value only spaces neighbouring
		// buttons.
		if (num == 1) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(value, 0, 0, 0);
		}
		return params;
	}

	private String getTitle(String cid) {
		String title = "";
		if (cid.equals("0")) {
			title = "直播";
		} else if (cid.equals("1")) {
			title = "电影";
		} else if (cid.equals("2")) {
			title = "电视剧";
		} else if (cid.equals("9")) {
			title = "音乐";
		} else if (cid.equals("4")) {
			title = "资讯";
		} else if (cid.equals("3")) {
			title = "动漫";
		} else if (cid.equals("12")) {
			title = "体育";
		} else if (cid.equals("11")) {
			title = "综艺";
		}

		return title;
	}

	String imgUrl;
	
	public void displayChanelDetails(Map<String, String> info) {

		header.setVisibility(View.VISIBLE);

		// Kept in a field so uploadData can share the picture later.
		imgUrl = info.get("img");
		// When cid is empty, the header becomes visible but none of the three layouts is filled.
		if (!TextUtils.isEmpty(cid)) {
			title = info.get("name");
			String years = info.get("rdate");
			// Keeps only the part before the first dash, e.g. "2010-05-01" becomes "2010".
			if (years != null && years.contains("-")) {
				years = years.substring(
						0,
						years.indexOf("-"));
			}
			String director = info.get("director");
			LogUtil.log("displayChanelDetails","director&&"+director);
			String actor = info.get("actor");
			String desc = info.get("desc");
			String duration = info.get("duration");

			if (isalbum.equals("1")) {
				chanellayout1.setVisibility(View.VISIBLE);
				chanellayout1.setName(title);

				if (!TextUtils.isEmpty(years)) {
					chanellayout1.setYear("年份：" + years);
				}else {
					chanellayout1.setYear("");
				}

				if (!TextUtils.isEmpty(duration)) {
					chanellayout1.setLength("时长：" + ToolUtil.tansferMinitute(duration));
				}else {
					chanellayout1.setLength("");
				}
				// cid 11 shows the actor as host with no director, and cid 12 shows neither. All
				// other album channels show both, each left blank when missing.
				if (cid.equals("11")) {
					chanellayout1.setDirector("");
					if (!TextUtils.isEmpty(actor)) {
						chanellayout1.setActor("主持人：" + actor);
					}else {
						chanellayout1.setActor("");
					}
				} else if (cid.equals("12")) {
					chanellayout1.setDirector("");
					chanellayout1.setActor("");
				} else {
					if (!TextUtils.isEmpty(director)) {
						chanellayout1.setDirector("导演：" + director);
					}else {
						chanellayout1.setDirector("");
					}

					if (!TextUtils.isEmpty(actor)) {
						chanellayout1.setActor("主演：" + actor);
					}else {
						chanellayout1.setActor("");
					}

				}

				chanellayout1.setImageViewPic(imgUrl);
				// averageRating is set by checkActionState just before it calls this method.
				chanellayout1.setRating(averageRating);
				chanellayout1.setAverageRating(averageRating);

			} else if (!cid.equals("0")) {
				chanellayout2.setVisibility(View.VISIBLE);
				chanellayout2.setName(title);
				if (!TextUtils.isEmpty(duration)) {
					chanellayout2.setLength("时长：" + ToolUtil.tansferMinitute(duration));
				} else {
					chanellayout2.setLength("");
				}
				chanellayout2.setImageViewPic(imgUrl);
				chanellayout2.setRating(averageRating);
				chanellayout2.setAverageRating(averageRating);

			} else if (cid.equals("0")) {
				linearDescribe.setVisibility(View.GONE);
				series.setVisibility(View.VISIBLE);
				TextView tv = new TextView(this);
				tv.setText(desc);
				linearScrollView.addView(tv);

				chanellayout3.setVisibility(View.VISIBLE);
				chanellayout3.setName(title);
				chanellayout3.setLength(actor);
				chanellayout3.setImageViewPic(imgUrl);

			}

		}
	}

	public void play(String vid) {
		// A null vid falls back to the page id.
		if (vid == null) {
			vid = id;
		}

		// 是否属于专辑
		ToolUtil.playSquareVedio(this, cid, vid, "0", title);
	}

	@Override
	public void onClick(View view) {
		// Vote and like set currAction before doAction so the request carries that action's
		// parameters. Rating first opens a dialog, and its OK button sends the request.
		switch (view.getId()) {
		case R.id.top:// 投票
			currAction = IS_VOTE;
			doAction();
			break;
		case R.id.mark:// 评分
			showRatingDialog();
			break;
		case R.id.comm:// 评论
			Intent intent = new Intent();
			intent.setClass(this, SquareCommActivity.class);
			intent.putExtra("id", getId());
			intent.putExtra("type", getType());
			intent.putExtra("vid", currVid);

			// A RESULT_OK return from the comment screen makes onActivityResult reload the comment
			// list.
			startActivityForResult(intent, REQUEST_COMM_OK);
			break;
		case R.id.love:// 喜欢
			currAction = IS_LIKE;
			doAction();
			break;
		case R.id.share:
			// Opens the share screen and closes this page.
			uploadData();
			this.finish();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.ok:
			// The score is read from choiceListener when getActionDataParams runs inside doAction,
			// so the dialog is dismissed only after that.
			currAction = IS_RATING;
			doAction();
			dialog.dismiss();
			break;
		}

		// Runs for every click, including the cases handled above.
		super.onClick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == REQUEST_COMM_OK) {
			updateAction();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doAction() {
		// The progress view is shown here and hidden in handleMessage once a vote, like or rating
		// reply arrives.
		progressLinearLayout.setVisibility(View.VISIBLE);
		new SquareActionTasker(this, handler, getActionDataParams()).run();
	}

	protected void uploadData() {
		// The "pic" key is put twice with the same value. TYPE_ALBUM is sent as the share type for
		// every item.
		HashMap<String, Object> uploadInfo = new HashMap<String, Object>();
		uploadInfo.put("pic", imgUrl);
		uploadInfo.put("type", TYPE_ALBUM);
		uploadInfo.put("cid", cid);
		uploadInfo.put("pic", imgUrl);
		uploadInfo.put("album", jsonAlbum);
		uploadInfo.put("title", title);

		Intent intent = new Intent("com.letv.activities.content.share");
		intent.putExtra("data", uploadInfo);
		intent.setClass(this, ContentActivity.class);
		intent.putExtra("cid", cid);
		startActivity(intent);
	}

	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();

	}

	@Override
	protected void onclickToRight() {
		// info is only set once the info reply has arrived, so before that this does nothing.
		if (info != null
				&& (cid.equals("1") || cid.equals("2") || cid.equals("3"))) {
			Intent intent = new Intent();
			intent.setClass(this, AlbumDetailActivity.class);
			intent.putExtra("data", info);
			intent.putExtra("average", averageRating);
			startActivity(intent);
			
		}

	}

	protected String getInfoToJson(Map<String, String> info) {
		JSONObject jsonInfo = new JSONObject();
		try {
			String imgUrl=info.get("img");
			// Live items use the picture passed in the intent in place of the one in the reply.
			if(cid.equals("0"))imgUrl=liveImg;
			jsonInfo.put("pic", imgUrl);
			jsonInfo.put("name", info.get("name"));
			jsonInfo.put("year", info.get("rdate"));
			jsonInfo.put("director", info.get("director"));
			jsonInfo.put("stars", info.get("actor"));
			jsonInfo.put("id", String.valueOf(info.get("id")));
			// Replaces the mmsid from the intent with the reply's value, even when that value is
			// null. Later calls to getId and getDataParams use it.
			mmsid = info.get("mmsid");
			if (mmsid != null) {
				jsonInfo.put("mmsid", mmsid);
			}

			// String.valueOf turns a missing value into the text "null" for these three keys.
			jsonInfo.put("isalbum", String.valueOf(info.get("isalbum")));
			jsonInfo.put("cid", String.valueOf(info.get("cid")));
			jsonInfo.put("duration", String.valueOf(info.get("duration")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonInfo.toString();
	}

	@Override
	protected void initValueNameArray() {
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new ChanelCommItemAdapter(this);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://api.example/index.php?r=", "library/comlist");
		return url;
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4CommImpl();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
		// lockid is omitted on a fresh load and sent when paging. updateAction resets it to "0".
		if(!isNew)
			checkInfo.add(new BasicNameValuePair("lockid", lockId));
		checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));
		checkInfo.add(new BasicNameValuePair("type", getType()));
		// Albums look up comments by id and single videos by mmsid, matching getType's "pid" and
		// "mid".
		if (isalbum.equals("1")) {
			checkInfo.add(new BasicNameValuePair("id", id));
		} else {
			checkInfo.add(new BasicNameValuePair("id", mmsid));
		}
		checkInfo.add(new BasicNameValuePair("oauth_token", CurrentUser.token));

		return checkInfo;
	}

	private String getType() {
		// Only isalbum "0" counts as a single video; any other value, "1" included, gives "pid".
		return isalbum.equals("0") ? "mid" : "pid";
	}

	private String getId() {
		return isalbum.equals("0") ? mmsid : id;
	}

	private ArrayList<NameValuePair> getActionDataParams() {
		ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
		checkInfo.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		// The token is always sent first. The other keys depend on currAction, and an action not
		// listed here sends the token alone.
		switch (currAction) {
		case IS_GETINFO:
			checkInfo.add(new BasicNameValuePair("id", id));
			checkInfo.add(new BasicNameValuePair("cid", cid));
			checkInfo.add(new BasicNameValuePair("isalbum", isalbum));
			break;
		case IS_CHECK:
			checkInfo.add(new BasicNameValuePair("id", getId()));
			checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));
			checkInfo.add(new BasicNameValuePair("type", getType()));
			break;
		case IS_VOTE:
			checkInfo.add(new BasicNameValuePair("id", getId()));
			checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));
			checkInfo.add(new BasicNameValuePair("type", getType()));
			checkInfo.add(new BasicNameValuePair("vid", currVid));
			checkInfo.add(new BasicNameValuePair("cid", cid));
			checkInfo.add(new BasicNameValuePair("title", title));
			checkInfo.add(new BasicNameValuePair("nick", CurrentUser.nickName));
			break;
		case IS_RATING:
			checkInfo.add(new BasicNameValuePair("id", getId()));
			checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));
			checkInfo.add(new BasicNameValuePair("type", getType()));
			checkInfo.add(new BasicNameValuePair("vid", currVid));
			checkInfo.add(new BasicNameValuePair("cid", cid));
			// Item index maps to a score counted down from 10: item 0 sends 10 and item 3 sends 7.
			checkInfo.add(new BasicNameValuePair("score", String
					.valueOf((10 - choiceListener.getWhich()))));
			break;
		case IS_LIKE:
			checkInfo.add(new BasicNameValuePair("id", getId()));
			checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));
			checkInfo.add(new BasicNameValuePair("type", getType()));
			checkInfo.add(new BasicNameValuePair("vid", currVid));
			break;
		}

		return checkInfo;
	}

	@Override
	public void onItemClick(View view, int position) {
		switch (position) {
		case 5:// 播放
			play(currVid);
			break;
		case 7:// 分享 (直播 SquareChanelLayout3)
			uploadData();
			break;
		case 8:// 分享; 直播 (SquareChanelLayout3) 的 8 是播放
			if (cid.equals("0")) {
				play(currVid);
				break;
			}
			uploadData();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Any other message code is passed only to the base class.
		case 279:// 请求成功
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if (currAction == IS_GETINFO) {
				// currAction must switch to IS_CHECK before doAction, so the second request
				// carries check parameters. dealGetINFO runs first so that mmsid and currVid are
				// set before those parameters are built.
				currAction = IS_CHECK;
				dealGetINFO(result);
				doAction();
			} else if (currAction == IS_CHECK) {
				// Requires albuminfo from the earlier info reply, since checkActionState draws the
				// header from it.
				checkActionState(result);
				updateAction();
			} else if (currAction == IS_LIKE) {
				// Each action can succeed once per page, because the button is disabled here until
				// the page is opened again.
				love.setEnabled(false);
				love.setImageResource(R.drawable.love_over);
				updateAction();
				progressLinearLayout.setVisibility(View.INVISIBLE);
			} else if (currAction == IS_VOTE) {
				vote.setEnabled(false);
				vote.setImageResource(R.drawable.vote_over);
				updateAction();
				progressLinearLayout.setVisibility(View.INVISIBLE);
			} else if (currAction == IS_RATING) {
				rating.setEnabled(false);
				rating.setImageResource(R.drawable.rating_over);
				updateAction();
				progressLinearLayout.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return super.handleMessage(msg);
	}

	private void updateAction() {
		// lockId "0" restarts the comment list from its first page, and the flag makes
		// loadingSucess drop the rows already shown.
		isDoAction = true;
		lockId = "0";
		asynLoadingData();
	}

	@Override
	public void loadingSucess() {
		// Clears old rows only when the load was started by updateAction, so ordinary paging
		// appends as usual.
		if(isDoAction){
			baseListAdapter.clear();
			isDoAction=false;
		}
		super.loadingSucess();
	}
	
	/**
	 * 显示用户的行为状态
	 * 
	 * @param result
	 */
	private void checkActionState(HashMap<String, Object> result) {
		HashMap<String, String> singlemap = (HashMap<String, String>) result
				.get("single");
		String votestr = singlemap.get("vote");
		String likestr = singlemap.get("like");
		String ratingstr = singlemap.get("rating");
		averageRating = singlemap.get("average");
		// Vote and like count as done only when the value is "1". Rating counts as done whenever
		// any value is present.
		if (votestr != null && votestr.equals("1")) {
			vote.setEnabled(false);
			vote.setImageResource(R.drawable.vote_over);
		}
		if (likestr != null && likestr.equals("1")) {
			love.setEnabled(false);
			love.setImageResource(R.drawable.love_over);
		}
		if (ratingstr != null) {
			rating.setEnabled(false);
			rating.setImageResource(R.drawable.rating_over);
		}
		
		// The header is drawn only here, after averageRating has been read from this reply.
		displayChanelDetails(albuminfo);
	}

	private void dealGetINFO(HashMap<String, Object> result) {
		// The whole reply is kept, even when null, so onclickToRight can pass it to the album
		// detail screen.
		info = result;
		if (result != null) {
			albuminfo = (HashMap<String, String>) result.get("single");
			jsonAlbum = getInfoToJson(albuminfo);

			vids = (ArrayList<String>) result.get("vids");
			// A missing or empty vids list leaves currVid null, and play then falls back to id.
			if (vids != null && !vids.isEmpty()) {
				setDsjNumber(vids);
			}
		}
	}

	@Override
	protected void updateImageIcons(AbsListView view) {
		int count = view.getChildCount();
		int first = view.getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			View localView = view.getChildAt(i);
			// Rows without a holder tag are skipped.
			if (localView != null && localView.getTag() != null) {
				ChanelCommItemAdapter.MessageItemHolder holder = (ChanelCommItemAdapter.MessageItemHolder) localView
						.getTag();
				// 列表第一项是头部视图，数据下标减一
				HashMap<String, Object> data = (HashMap<String, Object>) baseListAdapter
						.getDatas().get(i + first - 1);

				// The URL is put on the view's tag just before the view is handed to
				// LoadCacheImageTask.
				String img = (String) data.get("oupic");
				holder.userPic.setTag(img);
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.userPic);
			}
		}

	}
	
	
	private void showRatingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_title_view, null);

		RelativeLayout back = (RelativeLayout)view.findViewById(R.id.cancel);
		RelativeLayout ok = (RelativeLayout)view.findViewById(R.id.ok);

		// Both buttons use this activity as listener, so they reach the R.id.ok and R.id.cancel
		// cases of onClick.
		ok.setOnClickListener(this);
		back.setOnClickListener(this);
		builder.setCustomTitle(view);

		// The last tapped item (item 0 at first) starts out checked. The listener only records
		// which item is tapped, and the OK button reads that value.
		builder.setSingleChoiceItems(R.array.rating_item, choiceListener.getWhich(), choiceListener);
		
		dialog = builder.create();
		dialog.show();
	}
	
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {

		/**
		 * Starts at 0, so a rating sent before any item is tapped scores 10.
		 */
		private int which = 0;

		@Override
		public void onClick(DialogInterface dialogInterface, int which){
			this.which = which;
		}

		public int getWhich(){
			return which;
		}
	}

}
