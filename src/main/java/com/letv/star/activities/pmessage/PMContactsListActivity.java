package com.letv.star.activities.pmessage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.pmessage.adapters.PMContactsListaAdapter;
import com.letv.star.activities.privatemessage.PrivateMessageContentActivity;
import com.letv.star.db.PMContactsDao;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Contact list for private messages. One flag, isDeleteContact, switches the shared request
 * between listing and deleting, so URL, params and result handling all read it.
 */
public class PMContactsListActivity extends BaseFreshListActivity implements
		AdapterView.OnItemClickListener {

	PMContactsDao pmContactsDao;
	private static final int CONTEXTMENU_DELETEITEM = 0;

	/**
	 * Returned by getMinPkid when the table yields no row, so the first fallback is "0".
	 */
	String mPkid = "0";
	boolean isFirstCachData = true;
	private boolean isDeleteContact = false;
	private String mOuid = "";
	private int mDelPoint = -1;
	private int selectPoint = -1; // 选择Item时记录位置

	/**
	 * Shows the progress bar; onResume starts the cached read. Both pkid bounds start at 0 until
	 * setLockId reads them from the table.
	 */
	@Override
	protected void initData() {
		isCache = true;
		progressLinearLayout.setVisibility(View.VISIBLE);
		setTopTitle(R.string.navigat_privatemessage);
		setTopLeftDrawable(R.drawable.navigation_selector);
		navigationLinearLayout.setVisibility(View.VISIBLE);
		lockId_min = 0;
		lockId_max = 0;
	}

	public void initView() {
		super.initView();
		setBaseContentView(R.layout.base_fresh_list_layout);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu conMenu, View v,
					ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle(getString(R.string.title_menu));
				conMenu.add(Menu.NONE, CONTEXTMENU_DELETEITEM, 0,
						getString(R.string.title_delete));
			}
		});
		isShowUnLineMsgCount = true; // 更新未读消息个数
	}

	public ArrayList<NameValuePair> getDataParams() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		// A delete sends only ouid and no lockid. A list fetch pages from the newest pkid
		// (isnew=1) or the oldest (isnew=0).
		if (isDeleteContact) {
			params.add(new BasicNameValuePair("ouid", String.valueOf(mOuid)));
		} else {
			if (isNew) {
				lockId = String.valueOf(lockId_max);
				params.add(new BasicNameValuePair("isnew", "1"));
			} else {
				lockId = String.valueOf(lockId_min);
				params.add(new BasicNameValuePair("isnew", "0"));
			}
			params.add(new BasicNameValuePair("lockid", lockId));
		}
		return params;
	}

	@Override
	protected void initValueNameArray() {

	}

	public AnalyzeJsonInterface getAnalyzeJsonImpl() {

		return new AnalyzeJson4NewImple();
	}

	public BaseListAdapter getListAdapter() {
		return new PMContactsListaAdapter(this);
	}

	public String getUrl() {
		String url = Url.getUrl(
				"http://mobile.starcast.letv.com/index.php?r=", "letter/contact");
		// Must agree with getDataParams: both branch on isDeleteContact, so the flag has to be set
		// before asynLoadingData.
		if (isDeleteContact) { // 删除
			url = Url.getUrl("http://mobile.starcast.letv.com/index.php?r=",
					"letter/delcontact");
		}
		return url;
	}

	/**
	 * Reads from the table whose PKID is the smallest. With no row it returns the previous mPkid.
	 */
	private String getMinPkid() {
		Cursor cursor = getContactsDao()
				.excuteCursor(
						"select PKID from t_pmcontact where PKID=(select min(PKID) from t_pmcontact)");
		if (cursor != null && cursor.moveToNext()) {
			mPkid = cursor.getString(0);
		}
		return mPkid;
	};

	/**
	 * The DAO read runs off the UI thread. Results go back as message 801 (cache found) or 821 (no
	 * cache, and the first fetch is still pending).
	 */
	protected void getDataInfoCache() {
		if (isCache) {
			new Thread(new Runnable() {
				public void run() {
					datas = (ArrayList<HashMap<String, Object>>) (ArrayList) getContactsDao()
							.getAll();
					if (datas != null) {
						isCachedDataInfo = true;
						loadingDataSucess(null);
						handler.sendEmptyMessage(801);
					} else {
						isCachedDataInfo = false;
						isFirstCachData = true;
						handler.sendEmptyMessage(821);
					}

				}
			}).start();

		}
	}

	protected void onResume() {
		super.onResume();
		getDataInfoCache();
	};

	@Override
	protected void cacheDataInfo() {
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void loadingDataSucess(HashMap<String, Object> resultHashMap) {

		if (isDeleteContact) {
			// The row is dropped from the table and the adapter only while mDelPoint still indexes
			// the adapter. mDelPoint returns to -1 either way so a later result cannot delete
			// again.
			if (mDelPoint >= 0) {
				if (mDelPoint < baseListAdapter.getCount()) {
					int position = mDelPoint;
					getContactsDao().delete(
							(HashMap<String, Object>) baseListAdapter
									.getItem(position));
					baseListAdapter.remove(position);
					mDelPoint = -1;
				} else {
					mDelPoint = -1;
				}
			}
		} else {
			// Network rows are written to the table, then the list is reread from it, so the
			// screen always shows the stored copy.
			if (!isCachedDataInfo && datas != null && datas.size() > 0) {
				getContactsDao().save(datas);
				datas.clear();
				datas = null;
				getDataInfoCache();
			}
			isCachedDataInfo = false;
			// Only the first pass asks for the newest rows, through message 823.
			if (isFirstCachData) {
				isNew = true;
				handler.sendEmptyMessage(823);
				isFirstCachData = false;
			}
		}

	};

	private static final int ENTTERPMENENT = 1000;

	@Override
	public void loadingSucess() {
		// The footer and the adapter are attached once. hasFooter and isFirstInit stop a second
		// addFooterView or setAdapter.
		if (!hasFooter) {
			listView.addFooterView(loadbt);
			if (datas != null && datas.size() > 0 && baseListAdapter != null) {
				baseListAdapter.addAll(datas);
				// 更新第一个和最后一个pkid
				setLockId();
				listBeforeUpdate();
			}
			if (baseListAdapter != null && isFirstInit) {
				listView.setAdapter(baseListAdapter);
				isFirstInit = false;
			}
			hasFooter = true;
		}
		if (!isDeleteContact && datas != null && datas.size() > 0) {
			baseListAdapter.clear();
		}
		isDeleteContact = false;
		super.loadingSucess();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0) {

			// pubuid is the sender. When the current user sent the last message, the other party
			// is recuid.
			String friendId = (String) ((HashMap<String, Object>) baseListAdapter
					.getItem(position)).get("pubuid");

			if (friendId != null) {

				if (CurrentUser.uid.equals(friendId)) {
					friendId = (String) ((HashMap<String, Object>) baseListAdapter
							.getItem(position)).get("recuid");
				}

				String picUrl = (String) ((HashMap<String, Object>) baseListAdapter
						.getItem(position)).get("pic");

				String nickname = (String) ((HashMap<String, Object>) baseListAdapter
						.getItem(position)).get("nick");

				getContactsDao().clearUnReadCount(
						(HashMap<String, Object>) baseListAdapter
								.getItem(position));

				// "unread" must hold a decimal string. The global count drops by it and is held at
				// 0; for example 3 - 5 gives 0.
				int unReadCount = Integer
						.valueOf((String) ((HashMap<String, Object>) baseListAdapter
								.getItem(position)).get("unread"));
				GlobalVariable.getInstance().pmUnreadCount = GlobalVariable
						.getInstance().pmUnreadCount - unReadCount;
				if (GlobalVariable.getInstance().pmUnreadCount <= 0) {
					GlobalVariable.getInstance().pmUnreadCount = 0;
				}
				((HashMap<String, Object>) baseListAdapter.getItem(position))
						.put("unread", "0");

				Intent intent = new Intent(PMContactsListActivity.this,
						PrivateMessageContentActivity.class);
				intent.putExtra("ouid", friendId);
				intent.putExtra("pic", picUrl);
				intent.putExtra("nick", nickname);
				startActivity(intent);

				selectPoint = position;

			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		boolean lDone = false;

		final AdapterView.AdapterContextMenuInfo lInfo = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();

		switch (aItem.getItemId()) {

		case CONTEXTMENU_DELETEITEM:
			// Same sender/recipient rule as a tap. An empty ouid shows a toast and sends no
			// request.
			mDelPoint = lInfo.position;
			mOuid = String.valueOf(((HashMap<String, Object>) baseListAdapter
					.getItem(mDelPoint)).get("pubuid"));
			if (!TextUtils.isEmpty(mOuid) && mOuid.equals(CurrentUser.uid)) {
				mOuid = String
						.valueOf(((HashMap<String, Object>) baseListAdapter
								.getItem(mDelPoint)).get("recuid"));
			}
			if (!TextUtils.isEmpty(mOuid)) {
				isDeleteContact = true;
				asynLoadingData();
			} else {
				Toast.makeText(this, R.string.operate_error_retry,
						Toast.LENGTH_SHORT).show();
			}
			lDone = true;
			break;
		}
		return lDone;
	}

	@Override
	public void onError(String errorId) {
		// Clearing the flag sends the next request back to the list endpoint.
		isDeleteContact = false;
		super.onError(errorId);
	}

	@Override
	public void onException(Exception e) {
		isDeleteContact = false;
		super.onException(e);
	}

	/**
	 * Created on first use with the application context.
	 */
	public PMContactsDao getContactsDao() {
		if (pmContactsDao == null) {
			pmContactsDao = new PMContactsDao(getApplicationContext());
		}
		return pmContactsDao;
	}

	protected void setLockId() {
		String min = getContactsDao().getMinPkid();
		// An empty result leaves the previous bound in place.
		if (!TextUtils.isEmpty(min)) {
			lockId_min = Integer.valueOf(min);
		}
		String max = getContactsDao().getMaxPkid();
		if (!TextUtils.isEmpty(max)) {
			lockId_max = Integer.valueOf(max);
		}
	};

	private void savePmContact() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("recuid", "");
		map.put("pubuid", "");
		map.put("type", "");
		map.put("unread", "0");
		map.put("desc", "");
		map.put("nick", "");
		map.put("pubsuctype", "");
		PMContactsDao dao = new PMContactsDao(getApplicationContext());
		dao.update(map);

	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 823 comes from the first load and starts the network fetch.
		case 823:
			asynLoadingData();
			break;
		}

		return super.handleMessage(msg);
	}

	public void onScreenSwitch(int indexScreen) {
		if (navigationLinearLayout != null) {
			switch (indexScreen) {
			// Screen 1 always fetches the newest rows, and only once the navigation bar exists.
			case 1:
				isNew = true;
				asynLoadingData();
				break;
			}
		}
		super.onScreenSwitch(indexScreen);
	}

}
