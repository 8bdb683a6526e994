/*
 * Chat room screen. History pages come by HTTP GET from the omsg endpoint, live messages arrive
 * through a CSocketClient that initData connects with the room's cid, and typed text is POSTed to
 * the pub endpoint. Network and socket callbacks reach the UI through handler message codes
 * (261–264, 769, 822, 823), which handleMessage dispatches. isListViewFoot records whether the
 * list is at its last row: socket messages then show at once, otherwise they wait in cachListData
 * until the user scrolls back down. refresh_time carries the oldest shown message time into the
 * next history request.
 */
package com.letv.star.activities.chathome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.custom.view.ResizeLayout;
import com.letv.star.network.CSocketClient;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ActivityUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatHomeActivity extends BaseFreshListActivity implements CSocketClient.ISocketOperate {
	private String ouid;
	private String ouPic;
	private String nickname;
	private CSocketClient mSocketClient;
	private int refreshId = 0;
	private boolean isFirst = true;
	private long TIME_INTERVAL = 3000; // 间隔3000毫秒
	private Handler pregressHandler = new Handler();
	private boolean isEmpty = false;

	private EditText inputEdit;
	private ImageView cameraBt;
	private Button comitBt;
	private String title = "";
	private String cid = null;

	private boolean showSendMsg = true;

	/**
	 * Sent as "score" by getDataParams and cleared after each use; empty asks for the newest page.
	 * Filled by initValueNameArray.
	 */
	private String refresh_time = "";
	/**
	 * Starts true, so socket messages arriving before any scroll are shown immediately.
	 */
	private boolean isListViewFoot = true;  
	
	//列表不在底部时收到的消息缓存
    ArrayList<HashMap<String, Object>> cachListData = new ArrayList<HashMap<String,Object>>();
    
	/**
	 * The intent extras are read before the base setup, because cid, ouPic and title are used by
	 * the adapter, the title bar and the requests made below. The content view must be set before
	 * any findViewById call. The last step starts loading the first history page.
	 */
	protected void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			ouid = intent.getStringExtra("ouid");
			ouPic = intent.getStringExtra("pic");
			nickname = intent.getStringExtra("nick");
			title = intent.getStringExtra("title");
			cid = intent.getStringExtra("cid");
		}
		
		super.initView();
		setBaseContentView(R.layout.chat_room_layout);
		
		listView.setAdapter(baseListAdapter);
		listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		inputEdit = (EditText)findViewById(R.id.edittext);
		comitBt = (Button) findViewById(R.id.comit_bt);
		comitBt.setOnClickListener(this);
		
		cameraBt = (ImageView) findViewById(R.id.camera);
		cameraBt.setOnClickListener(this);
		cameraBt.setVisibility(View.GONE);
			
		setTopSTitle("聊天室");
		// With no title extra, the fixed chat-room label stays.
		if (TextUtils.isEmpty(title)) {
			setTopSTitle("聊天室");
		} else {
			setTopSTitle(title);
		}
		
		// The client gets this activity as its callback, so socket messages and failures arrive at
		// receiveMessageSucess and connectFaild.
		mSocketClient = new CSocketClient();
		mSocketClient.setISocketOperate(this);
		hasFooter = true;
		
		midleLayout.setOnClickListener(this);
		setTextFoucesEvent();
		asynLoadingData();
	}

	private static final int CONTEXTMENU_DELETEITEM = 0;
	private static final int CONTEXTMENU_CANCELITEM = 1;
	
	private static final int HEIGHT_THREADHOLD = 30;
	/**
	 * what code for layout resize messages; arg1 carries BIGGER or SMALLER.
	 */
	private static final int MSG_RESIZE = 0x0001;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * 监听布局尺寸变化
	 */
	public void setTextFoucesEvent(){
		// The resize listener only posts a message, and InputHandler does the list work. An
		// unchanged height is reported as BIGGER.
		final ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.resize_view);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
					
				Message msg =  new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		}); 
	}
	
	@Override
	protected void setBaseContentView() {
		super.setBaseContentView();
	}

	/**
	 * Opens the socket for this room's cid. The client normally already exists from initView, so
	 * the null check only covers a call that comes earlier.
	 */
	@Override
	protected void initData() {
		if (mSocketClient == null) {
			mSocketClient = new CSocketClient();
		}
		
		// 通过cid连接聊天服务器
		mSocketClient.start(cid);
		
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	/**
	 * 获取请求的参数
	 * @return
	 */
	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// score takes the pending refresh_time and is reset right away, so later requests ask for
		// the newest page unless initValueNameArray sets it again. The page size is fixed at 10.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("score", refresh_time));
		refresh_time = "";
		params.add(new BasicNameValuePair("count", "10"));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new ChatHomeAdapter(this ,ouPic);
	}

	@Override
	public String getUrl() {
		// String.format has no arguments here and returns the literal unchanged.
		String url = String.format("http://chat.api.example/chat/omsg");
		LogUtil.log("love", url);
		return url;
	}

	/**
	 * 滚动栏滚动时异步加载imageView
	 */
	@Override
	protected void updateImageIcons(AbsListView view) {
		// Visible child i maps to adapter position first + i. The bound check skips children past
		// the data, such as a footer row.
		int count = view.getChildCount();
		int first = view.getFirstVisiblePosition();
		View localView = null;
		for (int i = 0; i < count; i++) {
			localView = view.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				ChatHomeAdapter.ViewHolder holder = (ChatHomeAdapter.ViewHolder) localView.getTag();
				if ((i + first) < baseListAdapter.getCount()) {
					HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter.getDatas().get(i + first);
					((ChatHomeAdapter) baseListAdapter).updataImageView(attentionMap,holder,false);
				}
			}
		}
	}	
	
	/**
	 * For the submit button, non-empty text is posted and the input is cleared; empty text shows a
	 * warning dialog. super.onClick runs for every id, so the base class still handles its own
	 * buttons.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.midle_layout:
			CommentUtil.hideSoftInput(this);
			break;
		case R.id.btnCancel:
			dialog.dismiss();
			break;
		case R.id.camera:
			ActivityUtil.doCamera(this);
			break;
		case R.id.comit_bt:
			if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
				String content =  inputEdit.getText().toString();
				showSendMsg = true;
				doComitText(content);
				inputEdit.getText().clear();
			} else {
				DialogUtil.getSingleInstance().createDialog(ChatHomeActivity.this, "内容不能为空！").show();
			}
			break;
		}
		super.onClick(v);
	}
	
	private AlertDialog dialog;

	
	private InputHandler mHandler = new InputHandler();

	/**
	 * When the layout shrinks, jumps to the last message and marks the list as at its foot, so new
	 * socket messages are shown directly.
	 */
	class InputHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					LogUtil.log("love", "++++++++++++++++++++++++++++++++++++++++++++++++++");
				} else {
					LogUtil.log("love", "------------------------------------------");
					if(baseListAdapter.getCount() > 0){
						listView.setSelection(baseListAdapter.getCount() - 1);
						isListViewFoot = true;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private void updatePMessamge(HashMap<String, Object> attentionMap) {
		baseListAdapter.setInitState(true);
		baseListAdapter.changeState(false);
		baseListAdapter.getDatas().add(attentionMap);
		baseListAdapter.notifyDataSetChanged();
		listView.setSelection(baseListAdapter.getCount() - 1);
	}

	/**
	 * Posts the typed text. Status is tracked in "pubsuctype": "0" while sending, "2" on exception
	 * or error (then code 263 with info as obj), and "1" on the response's "single" map (then code
	 * 264). The sent text is not added to the list here.
	 */
	public void doComitText(String content) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("cid", cid);
		info.put("uid", CurrentUser.uid);
		info.put("content", content);
		// Time is in seconds since the epoch; doComitMessage stamps it again before sending.
		String time = String.valueOf(System.currentTimeMillis()/1000);
		info.put("time", time);
		info.put("pubsuctype", "0");
		doComitMessage(this, info, new AsyncPostRunner.RequestListener() {
			@Override
			public void onException(Exception e) {
				info.put("pubsuctype", "2");
				Message msg = new Message();
				msg.what = 263;
				msg.obj = info;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(String code) {
				info.put("pubsuctype", "2");
				Message msg = new Message();
				msg.what = 263;
				msg.obj = info;
				info.put("code", code);
				handler.sendMessage(msg);
			}
			@Override
			public void onComplete(Object response) {
				HashMap<String, Object> datas = (HashMap<String, Object>) ((HashMap<String, Object>) response).get("single");
				datas.put("pubsuctype", "1");
				datas.put("fname", (String) info.get("fname"));
				handler.sendEmptyMessage(264);
			}
		});
		
	}

	/**
	 * Runs on the handler thread. Code 261 appends one item without scrolling; 262 sorts and
	 * appends a socket batch, then scrolls; 263 and 264 end a send; 769 reports a socket failure;
	 * 822 reloads history; 823 flushes the buffered messages. Always returns false.
	 */
	public boolean handleMessage(Message arg0) {
		super.handleMessage(arg0);
		int what = arg0.what;
		switch (what) {
		// 发送成功
		case 264:
			hideProgressBar();
			break;
		// 发送失败
		case 263:
			hideProgressBar();
			Toast.makeText(ChatHomeActivity.this, "发送信息失败！", Toast.LENGTH_SHORT).show();
			break;
			// 新的消息
		case 261:
			HashMap<String, Object> itemHashMap = (HashMap<String, Object>) arg0.obj;
			if (itemHashMap != null) {
				baseListAdapter.add(itemHashMap);
				baseListAdapter.notifyDataSetChanged();
			}
			break;
		case 262:
			ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) arg0.obj;
			updatePMContent(datas);
			break;
		
			//socket连接失败
		case 769:
			Toast.makeText(ChatHomeActivity.this, "连接服务器错误，请重新进入！", Toast.LENGTH_SHORT).show();
			break;
			
		case 822:
			isCachedDataInfo=false;
			asynLoadingData();
			break;
		
		case 823:
            //显示缓存的消息
            if(cachListData!=null&&cachListData.size()>0){
                updatePMContent(cachListData);
                // Cleared after the buffered messages are shown, so the same messages are not
                // shown twice.
                cachListData.clear();
            }
            break;
            
		}
		return false;
	}
	
	/**
	 * Sorts the batch ascending by time, so the newest message ends up last, then appends it and
	 * scrolls to the bottom. Null or empty input changes nothing.
	 */
	private void updatePMContent(ArrayList<HashMap<String, Object>> datas) {
		
		if (datas != null && datas.size() > 0) {
			Collections.sort(datas, new ContentComparator());
		}
		
		if (datas != null && datas.size() > 0) {
			baseListAdapter.addAll(datas);
			baseListAdapter.notifyDataSetChanged();
			listView.setSelection(baseListAdapter.getCount() - 1);
		}
	}
	
	@Override
	protected void refreshData(ArrayList<HashMap<String, Object>> datas) {
		// Pulled pages hold messages older than those shown, so they go above them.
		baseListAdapter.insertTop(datas);
	}
	
	/**
	 * On a pull refresh (isNew), older messages go on top and the adapter is attached the first
	 * time or else refreshed, then the pull view is closed. Any other load uses the base handling
	 * and then jumps to the newest row.
	 */
	@Override
	public void loadingSucess() {
		if (isNew) {
			if (datas != null && datas.size() > 0) {
				if (baseListAdapter != null) {
					refreshData(datas);
					setLockId();
					listBeforeUpdate();
				}
			}
			if (baseListAdapter != null) {
				if (isFirstInit) {
					listView.setAdapter(baseListAdapter);
					isFirstInit = false;
				} else {
					baseListAdapter.setInitState(true);
					baseListAdapter.changeState(false);
					baseListAdapter.notifyDataSetChanged();
				}
			}
			layout.onRefreshComplete();
		} else {
			super.loadingSucess();
			listView.setSelection(baseListAdapter.getCount() - 1);
		}

	}
	
	@Override
	protected void onDestroy() {
		// The socket is closed before the base teardown, so no callbacks arrive for a destroyed
		// activity.
		mSocketClient.close();
		super.onDestroy();
	}
	
	/**
	 * Orders messages ascending by numeric "time", e.g. "120" against "95" gives 1. A missing or
	 * unparsable time gives -1.
	 */
	private class ContentComparator implements
			Comparator<HashMap<String, Object>> {
		@Override
		public int compare(HashMap<String, Object> o1,
				HashMap<String, Object> o2) {
			int result;
			if (o1.get("time") == null || o2.get("time") == null) {
				result = -1;
			} else {
				try {
					String time1 = o1.get("time").toString();
					String time2 = o2.get("time").toString();
					if (Long.parseLong(time1) > Long.parseLong(time2)) {
						result = 1;
					} else if (Long.parseLong(time1) == Long.parseLong(time2)) {
						result = 0;
					} else {
						result = -1;
					}
				} catch (Exception e) {
					result = -1;
				}
			}

			return result;
		}
	}
	
	/**
	 * 提交信息
	 * @param context
	 * @param info
	 * @param listener
	 */
	public  void doComitMessage(final Context context,final HashMap<String, Object> info ,AsyncPostRunner.RequestListener listener){
		// Only uid, cid and content are posted; the time stamped into info stays local. The
		// progress bar shown here is hidden by message 263 or 264.
		String time = String.valueOf(System.currentTimeMillis()/1000);
		info.put("time", time);
		String url="http://chat.api.example:80/chat/pub";
		String desc = (String)info.get("content");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid",CurrentUser.uid));
		params.add(new BasicNameValuePair("cid",cid));
		params.add(new BasicNameValuePair("content",desc));
		showProgressBar();
		AsyncPostRunner runner = new AsyncPostRunner();
		runner.request(context, url, params, listener, new AnalyzeJson4CommImpl());
	}

	/**
	 * Called by the socket client; code 769 makes the toast appear on the handler thread.
	 */
	@Override
	public void connectFaild() {
		Message msg = new Message();
		msg.what = 769;
		handler.sendMessage(msg);
	}
	
	/**
	 * Item 0 is the oldest shown message, and its time becomes the score for the next request. The
	 * value is parsed as a double and turned back into a string, so "120" is sent as "120.0".
	 */
	@Override
	protected void initValueNameArray() {
		if(baseListAdapter.getCount()>0){
            String timeStr = (String) (((HashMap)baseListAdapter.getItem(0)).get("time"));
            if (!TextUtils.isEmpty(timeStr)) {
                double d_time = Double.valueOf(timeStr);
                if (d_time>-1) {
                    refresh_time=""+ d_time;
                }
                LogUtil.log("love", "time:" +  d_time);
            }
        }		
	}

	@Override
	protected void onclickTopLeft() {
		this.finish();
	}
	
	/**
	 * The progress view is shown only on the first load. The GET request uses getDataParams, which
	 * consumes refresh_time, and reports back to this activity as listener.
	 */
	@Override
	protected void asynLoadingData() {
		if (isFirstLoadingData) {
			progressLinearLayout.setVisibility(View.VISIBLE);
		}
		
		AsyncPostRunner runner = new AsyncPostRunner();
		String method = "GET";
		runner.request(this, getUrl(), getDataParams(), this,	new AnalyzeJson4CommImpl(), method);
	}
	
	/**
	 * When the list is at its foot, the batch goes to the handler as code 262. Otherwise it is
	 * buffered without moving the screen until listviewScrollFoot flushes it.
	 */
	@Override
	public void receiveMessageSucess(ArrayList<HashMap<String, Object>> datas) {
		if (isListViewFoot) {
			Message msg = new Message();
			msg.what = 262;
			msg.obj = datas;
			handler.sendMessage(msg);
		} else {
			if (cachListData != null) {
				// 列表不在底部时先缓存，不改变当前屏幕布局
				cachListData.addAll(datas);
			}
		}
	}
	
	/**
	 * Scrolling away from the bottom makes later socket messages wait in the buffer.
	 */
	@Override
	protected void listviewScrollNotFoot() {
		isListViewFoot = false;
	}
	
	/**
	 * Reaching the bottom removes a visible load-more footer and marks the end as reached. Any
	 * buffered messages are then shown through code 823.
	 */
	@Override
	protected void listviewScrollFoot() {
		if (loadbt.isShown()) {
			loadbt.setVisibility(View.GONE);
			listView.removeFooterView(loadbt);
			isEndFootDataInfo = true;
		}
		isListViewFoot = true;
		if (cachListData != null && cachListData.size() > 0) {
			handler.sendEmptyMessage(823);
		}
	}
}
