/*
 * Searches users by the entered keyword and lets the caller pick up to LIMITCOUNT of them,
 * counting picks already made. A search runs either at once, from "search" and "nick" intent
 * extras, or from the search button. Results replace the adapter rows through loadingSucess. Row
 * taps flip each row map's "selected" flag and keep selectedCount in step. The top-right button
 * returns the flagged rows to the caller as a result and finishes.
 */
package com.letv.star.activities.content;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.adapter.SelectUserAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户查询Activity
 */
public class SearchSelectUserActivity extends BaseFootListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RadioGroup radioGroup;

	/**
	 * Sent as the "type" parameter; the radio listener sets it to 1 for rbSearchStar and 0 for
	 * rbSearchUser.
	 */
	private int searchType;

	private Button searchButton;

	private EditText searchEditText;

	private final static int LIMITCOUNT = 18;
	/**
	 * Starts from the "selectedcount" extra, so picks made before this screen count toward the
	 * limit.
	 */
	private int selectedCount = 0;

	public SearchSelectUserActivity() {
		searchType = 1;
	}

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.search);
		hideTopLeft(false);
		hideTopRight(false);
		setBaseContentView(R.layout.search);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		listView.setOnItemClickListener(this);

		searchButton = (Button) findViewById(R.id.btSearch);
		searchEditText = (EditText) findViewById(R.id.search_edittext);

		// The radio listener must be set here, before initData checks a radio button, so that the
		// check can update searchType.
		setViewEvent();
		searchButton.setOnClickListener(this);
		searchEditText.requestFocus();

		setSearchButtonLength(60, 25);
	}

	@Override
	public void initData() {
		super.initData();
		String searchType = getIntent().getStringExtra("search");
		String searchContent = getIntent().getStringExtra("nick");

		if (searchType != null && searchContent != null) {
			// Integer.valueOf throws NumberFormatException if the "search" extra is not numeric.
			int type = Integer.valueOf(searchType);
			if (type == 0) {
				radioGroup.check(R.id.rbSearchUser);
			}
			// When the search comes from extras, the type choice is hidden and the search starts
			// at once.
			radioGroup.setVisibility(View.GONE);
			searchEditText.setText(searchContent);

			CommentUtil.hideSoftInput(SearchSelectUserActivity.this);
			// 需要查询
			asynLoadingData();
			setTopLeftDrawable(R.drawable.icon_back_bg);
		} else {
			radioGroup.check(R.id.rbSearchUser);
		}

		selectedCount = getIntent().getIntExtra("selectedcount", 0);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		// lockId is the paging cursor; searchButtonEvent resets it to "0" for a new search.
		params.add(new BasicNameValuePair("lockid", lockId));
		params.add(new BasicNameValuePair("key", searchEditText.getText()
				.toString()));
		params.add(new BasicNameValuePair("type", searchType + ""));
		return params;
	}

	// 接口
	@Override
	public String getUrl() {
		String url = Url.getUrl("http://api.example/index.php?r=", "search/user");
		return url;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new SelectUserAdapter(this);
	}

	@Override
	protected void initValueNameArray() {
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

	@Override
	public void loadingSucess() {
		// On the first page of a search, old rows are cleared before the base class adds the new
		// ones. This way results from an earlier keyword are not kept.
		if (isFirstLoadingData && baseListAdapter.getCount() > 0) {
			baseListAdapter.clear();
		}
		super.loadingSucess();
		if (datas != null && datas.size() == 0 && baseListAdapter != null) {
			Toast.makeText(this, "搜索内容为空", Toast.LENGTH_SHORT).show();
		}
		radioGroup.setVisibility(View.GONE);
		// Locks the field after results arrive. Tapping it, through the listener in setViewEvent,
		// brings back the cursor and the radio group.
		searchEditText.setFocusableInTouchMode(false);
		searchEditText.setCursorVisible(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> item = (HashMap<String, String>) baseListAdapter
				.getItem(position);
		// A null row map ends the tap with no change.
		if (item == null)
			return;
		String uid = item.get("ouid");
		SelectUserAdapter.ViewHolder viewHolder = (SelectUserAdapter.ViewHolder) view
				.getTag();
		String selected = item.get("selected");
		// The toggle happens only when the row view's tag holds a ViewHolder with an
		// operateButton; otherwise neither the flag nor the count changes.
		if (viewHolder != null && viewHolder.operateButton != null) {
			// 设置显示选中/未选择
			if ("1".equals(selected)) {
				item.put("selected", "0");
				viewHolder.operateButton.setVisibility(View.GONE);
				selectedCount--;
			} else {
				// Example: with 18 already selected, a new pick is refused. The dialog text is
				// formatted with 18 and the row stays unselected.
				if (selectedCount >= LIMITCOUNT) {
					String hint = String.format(
							getString(R.string.dialog_selected_friends_count_excess),
							LIMITCOUNT);
					DialogUtil.getSingleInstance()
							.createDialog(this, hint).show();
				} else {
					item.put("selected", "1");
					viewHolder.operateButton.setVisibility(View.VISIBLE);
					selectedCount++;
				}
			}
		}

	}

	private void setViewEvent() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbSearchStar:
					searchType = 1;
					break;
				case R.id.rbSearchUser:
					searchType = 0;
					break;
				}
			}
		});
		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setCursorVisible(true);
				radioGroup.setVisibility(View.VISIBLE);
			}
		});
	}

	private void searchButtonEvent() {
		// An empty keyword shows a dialog only while the activity is not finishing.
		if (searchEditText.getText().toString().length() <= 0
				&& !SearchSelectUserActivity.this.isFinishing()) {
			DialogUtil
					.getSingleInstance()
					.createDialog(SearchSelectUserActivity.this,
							R.string.dialog_search_content_empty).show();
		} else {
			// 重置是否需要重新load
			isFirstLoadingData = true;
			if (datas != null) {
				datas.clear();
			}
			lockId = "0";
			oldPosition = 0;
			CommentUtil.hideSoftInput(SearchSelectUserActivity.this);
			asynLoadingData();
			loadbt.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object t) {
		HashMap<String, Object> map = (HashMap<String, Object>) t;
		// Keeps this page's "list" in datas, which loadingSucess then checks for an empty result.
		datas = (ArrayList<HashMap<String, Object>>) map.get("list");
		loadingDataSucess(map);
		// Hands the base handler message code 801 after the data is processed.
		int resultCode = 801;
		Message message = new Message();
		message.what = resultCode;
		handler.sendMessage(message);
	}

	protected void setSearchButtonLength(int width, int height) {
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Converts dp to pixels with the screen density and truncates. For example, at density 1.5
		// a width of 60 gives 90 px and a height of 25 gives 37 px.
		relp.height = (int) (height * density);
		relp.width = (int) (width * density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchButton.setLayoutParams(relp);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onclickToRight() {
		super.onclickToRight();
		ArrayList<HashMap<String, String>> mutualFriends = new ArrayList<HashMap<String, String>>();

		ArrayList<HashMap<String, String>> tempDatas = (ArrayList<HashMap<String, String>>) baseListAdapter
				.getDatas();
		// Goes through every row map the adapter holds and keeps those whose "selected" is "1".
		for (HashMap<String, String> item : tempDatas) {
			String selected = item.get("selected");
			if ("1".equals(selected)) {
				mutualFriends.add(item);
			}
		}
		if (extendCacheHashMap == null) {
			extendCacheHashMap = new HashMap<String, Object>();
		}
		// Stores the updated pick count under "limitCount" in the extend cache and sets isCache.
		extendCacheHashMap.put("limitCount", selectedCount);
		isCache = true;
		Intent intent = new Intent();
		// The chosen row maps go back to the caller as the "selected" extra with RESULT_OK.
		intent.putExtra("selected", mutualFriends);
		setResult(RESULT_OK, intent);
		finish();
		super.onclickTopLeft();
	}
}
