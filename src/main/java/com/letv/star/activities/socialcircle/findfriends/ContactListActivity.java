/*
 * Shows the phone's contacts matched against the server: a registered user opens a profile, any
 * other contact gets an SMS invite, and a side letter bar jumps through the list. The screen first
 * shows cached data. A refresh tap or message 821 starts GetPhoneNumberTask, whose callback stores
 * the number string and the local contact list and calls asynLoadingData to post those numbers.
 * When the reply arrives, loadingSucess removes from the contact list each contact matched by a
 * server row, appends the remaining contacts to the adapter and rebuilds the letter-to-position
 * index used by the letter bar and its floating overlay.
 */
package com.letv.star.activities.socialcircle.findfriends;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.adapters.ContactListAdapter;
import com.letv.star.custom.view.MyLetterListView;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.CallbackPhoneNumber;
import com.letv.star.util.GetPhoneNumberTask;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通讯录
 */
public class ContactListActivity extends BaseListActivity
		implements AdapterView.OnItemClickListener, MyLetterListView.OnTouchingLetterChangedListener {

	MyLetterListView letterListView;

	/**
	 * Maps a first letter to the list position of the first row that starts with it;
	 * getAlphaIndexMap rebuilds it on each load.
	 */
	private HashMap<String, Integer> alphaIndexer;

	private TextView overlay;

	OverlayThread overlayThread;

	/**
	 * Phone numbers from GetPhoneNumberTask, sent as "tel" by getDataParams; null until the task
	 * reports back.
	 */
	private String sendNumber = null;

	/**
	 * Local contacts from the same task; percolatePhonecode removes matched entries before the
	 * rest are appended.
	 */
	private ArrayList<HashMap<String, Object>> listValues = null;

	private ContactListAdapter contactListAdapter = null;

	/**
	 * True until the first server result after a refresh has cleared the adapter, so cached rows
	 * are replaced rather than kept.
	 */
	boolean isFirstRefresh = true;

	protected CallbackPhoneNumber<String, Object> callbackPhoneNumber =
			new CallbackPhoneNumber<String, Object>() {
				@Override
				public void callSend(Object phoneNumber) {
					sendNumber = (String) phoneNumber;
				}

				@Override
				public void callAllValue(
						ArrayList<HashMap<String, Object>> listValue) {
					listValues = listValue;
				}

				@Override
				public void callNet() {
					// Lets the task trigger the server request; getDataParams reads sendNumber at
					// that point.
					asynLoadingData();
				}
			};

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.contact_list);
		letterListView =
				(MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(this);
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		initOverlay();
		setTopTitle(R.string.txl);
		// Both cache flags are set before getDataInfoCache, so the screen starts from stored
		// results instead of reading the contacts.
		isCachedDataInfo = true;
		isCache = true;
		getDataInfoCache();
		listView.setOnItemClickListener(this);
		hideTopRight(false);
		setTopRightDrawable(R.drawable.btn_refresh);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> submitNumber =
				new ArrayList<NameValuePair>();
		submitNumber.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		submitNumber.add(new BasicNameValuePair("uid", CurrentUser.uid));
		submitNumber.add(new BasicNameValuePair("tel", sendNumber));
		return submitNumber;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		contactListAdapter = new ContactListAdapter(this);
		return contactListAdapter;
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.service.example/index.php?r=", "search/teluser");
	}

	@Override protected void onclickTopLeft() {
		super.onclickTopLeft();
	}

	/**
	 * 获取通讯录数据
	 */
	protected void submitPhoneNumber() {
		GetPhoneNumberTask getPhoneNumber = new GetPhoneNumberTask(this);
		getPhoneNumber.setCallbackPhoneNumber(callbackPhoneNumber);
		getPhoneNumber.execute();
		// The progress bar is shown while the task gathers numbers; the server request starts only
		// when the task calls callNet.
		showProgressBar();
	}

	@Override
	public void loadingSucess() {
		// 第一次刷新清空适配器内容
		if (!isCachedDataInfo && isFirstRefresh) {
			baseListAdapter.clear();
			isFirstRefresh = false;
		}
		super.loadingSucess();
		// Matching needs both lists to be non-empty; otherwise the local contacts are appended
		// unfiltered.
		if (datas != null && datas.size() > 0 && listValues != null &&
				listValues.size() > 0) {
			percolatePhonecode(datas);
		}
		baseListAdapter.addAll(listValues);
		// The index is rebuilt from the whole adapter content, server rows and contacts together.
		getAlphaIndexMap(baseListAdapter.getDatas());
	}

	// 去除已注册好友数据
	public void percolatePhonecode(
			ArrayList<HashMap<String, Object>> datasList) {
		// Each server row takes the first local contact with the same trimmed number: that
		// contact's nick is copied into "tel_name" and the contact is removed, so it is not
		// appended again as an invite row. E.g. contacts A with tel "100" and B with tel "200",
		// plus one server row with tel " 200", leave only A, and the row gets B's nick. Breaking
		// right after the removal keeps the inner index valid, and a number listed twice locally
		// loses one copy per matching server row.
		int datasNumber = datasList.size();
		for (int i = 0; i < datasNumber; i++) {
			String tmpCode = (String) datasList.get(i).get("tel");
			for (int j = 0; j < listValues.size(); j++) {
				HashMap<String, Object> map = listValues.get(j);
				String phoneCode = (String) map.get("tel");
				String name = (String) map.get("nick");
				if (phoneCode != null && tmpCode != null &&
						phoneCode.trim().equals(tmpCode.trim())) {
					datasList.get(i).put("tel_name", name);
					listValues.remove(map);
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		String rel = (String) ((HashMap<String, Object>) baseListAdapter
				.getItem(position)).get("rel");
		// rel 为 "50" 的联系人未注册，发短信邀请
		if ("50".equals(rel)) {
			String tel = (String) ((HashMap<String, Object>) baseListAdapter
					.getItem(position)).get("tel");
			String s = (String) ((HashMap<String, Object>) baseListAdapter
					.getItem(position)).get("nick");
			String message;
			// nextInt(3) gives 0 to 2, so one of three invite texts is picked at random on each
			// tap.
			int i = new Random().nextInt(3);
			switch (i) {
				case 0:
					message = getString(R.string.sms_info);
					break;
				case 1:
					message = getString(R.string.sms_info_taobao);
					break;
				case 2:
					message = getString(R.string.sms_info_fanke);
					break;
				default:
					message = getString(R.string.sms_info);
					break;
			}
			ToolUtil.smsShow(ContactListActivity.this, tel, message);
		} else {
			// Any other rel opens the profile, and position is passed straight to getItem here.
			String ouid = (String) ((HashMap<String, Object>) baseListAdapter
					.getItem(position)).get("ouid");
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("ouid", ouid);
			startActivity(intent);
		}
	}

	public void getAlphaIndexMap(
			ArrayList<HashMap<String, Object>> datasList) {
		// Assumes rows are sorted by pinyin: a row is recorded only when its letter differs from
		// the row before. For letters A, A, B, B, C the map becomes A→0, B→2, C→4. A letter that
		// appears again after a different one overwrites its earlier position.
		alphaIndexer.clear();
		for (int i = 0; i < datasList.size(); i++) {
			String currentStr = ToolUtil
					.getAlpha((String) datasList.get(i).get("pinyin"));
			HashMap<String, Object> previewMap;
			String previewStr = "";
			if ((i - 1) >= 0)
				previewMap = datasList.get(i - 1);
			else previewMap = null;
			if (previewMap != null)
				previewStr = ToolUtil.getAlpha((String) previewMap.get("pinyin"));
			if (!previewStr.equals(currentStr)) alphaIndexer.put(currentStr, i);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// "#" jumps to the top without showing the overlay, and a letter missing from the index
		// does nothing.
		if (s.equals("#")) {
			listView.setSelection(0);
		} else if (alphaIndexer.get(s) != null) {
			int position = alphaIndexer.get(s);
			listView.setSelection(position);
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide first keeps the overlay up until 1500 ms after the last
			// touch, even when touches repeat.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1500);
		}
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Floats the letter over the window without taking touches or focus, so the list and
		// letter bar still get input; it stays invisible until a letter is touched.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * A Runnable posted on handler, not a separate thread; it hides the overlay when it runs.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * The overlay was added straight to the WindowManager, so it has to be removed here, before
	 * the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.removeView(overlay);
		super.onDestroy();
	}

	@Override protected void onclickToRight() {
		super.onclickToRight();
		// Clearing the cache flag and setting isFirstRefresh makes the next result replace the
		// list; the contacts are read again first.
		isCachedDataInfo = false;
		isFirstRefresh = true;
		submitPhoneNumber();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// 801 and 802 go to the base handler, 821 starts reading contacts, and any other
			// message is dropped; false is returned in every case.
			case 801:
			case 802:
				super.handleMessage(msg);
				break;
			case 821:
				isCachedDataInfo = false;
				submitPhoneNumber();
				break;
		}
		return false;
	}
}
