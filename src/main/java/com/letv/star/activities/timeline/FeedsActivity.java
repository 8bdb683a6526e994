/*
 * Shows the signed-in user's timeline as a refreshable list built on BaseFreshListActivity. Rows
 * are posted with the token, uid and a paging lockid, parsed by AnalyzeJson4TimeLineFeedsImpl and
 * rendered by FeedItemAdapter through a shared FeedsService, which also redraws visible rows on
 * scroll and resume. Publish and share panels, a camera button and a pick dialog start capture
 * flows that chain through onActivityResult: photo, then image editing, then composing. A
 * broadcast receiver registered between onStart and onStop triggers refreshes, onResume starts a
 * version check, and the back key asks before quitting the whole app.
 */
package com.letv.star.activities.timeline;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.filterimage.ImageOperateActivity;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.CheckInActivity;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.content.ContentShareActivity;
import com.letv.star.activities.timeline.adapter.FeedItemAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.activities.timeline.service.FeedsService;
import com.letv.star.activities.timeline.views.PanelTimelineLayout;
import com.letv.star.activities.timeline.views.SocialCircleLinearLayout;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.Feed1Layout;
import com.letv.star.custom.view.Feed2Layout;
import com.letv.star.custom.view.MyFrameLayout;
import com.letv.star.custom.view.Panel;
import com.letv.star.custom.view.PanelBack;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.domain.Version;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4TimeLineFeedsImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.statistics.SatistacsUtil;
import com.letv.star.updateversion.UpdateVersionSerivce;
import com.letv.star.util.ActivityUtil;
import com.letv.star.util.AnimationsUtil;
import com.letv.star.util.BaseImage;
import com.letv.star.util.DateUtil;
import com.letv.star.util.FileTypeUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @description 个人首页动态界面
 * */
public class FeedsActivity extends
		BaseFreshListActivity implements Panel.OnItemClickListener,
		View.OnClickListener, PanelBack.OnPanelListener,PanelTimelineLayout.IPanelTimelineLayoutTouch {
    /**
     * Request codes for the publish and share screens started from the timeline panel; only the
     * publish result is handled here, as an operation id passed to panelShowOperateEvent.
     */
    public static final int REQUEST_CODE_PUBLISH = 1001;
    public static final int REQUEST_CODE_SHARE = 1002;

	@Override
	protected void initData() {
		// isCache is set before the branch so either path (cached data or a network load) runs
		// with caching enabled.
		isCache = true;
		if (isCachedDataInfo) {
			getDataInfoCache();
		} else {
			asynLoadingData();
		}

	}

	@Override
	protected void initView() {
		// Created before super.initView because getListAdapter hands this service to
		// FeedItemAdapter, so it must be non-null whenever an adapter is built.
		service = new FeedsService(this);
		super.initView();
		// Static handle to the live instance, cleared in onDestroy only if it still points here.
		myself = this;

		viewFlow = (ThreeViewFlow)findViewById(R.id.viewflow_layout);
		socialCircleLayout = (SocialCircleLinearLayout) findViewById(R.id.social_cicle_layout);
		dynlayout = (RelativeLayout) findViewById(R.id.dynMessagelayout);
		dynmessage = (TextView) findViewById(R.id.dynmessage);
		dyncount = (TextView) findViewById(R.id.dyncount);
		panel = (Panel) findViewById(R.id.panel);
		panel_back = (PanelBack) findViewById(R.id.panel_back_bg);
		panel_back.setOnPanelListener(this);
		panel.setOnItemClickListener(this);

		camerabt = (ImageView) findViewById(R.id.panel_camera);
		camerabt.setOnClickListener(this);
		listView.setSelector(new ColorDrawable(0));
		listView.setDivider(getResources().getDrawable(R.drawable.list_devider));
		hideTopLeft(false);
		hideTopRight(false);
		setTopRightDrawable(R.drawable.tab_social_selector);
		setTopLeftDrawable(R.drawable.navigation_selector);
		setTopTitle(R.string.timeline_title);
		// The middle layout is pinned to the display width, e.g. a 480-pixel display gives a 480
		// by MATCH_PARENT middle panel inside the frame.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		midleLayout = (RelativeLayout) findViewById(R.id.midle_layout);// 中间布局
		midleLayout.setLayoutParams(lp);
		isShowUnMsgCount = true;
		isShowUnLineMsgCount = true;
		
		panelShareImageView = (ImageView)findViewById(R.id.panel_timeline_share_imageview);
		panelPublishImageView = (ImageView)findViewById(R.id.panel_timeline_publish_imageview);
		// Only the publish button starts visible; the share button stays hidden but keeps its
		// click listener.
		panelShareImageView.setVisibility(View.GONE);
		panelShareImageView.setOnClickListener(this);
		panelPublishImageView.setOnClickListener(this);
		panelTimelineLayout = (PanelTimelineLayout)findViewById(R.id.panel_timeline_layout);
		panelTimelineLayout.setIPanelTimelineLayoutTouch(this);
	}

	@Override
	protected void setBaseContentView() {
		setContentView(R.layout.timeline_home);
		layout = (MyFrameLayout) findViewById(R.id.frame);// 框布局
		layout.setOnRefreshListener(this);// 注册监听接口的监听事件
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4TimeLineFeedsImpl();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {// 传的参数，过程中的
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// lockid is sent only when isNew is false; a pull-down refresh (isNew true, see
		// onComplete) omits it and asks for the newest feeds.
		if (!isNew) {
			nameValuePairs.add(new BasicNameValuePair("lockid", lockId));
		}
		nameValuePairs.add(new BasicNameValuePair("oauth_token",
				CurrentUser.token));
		nameValuePairs.add(new BasicNameValuePair("ptype", "1"));
		nameValuePairs.add(new BasicNameValuePair("uid", CurrentUser.uid));
		return nameValuePairs;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new FeedItemAdapter(this, service);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.example/index.php?r=", "content/home");
		return url;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {// 每条列表的点击
	}

	@Override
	protected void updateImageIcons(AbsListView list) {
		// 滚动时需要把没有显示出来的所有动态全部停止
		int count = list.getChildCount();
		// Child i of the list shows adapter position first + i, e.g. first visible 10 and child 2
		// reads data index 12; the count check skips children past the data, such as a footer.
		HashMap<String, Object> attentionMap = null;
		int first = list.getFirstVisiblePosition();
		int i = 0;
		FeedItemHolder holder;
		View localView;
		for (; i < count; i++) {
			localView = list.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				holder = (FeedItemHolder) localView.getTag();
				if (i + first < baseListAdapter.getCount()) {
					attentionMap = (HashMap<String, Object>) (((ArrayList<Object>) baseListAdapter
							.getDatas()).get(i + first));
					service.updateImageView(null, attentionMap, holder);
				}
			}
		}
	}

	@Override
	protected void onclickTopCenter() {// 点击top时的点击事件
		// Re-setting the adapter after setInitState(true) makes the list rebuild its rows from the
		// initial state, while the scroll holds the current first position.
		if (listView != null && baseListAdapter != null) {
			listView.smoothScrollToPosition(listView
					.getFirstVisiblePosition());
			baseListAdapter.setInitState(true);
			listView.setAdapter(baseListAdapter);
		}
	}

	/**
	 * Same walk over visible rows as updateImageIcons, but asks the service to redraw each row's
	 * comment layout; onResume calls it after a pause.
	 */
	protected void updateFeedContent(AbsListView list) {
		int count = list.getChildCount();
		HashMap<String, Object> attentionMap = null;
		int first = list.getFirstVisiblePosition();
		int i = 0;
		FeedItemHolder holder;
		View localView;
		for (; i < count; i++) {
			localView = list.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				holder = (FeedItemHolder) localView.getTag();
				if (i + first < baseListAdapter.getCount()) {
					attentionMap = (HashMap<String, Object>) (((ArrayList<Object>) baseListAdapter
							.getDatas()).get(i + first));
					service.displayCommLayout(attentionMap, holder);
				}
			}
		}

	}

	/**
	 * Dismisses the face (emoticon) popup stored as the tag of a row's image-text view, choosing
	 * the row layout from the item's "cat" value.
	 */
	protected void hideFaceWindow(AbsListView list) {
		if (list != null) {
			int count = list.getChildCount();
			int i = 0;
			int first = list.getFirstVisiblePosition();
			FeedItemHolder holder;
			View localView = null;
			for (; i < count; i++) {

				localView = list.getChildAt(i);
				if (localView != null && localView.getTag() != null) {
					holder = (FeedItemHolder) localView.getTag();
					if (i + first < baseListAdapter.getCount()) {
						String cat = (String) ((HashMap<String, Object>) baseListAdapter
								.getItem(first + i)).get("cat");
						View objLayout = null;
						View objImage = null;
						// cat must be a numeric string or parseInt throws; cat 4 sets no image
						// view and other values match no case, so neither dismisses anything.
						switch (Integer.parseInt(cat)) {
						case 1:
							objLayout = holder.feedlayout3;
							objImage = ((BaseFeedLayout) objLayout)
									.getImageTextView();
							break;
						case 2:
							objLayout = holder.feedlayout2;
							objImage = ((Feed2Layout) objLayout)
									.getImageTextView();
							break;
						case 3:
							objLayout = holder.feedlayout;
							objImage = ((BaseFeedLayout) objLayout)
									.getImageTextView();
							break;
						case 4:
							objLayout = holder.feedlayout;
							break;
						case 6:
							objLayout = holder.feedlayout1;
							objImage = ((Feed1Layout) objLayout)
									.getImageTextView();
							break;
						case 7:
							objLayout = holder.feedlayout6;
							objImage = ((BaseFeedLayout) objLayout)
									.getImageTextView();
							break;
						}
						if (objLayout != null && objImage != null) {
							FaceCommWindow window = (FaceCommWindow) objImage
									.getTag();
							if (window != null) {
								window.dismiss();
							}
						}
						// 只处理第一个可见条目
						break;
					}
				}
			}
		}

	}

	@Override
	protected String getClassName() {
		return this.getClass().getName();
	}

	@Override
	public void setSingleton() {
		// Marks this screen as a singleton for the base class.
		isSingleton = true;
	}

	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only UpdateContentBroadcast triggers a pull-down refresh; HeartInBroadcast is also
			// registered in onStart but ignored here.
			if ("UpdateContentBroadcast".equals(intent.getAction())) {
				listviewScrollUpFresh();
			}
		}
	}

	/**
	 * Built after the camera button's grow animation ends; every button routes to onClick, which
	 * first dismisses this dialog, then starts the matching photo or video action.
	 */
	private void showChoiceDialog() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.camera_dialog_list, null);
		Button btnPhotoPick = (Button)layout.findViewById(R.id.btnPhotoPick);
		Button btnPhotoTake = (Button)layout.findViewById(R.id.btnPhotoTake);
		Button btnVideoPick = (Button)layout.findViewById(R.id.btnVideoPick);
		Button btnVideoTake = (Button)layout.findViewById(R.id.btnVideoTake);
		Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
		
		dialog = new AlertDialog.Builder(this).setTitle("选择").setView(layout).create();
		btnPhotoTake.setOnClickListener(this);
		btnPhotoPick.setOnClickListener(this);
		btnVideoPick.setOnClickListener(this);
		btnVideoTake.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onItemClick(View view, int itemIndex) {
		Intent intent;
		switch (itemIndex) {
		case 0:
			intent = new Intent("com.letv.activities.content.checkin");
			intent.setClass(this, CheckInActivity.class);
			intent.putExtra("cat", "4");
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(this, ContentActivity.class);
			intent.putExtra("cat", "3");
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, ContentShareActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While the panel is shown, any scroll runs the panel and backdrop animations, the same
		// pair onPause runs.
		if (panel != null && panel.isShow()) {
			panel.startAnimation();
			panel_back.startAnimation();
		}
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * Maps an operation view id returned by the publish screen to an action; the -1 default from
	 * onActivityResult matches no case and does nothing.
	 */
	public void panelShowOperateEvent(int id) { //panel上传事件处理

		switch (id) {
		case R.id.publish_show_vedio_imageview:
			ActivityUtil.doCamera(this);
			break;
		case R.id.publish_show_take_photo_imageview:
			ActivityUtil.doTakePhoto(this);
			break;
		case R.id.publish_show_text_imageview:
			Intent intent = new Intent(this, ContentActivity.class);
			intent.putExtra("cat", "3");
			startActivity(intent);
			break;
		case R.id.publish_show_local_vedio_imageview:
			ActivityUtil.doGetAllVideo(this);
			break;
		case R.id.publish_show_local_photo_imageview:
			ActivityUtil.doPickPhotoFromGallery(this);
			break;
		case R.id.publish_show_location_imageview:
			intent = new Intent("com.letv.activities.content.checkin");
			intent.setClass(this, CheckInActivity.class);
			intent.putExtra("cat", "4");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means a tap on any of the pick dialog's buttons closes it before its
		// action runs.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Animation animation;
		Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.btnPhotoPick:
                ActivityUtil.doPickPhotoFromGallery(this);
                break;
            case R.id.btnPhotoTake:
                ActivityUtil.doTakePhoto(this);
                break;
            case R.id.btnVideoPick:
                ActivityUtil.doGetAllVideo(this);
                break;
            case R.id.btnVideoTake:
                ActivityUtil.doCamera(this);
                break;
            case R.id.panel_timeline_share_imageview:
                // isTouchEvent tells a drag on the timeline panel from a tap, so the screen only
                // opens on a tap; either way the trigger is reset and the view flow may intercept
                // touches again, undoing startPanelTimelineTouch.
                if(!panelTimelineLayout.isTouchEvent()) {
                    intent = new Intent(this, TimelineShareShowActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_SHARE);
                }
                panelTimelineLayout.resetTouchTrigger();
                viewFlow.isOnInterceptTouch = true;
                break;
             case R.id.panel_timeline_publish_imageview:
            	if (!panelTimelineLayout.isTouchEvent()) {
                    intent = new Intent(this, TimeLinePublishShowActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_PUBLISH);
				}
                panelTimelineLayout.resetTouchTrigger();
                viewFlow.isOnInterceptTouch = true;
                break;
            case R.id.panel_camera:
                // The pick dialog appears only from childanimationListener once this 300 ms
                // animation ends, not at click time.
                animation = AnimationsUtil.getMaxAnimation(300);
                animation.setAnimationListener(childanimationListener);
                camerabt.startAnimation(animation);
                break;
            default:
                break;
        }
		// super.onClick runs for every view, including ids handled above.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent resultData) {
		switch (requestCode) {
		// Photo result: resolved on a worker thread, preferring the returned Uri, then an inline
		// "data" bitmap, then the fixed upload file path.
		case 1:// 拍照之后
			if (resultCode == RESULT_OK) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Uri uri = null;
						Bitmap bitmap = null;
						if (resultData != null) {
							uri = resultData.getData();
							if (uri == null && resultData.getExtras() != null) {
								bitmap = (Bitmap) resultData.getExtras().get(
										"data");
							}
							// A null Uri with no bitmap falls back to UPLOAD_FILENPATH; with a
							// bitmap, uri stays null and the bitmap branch below is used.
							if (uri == null) {
								if (bitmap == null) {
									File f = new File(
											ActivityUtil.UPLOAD_FILENPATH);
									uri = Uri.fromFile(f);
								}
							}
						} else {// 拍照之后
							File f = new File(ActivityUtil.UPLOAD_FILENPATH);
							uri = Uri.fromFile(f);
						}
						if (uri != null) {
							if (FileTypeUtil.isImgType(uri, FeedsActivity.this)) {
								LogUtil.log("photo return path:"
										+ uri.getPath());
								Intent intent = new Intent(FeedsActivity.this,
										ImageOperateActivity.class);
								intent.setData(uri);
								// Request code 4 sends the edited image back into case 4, which
								// opens composing.
								startActivityForResult(intent, 4);
							} else {
								// The bad-type toast goes through the handler as message 260
								// because this code runs off the UI thread.
								handler.sendEmptyMessage(260);
							}
						} else if (bitmap != null) {
							Intent intent = new Intent(FeedsActivity.this,
									ImageOperateActivity.class);
							intent.putExtra("data", bitmap);
							startActivityForResult(intent, 4);
						}
					}
				}).start();
			}
			break;
		// Video result: a video-type Uri opens composing with cat "1" and the "direction" extra
		// (default 0) copied over; any other type shows an error toast.
		case 2:// 摄像
			if (resultCode == RESULT_OK) {
				Uri uri = resultData.getData();
				if (uri != null) {
					String videoPath = uri.getPath();
					LogUtil.log("love", videoPath);
					if (FileTypeUtil.isVideoType(uri, this)) {

						Intent intent = new Intent(this,
								ContentActivity.class);
						intent.setData(uri);
						int rotate = resultData.getIntExtra(
								"direction", 0);
						intent.putExtra("direction", rotate);
						intent.putExtra("cat", "1");
						startActivityForResult(intent, 3);
					} else {
						ToastUtil.getSingleInstance().showToast(this,"错误的视频文件类型，请重新选择！",
								Toast.LENGTH_LONG);
					}
				}
			}
			break;
		// Edited image result: uses the returned "path" extra, or the fixed upload path when the
		// extra or the whole intent is missing, then composes with cat "2".
		case 4:
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (resultData != null) {
					String path = resultData.getStringExtra("path");
					if (path == null) {
						File f = new File(ActivityUtil.UPLOAD_FILENPATH);
						uri = Uri.fromFile(f);
					} else {
						File f = new File(path);
						uri = Uri.fromFile(f);
					}
				} else {
					File f = new File(ActivityUtil.UPLOAD_FILENPATH);
					uri = Uri.fromFile(f);
				}
				if (uri != null) {
					LogUtil.log("photo return path:" + uri.getPath());
					Intent intent = new Intent(this, ContentActivity.class);
					intent.setData(uri);
					intent.putExtra("cat", "2");
					startActivityForResult(intent, 3);
				}
			}
			break;
		case REQUEST_CODE_PUBLISH:
			if (resultCode == RESULT_OK && resultData != null) {
				int operateType = resultData.getIntExtra("operate",-1);
				panelShowOperateEvent(operateType);
			}
			break;
		}
		// Every result, including REQUEST_CODE_SHARE which has no case here, also reaches the base
		// class.
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	protected void initValueNameArray() {
	}

	@Override
	public void loadingSucess() {

		// Any open face popup is closed before the base class applies the new data.
		hideFaceWindow(listView);// 取消表情窗口
		super.loadingSucess();
		// The first load only clears the flag; later loads reset the adapter's initial state and
		// change-state flag so rows redraw.
		if (isFirstLoadData) {
			isFirstLoadData = false;
		} else {
			baseListAdapter.setInitState(true);
			baseListAdapter.changeState(false);
		}

	}

	@Override
	protected void onDestroy() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared only when the static still refers to this instance, so a newer instance that
		// already replaced it keeps its reference.
		if (myself == this) {
			myself = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 152 carries a Version, shown through the updateService created in onResume.
		case 152:
			Version versio = (Version) msg.obj;
			updateService.showUpdateDialog(versio);
			break;
		case 260:
			ToastUtil.getSingleInstance().showToast(this,"错误的图片文件类型，请重新选择！",Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
		// Every message, matched or not, also reaches the base class, including 0x321 sent by
		// onComplete.
		return super.handleMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isPause is set in onPause, so visible rows are redrawn only when returning from a pause,
		// not on the first resume.
		if (isPause) {
			// 如果已经暂停过本页面，可以刷新表情处理
			updateFeedContent(listView);
			isPause = false;
		}
		// A new version checker is created on every resume and reports through the shared handler.
		updateService = new UpdateVersionSerivce(this, handler);
		updateService.startCheckVersion();
		LetvApplication.getContext().clearStanderMemory();
		socialCircleLayout.aysnLoading();
		socialCircleLayout.setNickName();
	}

	@Override
	protected void onPause() {
		if (panel != null && panel.isShow()) {
			panel.startAnimation();
			panel_back.startAnimation();
		}
		// Set after closing the panel so onResume knows to redraw visible rows.
		isPause = true;
		super.onPause();
	}

	/**
	 * Created in onStart and unregistered in onStop, so it only receives broadcasts while the
	 * screen is started.
	 */
	private UpdateReceiver receiver;
	private UpdateVersionSerivce updateService;
	private ThreeViewFlow viewFlow;
	private RelativeLayout midleLayout;
	private ImageView camerabt;
	private Panel panel;
	private PanelBack panel_back;
	private RelativeLayout dynlayout;
	private TextView dynmessage;
	private TextView dyncount;
	private PanelTimelineLayout panelTimelineLayout;
	private ImageView panelShareImageView;
	private ImageView panelPublishImageView;
	SocialCircleLinearLayout socialCircleLayout;

	@Override
	public void onStart() {
		// A new receiver each start pairs with the unregister in onStop on the same field; an
		// onStop without a prior onStart would pass null.
		receiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("HeartInBroadcast");
		filter.addAction("UpdateContentBroadcast");
		registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is always consumed; leaving happens only through the confirm dialog.
		case KeyEvent.KEYCODE_BACK:
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backEvent() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("您确定要退出吗？")
				.setPositiveButton(R.string.logout,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On confirm, statistics are sent first, then the
								// application-level finish runs, then this activity finishes.
								SatistacsUtil.sendStatisActionInfo(getApplicationContext());
								LetvApplication.getContext().finish();
								finish();
							}
						})
				.setNegativeButton(R.string.login_cancel, null).create().show();
	}

	private AlertDialog dialog;
	private BaseImage baseimage;
	private final int ADD_FEED_CONTENT = 3;

	/**
	 * True until the first successful load; see loadingSucess.
	 */
	private boolean isFirstLoadData = true;
	private int dyn_msg_count = 0;

	int screenWidth = 0;
	private FeedsService service;

	/**
	 * Set in onPause, cleared in onResume after the redraw.
	 */
	private boolean isPause = false; // 暂停

	public static FeedsActivity myself;

	@Override
	public void onComplete(Object obj) {
        // The parsed result is a map whose "time" syncs the clock offset when present, "list"
        // holds feed rows and "single" a separate item.
        HashMap<String, Object> data = (HashMap<String, Object>) obj;
		String time = (String) data.get("time");
		if(!TextUtils.isEmpty(time)) {
			DateUtil.getRightTimeOffset(time);
		}
		datas = (ArrayList<HashMap<String, Object>>) data
				.get("list");
		// Only a pull-down refresh filters the new rows against the application's stored video
		// feeds; older-page loads are shown as they arrive.
		if (isNew) {// 如果是下拉才处理，不然就直接放到前台显示
			datas = service.getFilterFeedsByUpFresh(datas,
					LetvApplication.getContext().getVideoFeeds());
		}

		singlemap = (HashMap<String, Object>) data
				.get("single");
		loadingDataSucess(data);
		Message m = new Message();
		// Message 0x321 is sent after the data is applied; this class's handleMessage has no case
		// for it and passes it to the base class.
		m.what = 0x321;
		handler.sendMessage(m);

	}

	private Animation.AnimationListener childanimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Opening the dialog here lets the camera button's grow animation finish first.
			showChoiceDialog();
		}
	};

	@Override
	public void onPanelClosed(PanelBack panel) {
		this.panel.startAnimation();
	}

	@Override
	public void onPanelOpened(PanelBack panel) {
		this.panel.startAnimation();

	}
	
	@Override
	public void startPanelTimelineTouch() {
		viewFlow.isOnInterceptTouch = false;
	}

	@Override
	public void stopPanelTimelineTouch() {
		viewFlow.isOnInterceptTouch = true;
	}
	
}
