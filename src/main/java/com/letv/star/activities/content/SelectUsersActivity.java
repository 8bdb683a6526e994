package com.letv.star.activities.content;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.adapter.SelectUserAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择“和谁在一起”的人（ContentActivity 启动，等结果）。
 * 列表先是圈人记录（content/with），搜索到并选中的人按拼音排在后面；点一行选中/取消，
 * 最多 LIMITCOUNT 个。右上角把选中的行作为 "selected" 返回。
 * extra IsWithFriendsCacheData 为 true 时显示上次离开时缓存的列表（含选中状态）。
 */
public class SelectUsersActivity extends BaseListActivity implements View.OnClickListener {

	private final static int LIMITCOUNT = 18;

	private static final int REQUEST_SEARCH = 1;

	private EditText searchEditText;

	private Button searchButton;

	// 正在显示缓存的数据
	private boolean isShowCache = false;

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.title_select_user);
		setTopLeftDrawable(R.drawable.icon_back_bg);
		setTopRightDrawable(R.drawable.upload_curfirm_selector);
		hideTopLeft(false);
		hideTopRight(false);
		// 列表头只留搜索栏
		LinearLayout headLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.find_person_head_layout, null);
		headLayout.findViewById(R.id.top_first_layout).setVisibility(View.GONE);
		headLayout.findViewById(R.id.top_first_linear).setVisibility(View.GONE);
		headLayout.findViewById(R.id.top_second_layout).setVisibility(View.GONE);
		headLayout.findViewById(R.id.top_second_linear).setVisibility(View.GONE);
		headLayout.findViewById(R.id.top_three_layout).setVisibility(View.GONE);
		headLayout.findViewById(R.id.info_promp_textview).setVisibility(View.GONE);
		searchButton = (Button) headLayout.findViewById(R.id.btSearch);
		searchEditText = (EditText) headLayout.findViewById(R.id.search_user_edittext);
		searchButton.setOnClickListener(this);
		listView.addHeaderView(headLayout);
		isCache = true;
	}

	@Override
	protected void initData() {
		isShowCache = getIntent().getBooleanExtra("IsWithFriendsCacheData", false);
		if (isShowCache) {
			getDataInfoCache();
		} else {
			asynLoadingData();
		}
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=",
				Url.friend.recent_selected_users);
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return params;
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new SelectUserAdapter(this);
	}

	@Override
	public void loadingDataSucess(HashMap<String, Object> result) {
		// 圈人记录都归在 "#" 下；缓存的行保持原样
		if (!isShowCache && datas != null) {
			for (HashMap<String, Object> item : datas) {
				item.put("selected", "0");
				item.put("pinyin", "#");
			}
		}
	}

	@Override
	public void loadingSucess() {
		super.loadingSucess();
		isShowCache = false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 没有缓存时改为从服务器取
		if (msg.what == 821) {
			isShowCache = false;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSearch:
			searchButtonEvent();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void searchButtonEvent() {
		String key = searchEditText.getText().toString();
		if (key.length() <= 0) {
			DialogUtil.getSingleInstance()
					.createDialog(this, R.string.dialog_search_content_empty).show();
		} else {
			CommentUtil.hideSoftInput(this);
			Intent intent = new Intent(this, SearchSelectUserActivity.class);
			intent.putExtra("search", "0");
			intent.putExtra("nick", key);
			intent.putExtra("selectedcount", getSelectedUsers().size());
			startActivityForResult(intent, REQUEST_SEARCH);
			searchEditText.setText("");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= baseListAdapter.getCount()) {
			return;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) baseListAdapter.getItem(index);
		if ("1".equals(item.get("selected"))) {
			item.put("selected", "0");
		} else {
			// 已选满时提示，不选中
			if (getSelectedUsers().size() >= LIMITCOUNT) {
				String hint = String.format(
						getString(R.string.dialog_selected_friends_count_excess), LIMITCOUNT);
				DialogUtil.getSingleInstance().createDialog(this, hint).show();
				return;
			}
			item.put("selected", "1");
		}
		baseListAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
			ArrayList<HashMap<String, String>> searchUsers = (ArrayList<HashMap<String, String>>) data
					.getSerializableExtra("selected");
			ArrayList<HashMap<String, Object>> rows = baseListAdapter.getDatas();
			for (HashMap<String, String> user : searchUsers) {
				HashMap<String, Object> row = findRow(rows, user.get("ouid"));
				if (row == null) {
					// 搜到的人按昵称拼音排
					row = new HashMap<String, Object>(user);
					row.put("pinyin", PinYin.getPinYin(user.get("nick")));
					rows.add(row);
				}
				row.put("selected", "1");
			}
			Collections.sort(rows, new PinYinComparator());
			if (isFirstInit) {
				listView.setAdapter(baseListAdapter);
				isFirstInit = false;
			} else {
				baseListAdapter.notifyDataSetChanged();
			}
		}
	}

	private HashMap<String, Object> findRow(ArrayList<HashMap<String, Object>> rows, String ouid) {
		for (HashMap<String, Object> row : rows) {
			if (ouid != null && ouid.equals(row.get("ouid"))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * 选中的行
	 */
	private ArrayList<HashMap<String, Object>> getSelectedUsers() {
		ArrayList<HashMap<String, Object>> selectedUsers = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> rows = baseListAdapter.getDatas();
		for (HashMap<String, Object> row : rows) {
			if ("1".equals(row.get("selected"))) {
				selectedUsers.add(row);
			}
		}
		return selectedUsers;
	}

	@Override
	protected void onclickToRight() {
		Intent intent = new Intent();
		intent.putExtra("selected", getSelectedUsers());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 按 pinyin 排序，"#"（圈人记录）在字母前面
	 */
	class PinYinComparator implements Comparator<HashMap<String, Object>> {
		public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
			String s1 = o1.get("pinyin") == null ? "" : (String) o1.get("pinyin");
			String s2 = o2.get("pinyin") == null ? "" : (String) o2.get("pinyin");
			return s1.compareTo(s2);
		}
	}
}
