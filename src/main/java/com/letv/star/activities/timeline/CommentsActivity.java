/*
 * Shows one timeline post with its text comments in a paged list below it and its face comments in
 * a grid in the list header, and lets the user add or delete comments. The post either arrives as
 * a serialized map in the intent or is fetched by id. Either way, displayFeed renders it and then
 * starts loading both kinds of comment. Network taskers and callbacks report back through the
 * shared handler, and handleMessage dispatches on the message code to reload a list, redisplay the
 * post or show an error. The isAdd and isDelete flags mark a pending refresh, so the next result
 * replaces the loaded rows instead of being appended to them.
 */
package com.letv.star.activities.timeline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.chathome.ChatHomeActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.adapter.CommItemAdapter;
import com.letv.star.activities.timeline.adapter.FaceItemAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.activities.timeline.service.BaseLoadTasker;
import com.letv.star.activities.timeline.service.DeleteCommTasker;
import com.letv.star.activities.timeline.service.FeedsService;
import com.letv.star.activities.timeline.service.LoadDetailTasker;
import com.letv.star.activities.timeline.service.LoadFaceCommTasker;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.Feed1Layout;
import com.letv.star.custom.view.Feed2Layout;
import com.letv.star.custom.view.Feed3Layout;
import com.letv.star.custom.view.Feed4Layout;
import com.letv.star.custom.view.Feed5Layout;
import com.letv.star.custom.view.Feed6Layout;
import com.letv.star.custom.view.ImageTextView;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.domain.CommentBean;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.statistics.SatistacsUtil;
import com.letv.star.util.DateUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  评论界面
 */
public class CommentsActivity extends BaseFootListActivity implements
		AdapterView.OnItemClickListener, BaseFeedLayout.OnItemClickListener { 
	private Button curfirm;
	private FaceScrollListener facesrcolllistener;
	private FaceItemAdapter faceadapter;
	/**
	 * Paging cursor for face comments: the pkid of the last loaded face item, or -1 until a face
	 * page containing a pkid has arrived.
	 */
	private int facelockId = -1;
	private int textlockId = -1;
	private int curposition = -1;

	private ScrollView sv;
	private EditText et;
	private FeedsService service;
	private View belowView = null;
	private FeedItemHolder holder;
	Dialog mProgressDialog;
	protected ArrayList<NameValuePair> params;
	private String ouid, tlid;
	/**
	 * Track the row whose delete button is currently shown (curView) and the row tapped before it
	 * (preView), so only one delete button is visible at a time.
	 */
	private View curView = null, preView = null;
	String tag = CommentsActivity.class.getSimpleName();
	/**
	 * The post being displayed. onItemClick(View, int) reads its media, album and image fields
	 * when a part of the post is tapped.
	 */
	private HashMap<String, Object> map;
	/**
	 * isAdd is set by both add paths: the text path clears it in loadingSucess, and the face path
	 * clears it when the face list message arrives. isDelete is set only by code 149.
	 */
	private boolean isAdd = false, isDelete = false;
	private int facecount = 0, textcount = 0;
	private String commlisturl = Url.getUrl("http://mobile.api.example/index.php?r=", "comment/list");
	private String detailurl = Url.getUrl("http://mobile.api.example/index.php?r=",
			"content/detail");
	private boolean isfirsload = true;
	/**
	 * Post map held by the application and shared with the feed list. New face and text comments
	 * are copied into it so the list reflects them. It is null when the screen was opened by id.
	 */
	private HashMap<String, Object> curMap;

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		// The header and footer views are added in initHeadView, which must run here, after the
		// content view is set and before the list is used.
		super.initView();
		setBaseContentView(R.layout.comm_detail_layout);
		this.setTopLeftDrawable(R.drawable.icon_back_bg);
		this.hideTopLeft(false);
		this.hideTopRight(true);
		initHeadView();
		listView.setOnItemClickListener(this);
		et = (EditText) findViewById(R.id.edittext);
		curfirm = (Button) findViewById(R.id.comit_bt);
		// The listener is created here, but the code shown never attaches it to a view.
		facesrcolllistener = new FaceScrollListener();
		curfirm.setOnClickListener(this);
		faceadapter = new FaceItemAdapter(this);
		// The face adapter starts in its initial state; the face scroll handlers switch this off
		// once the grid has been scrolled.
		faceadapter.setInitState(true);
	}

	@Override
	protected void initData() {
		service = new FeedsService(this);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getAction() != null
					&& intent.getAction().equals("com.letv.activities.timeline.feeds")) {
				// Only this route keeps a shared post map. The id route sets curMap to null, so
				// later comment changes are not copied anywhere.
				curMap = LetvApplication.getContext().getCurFeed();
				map = (HashMap<String, Object>) intent
						.getSerializableExtra("data");
				tlid = (String) map.get("pkid");
				ouid = (String) map.get("ouid");
				
				String ctime = DateUtil.getTimeStr((String) map.get("time"));
				
				setTopSTitle(ctime);
				displayFeed(map);
			} else {
				curMap = null;
				tlid = intent.getStringExtra("tlid");
				ouid = intent.getStringExtra("ouid");
				loadDetail(tlid, ouid);

			}
		}
	}

	/**
	 * Renders the post in the header and then starts both comment loads. If cat is empty, only a
	 * toast is shown, and neither the text nor the face comments are requested.
	 */
	private void displayFeed(HashMap<String, Object> map) {
		
		// Face pictures are hidden on all seven layouts, presumably because this screen shows face
		// comments in its own grid instead.
		holder.feedlayout.setHideFacePic(true);
		holder.feedlayout1.setHideFacePic(true);
		holder.feedlayout2.setHideFacePic(true);
		holder.feedlayout3.setHideFacePic(true);
		holder.feedlayout4.setHideFacePic(true);
		holder.feedlayout5.setHideFacePic(true);
		holder.feedlayout6.setHideFacePic(true);
		
		String name=(String) (map.get("ounick"));
		String ctime = DateUtil.getTimeStr((String) map.get("time"));
		
		holder.ctime.setText(ctime);
		holder.name.setText(name);
		String cat = (String) map.get("cat");
		if (TextUtils.isEmpty(cat)) {
			Toast.makeText(CommentsActivity.this, "cat 不能为空，请查看是什么原因！", Toast.LENGTH_SHORT).show();
		} else {
			// cat picks the renderer: 1 video forward, 2 picture, 3 text, 4 location, 5 follow, 6
			// other forward, 7 shared link. Any other value hides every typed layout and shows an
			// upgrade notice in the plain text layout.
			switch (Integer.parseInt(cat)) {
			
			case 1: // 视频转发
				service.displayContentForVideo(map, holder, -1);
				break;
			case 2: // 图片
				service.displayContentForPic(map, holder, -1);
				break;

			case 3: // 文字
				service.displayContentForText(map, holder, -1);
				break;
			case 4: // 发布地理位置
				service.displayContentForPosition(map, holder, -1);
				break;
			case 5: // 关注明星
				service.displayContentForAttention(map, holder, -1);
				break;
			case 6: // 其它转发
				service.displayContentForForward(map, holder, -1);
				break;
			case 7:// 分享链接
				service.displayContentForLink(map, holder, -1);
				break;
			default:
				holder.feedlayout1.setVisibility(View.GONE);
				holder.feedlayout2.setVisibility(View.GONE);
				holder.feedlayout3.setVisibility(View.GONE);
				holder.feedlayout5.setVisibility(View.GONE);
				holder.feedlayout4.setVisibility(View.GONE);
				holder.feedlayout6.setVisibility(View.GONE);
				holder.feedlayout.setVisibility(View.VISIBLE);
				holder.feedlayout.setDesc("此版本内容暂不支持，建议升级！");
				holder.comment_layout.setVisibility(View.GONE);
				break;
			}
			holder.feedlayout.setOnItemClickListener(this);
			holder.feedlayout1.setOnItemClickListener(this);
			holder.feedlayout2.setOnItemClickListener(this);
			holder.feedlayout3.setOnItemClickListener(this);
			holder.feedlayout4.setOnItemClickListener(this);
			holder.feedlayout5.setOnItemClickListener(this);
			holder.feedlayout6.setOnItemClickListener(this);
			// Loads the author picture. The text comment page is then requested through the base
			// list loader, and the first face page is requested with no lockid.
			service.updateImageView(null, map, holder);
			asynLoadingData();
			loadFaceComm(tlid, null);

		}
	}

	/**
	 * A null lockid asks for the first page; otherwise the server continues after that id. Results
	 * come back through the handler.
	 */
	public void loadFaceComm(String tlid, String lockid) {
		new LoadFaceCommTasker(this, handler, getFaceParams(tlid, lockid))
				.run();
	}

	public void loadDetail(String tlid, String ouid) {
		new LoadDetailTasker(this, handler, getDetailParams(tlid, ouid)).run();
	}

	/**
	 * Builds the post header from detail_header and fills the shared FeedItemHolder. The header
	 * occupies list position 0, which is why list indexes elsewhere are shifted by one.
	 */
	public void initHeadView() {
		View view = inflater.inflate(R.layout.detail_header, null);
		holder = new FeedItemHolder();
		holder.img = (RoundCornerImageView) view.findViewById(R.id.v_user_pic);
		holder.ctime = (TextView) view.findViewById(R.id.ctime);
		holder.name = (TextView) view.findViewById(R.id.v_name);
		holder.comment_layout = (LinearLayout) view
				.findViewById(R.id.comment_layout);
		holder.feedlayout2 = (Feed2Layout) view.findViewById(R.id.pic_layout);
		holder.feedlayout3 = (Feed3Layout) view.findViewById(R.id.video_layout);
		holder.feedlayout1 = (Feed1Layout) view
				.findViewById(R.id.video_forward_layout);
		holder.feedlayout5 = (Feed5Layout) view.findViewById(R.id.feed5_layout);
		holder.feedlayout4 = (Feed4Layout) view.findViewById(R.id.feed4_layout);
		holder.feedlayout6 = (Feed6Layout) view.findViewById(R.id.feed6_layout);
		holder.feedlayout = (BaseFeedLayout) view
				.findViewById(R.id.text_content_layout);
		holder.facemore = (TextView) view.findViewById(R.id.face_more);
		// The more and face buttons send clicks to onClick below.
		holder.facemore.setOnClickListener(this);
		holder.text_comm_more = (TextView) view
				.findViewById(R.id.text_comm_more);
		holder.faceGrid = (GridView) view.findViewById(R.id.grid_face);
		holder.face_pic = (ImageTextView) view.findViewById(R.id.face_pic);
		holder.face_pic.setOnClickListener(this);
		listView.addHeaderView(view);
		belowView = inflater.inflate(R.layout.below_line_layout, null);
		listView.addFooterView(belowView);
	}

	@Override
	public void onClick(View arg0) {
		// Handles the buttons wired here and passes every click on to the base class afterwards,
		// including the ones matched here.
		int id = arg0.getId();
		switch (id) {
		case R.id.face_pic:
			// The index of the tapped face in the popup grid becomes the comment content, sent
			// with type face.
			final FaceCommWindow window = new FaceCommWindow(this);
			window.showPop(holder.face_pic, true);
			window.setOnGridViewClickListener(new FaceCommWindow.OnGridViewClickListener() {
				@Override
				public void onItemClick(ViewGroup parent, View view, int position) {

					doAddComm("face", String.valueOf(position));

				}
			});
			break;
		case R.id.v_user_pic:
			Intent perintent = new Intent(CommentsActivity.this, PersonInfoActivity.class);
			perintent.putExtra("ouid", ouid);
			startActivity(perintent);
			break;
		case R.id.comit_bt:
			String result = et.getText().toString();
			doAddComm("text", result);
			break;
		case R.id.face_more:
			// Asks for the next face page after the last loaded face id.
			loadFaceComm(tlid, String.valueOf(facelockId));
			break;
		default:
			break;
		}
		super.onClick(arg0);

	}

	protected void onclickTopLeft() {
		super.onclickTopLeft();
	}

	/**
	 * Clears the input box and hides the keyboard before validating, so typed text is gone even
	 * when the empty-content dialog is shown. An empty comment is never posted. The dialog is
	 * skipped while the activity is finishing.
	 */
	public void doAddComm(final String type, final String content) {
		et.getText().clear();
		CommentUtil.hideSoftInput(CommentsActivity.this);
		if (TextUtils.isEmpty(content) && !isFinishing()) {
			DialogUtil.getSingleInstance()
					.createDialog(CommentsActivity.this, "内容不能为空").show();
		}else{
			CommentBean bean = new CommentBean();
			bean.setOuid(ouid);
			bean.setNick(CurrentUser.nickName);
			bean.setUid(CurrentUser.uid);
			bean.setTlid(tlid);
			bean.setType(type);
			bean.setContent(content);
			// The callbacks post messages to the handler rather than touching views: 148 for a
			// text comment, 147 for a face comment, and LOADING_ERROR on failure.
			CommentUtil.doAddComment(this, bean, new AsyncPostRunner.RequestListener() {
				@Override
				public void onComplete(Object response) {
					// Each success also records a statistics key built from ouid and tlid. Text
					// comments always use the c_0 suffix. Face comments use c_1, but only when
					// SatistacsUtil.isStaticFaceComm accepts the response.
					if (type.equals("text")) {
						CommentsActivity.this.handler
								.sendEmptyMessage(148);
						String statisInfo = String.format("sns_%s_%s_c_0", ouid,
								tlid);
						SatistacsUtil.addActionInfoStatis(
								CommentsActivity.this, statisInfo);
					} else {
						// Copies the new face comment into the shared post map before the face
						// list reloads.
						if (curMap != null) {
							CommentUtil.addFaceComm(curMap, CurrentUser.uid,
									content);
						}
						CommentsActivity.this.handler
								.sendEmptyMessage(147);
						if (SatistacsUtil.isStaticFaceComm(response)) {
							String statisInfo = String.format("sns_%s_%s_c_1",
									ouid, tlid);
							SatistacsUtil.addActionInfoStatis(
									CommentsActivity.this, statisInfo);
						}

					}

				}

				@Override
				public void onError(String code) {

					// Maps the server code to a readable message and falls back to the generic
					// data error string when the code is empty or unknown.
					String errorCode;
					if (!TextUtils.isEmpty(code)) {
						errorCode = ErrorCodeMessage.getSingleton().getMessage(
								code);
						if (TextUtils.isEmpty(errorCode)) {
							errorCode = getResources().getString(
									R.string.dialog_data_error);
						}
					} else {
						errorCode = getResources().getString(
								R.string.dialog_data_error);
					}
					Message message = new Message();
					message.obj = errorCode;
					message.what = BaseLoadTasker.LOADING_ERROR;
					CommentsActivity.this.handler.sendMessage(message);

				}

				@Override
				public void onException(Exception e) {
					// No message text is attached here, so loadingException receives null.
					CommentsActivity.this.handler
							.sendEmptyMessage(BaseLoadTasker.LOADING_ERROR);
				}
			});
		}
	}

	/**
	 * Face list query: the post id, an optional paging id, type face and 40 rows per page. Compare
	 * getDataParams, which requests 20 text rows.
	 */
	public ArrayList<NameValuePair> getFaceParams(String tlid, String lockid) {
		ArrayList<NameValuePair> faceparams = new ArrayList<NameValuePair>();
		faceparams.add(new BasicNameValuePair("tlid", tlid));
		if (lockid != null) {
			faceparams.add(new BasicNameValuePair("lockid", lockid));
		}
		faceparams.add(new BasicNameValuePair("type", "face"));
		faceparams.add(new BasicNameValuePair("row", "40"));
		faceparams.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return faceparams;
	}

	/**
	 * Detail query for a post opened by id. Its result is handled as message 146.
	 */
	public ArrayList<NameValuePair> getDetailParams(String tlid, String ouid) {
		ArrayList<NameValuePair> detailparams = new ArrayList<NameValuePair>();
		detailparams.add(new BasicNameValuePair("tlid", tlid));
		detailparams.add(new BasicNameValuePair("ouid", ouid));
		detailparams.add(new BasicNameValuePair("ptype", "1"));
		detailparams.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return detailparams;
	}

	@Override
	public boolean handleMessage(Message arg0) {
		super.handleMessage(arg0);
		int what = arg0.what;
		switch (what) {
		// A text comment was added: reset the text cursor to 0 and reload from the start. isAdd
		// makes loadingSucess clear the old rows first.
		case 148:
			Toast.makeText(CommentsActivity.this, "添加成功", Toast.LENGTH_SHORT)
					.show();
			isAdd = true;
			lockId = "0";
			asynLoadingData();
			break;
		// A face comment was added: reload the first face page. isAdd makes code 144 clear the
		// grid before adding.
		case 147:
			Toast.makeText(CommentsActivity.this, "添加成功", Toast.LENGTH_SHORT)
					.show();
			isAdd = true;
			loadFaceComm(tlid, null);
			break;
		// Face list page: single carries the total count ccomm, and list carries the rows. The
		// more button stays visible while fewer than ccomm faces are loaded. For example, ccomm 55
		// with 40 loaded shows it; after the next page brings 15 more, the count is 55 and the
		// button becomes invisible.
		case 144: {
			HashMap<String, Object> result = (HashMap<String, Object>) arg0.obj;
			HashMap<String, String> single = (HashMap<String, String>) result
					.get("single");
			if (!TextUtils.isEmpty(single.get("ccomm"))) {
				facecount = Integer.parseInt(single.get("ccomm"));
			}
			ArrayList<HashMap<String, Object>> facedatas = (ArrayList<HashMap<String, Object>>) result
					.get("list");
			if (isAdd) {
				if (faceadapter != null) {
					faceadapter.clear();
				}
				isAdd = false;
			}
			faceadapter.addAll(facedatas);
			if (facecount > faceadapter.getCount()) {
				holder.facemore.setVisibility(View.VISIBLE);
			} else {
				holder.facemore.setVisibility(View.INVISIBLE);
			}

			// Records the new last face id for the next more request before the adapter is
			// refreshed and reattached to the grid.
			setFaceLockId();
			faceadapter.notifyDataSetChanged();
			holder.faceGrid.setAdapter(faceadapter);
			CommentUtil.changeWindowFaceState(holder.face_pic, facecount,
					faceadapter.getDatas(), this);
		}
			break;
		case 146: {
			// Post detail fetched by id: show its time as the subtitle and render it exactly as on
			// the intent route.
			map = (HashMap<String, Object>) ((HashMap<String, Object>) arg0.obj)
					.get("single");
			
			String ctime = DateUtil.getTimeStr((String) map.get("time"));
			
			setTopSTitle(ctime);
			displayFeed(map);
		}
			break;
		case 149:
			// Reloads the text comments from the start as a deletion refresh, so loadingSucess
			// replaces the rows.
			isDelete = true;
			lockId = "0";
			asynLoadingData();
			break;
		case BaseLoadTasker.LOADING_ERROR:
			String errorMessage = (String) arg0.obj;
			loadingException(errorMessage);
			break;
		default:
			break;

		}
		return false;
	}

	@Override
	public void loadingSucess() {
		// Clears the adapter before the base class adds the new page, so a refresh after an add or
		// delete replaces the rows instead of duplicating them.
		if (isAdd || isDelete) {
			if (baseListAdapter != null) {
				baseListAdapter.clear();
			}
		}
		super.loadingSucess();
		if (isAdd || isDelete) {
			isAdd = false;
			isDelete = false;
			// Position 1 is the first comment, because position 0 is the post header.
			listView.setSelection(1);

		}
		if (isfirsload) {
			listView.setSelection(1);
			isfirsload = false;
		}
		if (this.datas != null && datas.size() > 0) {
			if (this.curMap != null) {
				
				// Copies the loaded text comments and the total count from singlemap into the
				// shared post map.
				CommentUtil.addTextComm(this.curMap, baseListAdapter.getDatas(), this.singlemap.get("ccomm").toString());
			}
		}
	}
	

	/**
	 * Takes the pkid of the last item in the face adapter. An empty list or a missing pkid leaves
	 * the previous facelockId unchanged.
	 */
	protected void setFaceLockId() {
		ArrayList<HashMap<String, String>> facedatas = faceadapter.getDatas();
		int length = facedatas.size();
		HashMap<String, String> map = length == 0 ? null : facedatas
				.get((length - 1));
		if (map != null && map.get("pkid") != null) {
			facelockId = Integer.valueOf(map.get("pkid"));
		}
	}

	/**
	 * Shows the delete button on a tapped comment only when the current user owns the post or
	 * wrote that comment. Header and footer rows have no tag and are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		CommentUtil.hideSoftInput(this);
		curView = arg1;
		if (curView.getTag() != null) {
			final CommItemAdapter.MessageItemHolder holder = (CommItemAdapter.MessageItemHolder) curView
					.getTag();
			final HashMap<String, String> comms = (HashMap<String, String>) holder.deletebt
					.getTag();
			String itemouid = comms.get("ouid");
			if (ouid.equals(CurrentUser.uid) || itemouid.equals(CurrentUser.uid)) {
				holder.deletebt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.deletebt.setVisibility(View.INVISIBLE);
						curView = null;
						preView = null;
						doDeleteComm(comms);
					}
				});
				holder.deletebt.setVisibility(View.VISIBLE);
				// Tapping the same row again keeps its button. Tapping a different row hides the
				// button on the previously tapped one.
				if (preView == curView) {
					preView = null;
				} else {
					if (preView != null && preView.getTag() != null) {
						CommItemAdapter.MessageItemHolder holder1 = (CommItemAdapter.MessageItemHolder) preView
								.getTag();
						holder1.deletebt.setVisibility(View.INVISIBLE);
					}
				}
				preView = arg1;
			}

		}

	}

	/**
	 * Uses the tlid stored with the comment itself, not the field. The result is delivered to the
	 * handler by DeleteCommTasker.
	 */
	private void doDeleteComm(HashMap<String, String> comms) {

		String commid = comms.get("pkid");
		String tlid = comms.get("tlid");
		ArrayList<NameValuePair> deleteparams = new ArrayList<NameValuePair>();
		deleteparams.add(new BasicNameValuePair("tlid", tlid));
		deleteparams.add(new BasicNameValuePair("uid", CurrentUser.uid));
		deleteparams.add(new BasicNameValuePair("pkid", commid));
		deleteparams.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
		deleteparams.add(new BasicNameValuePair("row", "20"));
		new DeleteCommTasker(this, handler, deleteparams).run();
	}

	@Override
	public void scrollChangeHappen() {
		super.scrollChangeHappen();
		// Any scroll hides the keyboard and every visible delete button and forgets the tracked
		// rows, so no stale delete target remains.
		CommentUtil.hideSoftInput(this);
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View localView = listView.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				CommItemAdapter.MessageItemHolder holder = (CommItemAdapter.MessageItemHolder) localView
						.getTag();
				holder.deletebt.setVisibility(View.INVISIBLE);
				curView = null;
				preView = null;
			}
		}
	}

	class FaceScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * Fling and touch scrolling put the face adapter in its scrolling state. On idle, it is
		 * switched back and the visible face pictures are requested.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFaceChangeHappen();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFaceIdleHappen();
				updateFaceImageIcons(view);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFaceChangeHappen();
				break;
			}
		}

	}

	@Override
	public void scrollIdleHappen() {
		super.scrollIdleHappen();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops image tasks queued in AsynTaskManager when the screen leaves the foreground.
		AsynTaskManager.getInstance().clearTask();
	}

	public void scrollFaceIdleHappen() {
		faceadapter.changeState(false);
		faceadapter.setInitState(false);
	}

	public void scrollFaceChangeHappen() {
		faceadapter.changeState(true);
		faceadapter.setInitState(false);
	}

	/**
	 * For each visible face cell, stores the picture address in the image view's tag and queues a
	 * cached image load for it. Adapter index i + first - 1 is used, and the child at position 0
	 * is skipped.
	 */
	private void updateFaceImageIcons(AbsListView view) {
		int count = view.getChildCount();
		int first = view.getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			View localView = view.getChildAt(i);
			if (localView == null || (i + first) == 0) {
				continue;
			}

			FaceItemAdapter.FaceHolder holder = (FaceItemAdapter.FaceHolder) localView.getTag();
			String img = (String) ((HashMap) faceadapter.getDatas().get(
					(i + first - 1))).get("oupic");
			holder.userPic.setTag(img);
			AsynTaskManager.getInstance().execute(new LoadCacheImageTask(),
					holder.userPic);
		}
	}

	/**
	 * The list child at position 0 is the post header and has no holder tag, so comment rows map
	 * to adapter index i + first - 1. For example, first 0 and i 1 give index 0. The footer row
	 * also has no tag and is skipped.
	 */
	@Override
	protected void updateImageIcons(AbsListView view) {
		int count = view.getChildCount();
		int first = view.getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			View localView = view.getChildAt(i);
			if (localView == null || localView.getTag() == null) {
				continue;
			}
			CommItemAdapter.MessageItemHolder holder = (CommItemAdapter.MessageItemHolder) localView.getTag();
			String img = (String) ((HashMap) baseListAdapter.getDatas().get((i + first - 1)))
					.get("oupic");
			holder.userPic.setTag(img);
			AsynTaskManager.getInstance().execute(new LoadCacheImageTask(),holder.userPic);
		}
	}

	@Override
	protected void initValueNameArray() {

	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4CommImpl();
	}

	/**
	 * lockId is inherited: handleMessage sets it to 0 before a reload from the start.
	 */
	public ArrayList<NameValuePair> getDataParams() {
		// A new list each time, so a request still being sent keeps its own parameters.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tlid", tlid));
		params.add(new BasicNameValuePair("lockid", lockId));
		params.add(new BasicNameValuePair("type", "text"));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("row", "20"));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new CommItemAdapter(this);
	}

	@Override
	public String getUrl() {
		return commlisturl;
	}

	protected void onResume() {
		super.onResume();
	};
	
	/**
	 * Empties the last request parameter list when the screen is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (params != null){
			params.clear();
		}
		params = null;
	}

	/**
	 * Handles taps inside the post layouts. Position 1 or 6 opens the list dialog, 3 the location,
	 * 5 playback, 7 the large image and 8 the chat room. The album and image fields fall back to
	 * empty strings when those maps are absent.
	 */
	@Override
	public void onItemClick(View view, int position) {
		String mmsid = (String) map.get("mmsid");
		String url = (String) map.get("url");
		HashMap<String, String> albumMap = (HashMap<String, String>) map.get("album");
		String alid = albumMap != null ? albumMap.get("id") : "";
		String altype = albumMap != null ? albumMap.get("cid") : "";
		String isalbum = albumMap != null ? albumMap.get("isalbum") : "";
		String title = albumMap != null ? albumMap.get("name") : "";
		String sid = albumMap != null ? albumMap.get("sid") : "";
		String cat = (String) map.get("cat");
		String bimg = map.get("bimg").toString();
		HashMap<String, String> imgMap = (HashMap<String, String>) map.get("img");
		String v_picUrl = imgMap != null ? imgMap.get("url") : "";
		String imgSize = imgMap != null ? imgMap.get("size") : "";
		switch (position) {
		case 1:
		case 6:
			service.showWithListDialog(map);
			break;
		case 3:
			service.goToViewPosition(map);
			break;
		case 5:
			// A cat of 1 plays the post's own video by mmsid and url. Otherwise the album decides:
			// album type 0 plays as TV by sid, or by album id when sid is empty, and any other
			// type plays as a square video.
			if (cat.equals(String.valueOf(1))) {
				ToolUtil.playTimeLineVedio(this, mmsid,
						url, "", imgSize);
			} else {

				if (altype.equals("0")) {
					if (!TextUtils.isEmpty(sid)) {
						ToolUtil.playTV(this,sid,
								title);
					}else{
						ToolUtil.playTV(this,alid,
								title);
					}
				} else {
					ToolUtil.playSquareVedio(this, altype, alid, isalbum,
							title);
				}
			}
			break;
		case 7:
			service.goToViewBigimage(bimg, v_picUrl);
			break;
		case 8:
			// Opens the chat room for the post's album, titled with the album name.
			Intent intent=new Intent(this, ChatHomeActivity.class);
			if (map!=null){
				intent.putExtra("cid", initChatHomeId(map));
				intent.putExtra("title", title);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
	
	
	
	/*
	 * 返回专辑的直播间id；roomid 为空时按当前时间生成
	 */
	public String initChatHomeId(Map<String, Object> info){
		// Returns the album's roomid when it is present. Otherwise the id is built from the album
		// id and the current time by getChatroomTimeId.
		Map<String,Object> albumMap=(Map<String, Object>) info.get("album");
		String tvid= (String) albumMap.get("id");
		String roomid= (String) albumMap.get("roomid");
		String s=(String) info.get("time");
		if(TextUtils.isEmpty(roomid)){
			roomid = getChatroomTimeId(tvid);
		}
		return roomid;
	}
	
	/**
	 * 得到对应模式的时间字符串
	 */
	private String getChatroomTimeId(String tvid) {
		// Returns null for an empty album id. The time is in seconds plus DateUtil.timeOffset when
		// that offset is positive. It is formatted as yyyy-MM-dd hh:mm:ss, then the first two year
		// digits and the seconds are dropped and the separators become spaces. For example, tvid
		// 12 yields 12 followed by yy MM dd hh mm.
		if (TextUtils.isEmpty(tvid)) {
			return null;
		}
		String roomId = tvid;
		long curTime = System.currentTimeMillis() / 1000;
		int result = (int) curTime;
		if (DateUtil.timeOffset > 0) {
			result += DateUtil.timeOffset;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// Multiplying by 1000L makes the product a long, so converting seconds to milliseconds
		// cannot overflow an int.
		Date myDate = new Date(result * 1000L);
		String timeString = formatter.format(myDate);
		if (timeString != null) {
			timeString = timeString.substring(2).replace("-", " ");
			int lastLoc = timeString.lastIndexOf(":");
			timeString = timeString.substring(0, lastLoc).replace(":", " ");
			roomId = new StringBuilder(roomId).append(timeString).toString();
		}
		return roomId;
	}
}
