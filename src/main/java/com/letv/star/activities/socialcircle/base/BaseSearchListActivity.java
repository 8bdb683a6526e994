/*
 * A base list screen that puts a search bar and up to three clickable top sections in a list
 * header. It pages results against a total count from the server and opens a person's profile when
 * an item is tapped. initView adds the header and posts message 65536, so the handler binds the
 * adapter, finds the header views and applies the hide flags only after setup has finished. The
 * no-argument hide methods only set flags, so they take effect only if called before that message
 * is handled. onComplete reads the total, loadingSucess uses it to drop the footer once all rows
 * are in, and listviewScrollFoot asks for more while fewer rows are shown.
 */
package com.letv.star.activities.socialcircle.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.search.SearchActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

public abstract class BaseSearchListActivity extends BaseFootListActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	//顶部第一层布局
	protected TextView firstAboveTextView;
	//顶部第二层布局
	protected TextView secondAboveTextView;
	//顶部第三层布局
	protected TextView threeAboveTextView;
	//新的粉丝数量
	protected TextView newFansCounTextView;
	//搜索输入框
	protected EditText searchEditText;
	LinearLayout headRelativeLayout;

	private TextView firstLinearTextView;
	private TextView secondLinearTextView;
	protected TextView infoPromptTextView;
	//顶部的搜索布局
	protected RelativeLayout searchLayout;
	protected Button searchButton;

	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private RelativeLayout threeLayout;

	private boolean hasTopLayout = false;
	private boolean isHideFirstTopLayout = false;
	private boolean isHideSecondTopLayout = false;
	private boolean isHideThreeTopLayout = false;
	private boolean isHideSearchTopLayout = false;
	private boolean isHideTopLayout = false;

	//是否显示数量统计
	protected boolean isShowCount = false;

	protected ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	@Override
	public void onComplete(Object data) {
		// Reads the total from data["single"]["count"] before passing the data to the base class.
		// A missing map or an empty count keeps the old total, and a non-numeric count throws
		// NumberFormatException.
		HashMap<String, HashMap<String, String>> getMap = (HashMap<String, HashMap<String, String>>) data;
		HashMap<String, String> singleHashMap = getMap.get("single");
		if (singleHashMap!=null) {
			String totalSize = singleHashMap.get("count");
			if (!TextUtils.isEmpty(totalSize)) {
				this.totalSize = Integer.valueOf(totalSize);
			}
		}
		super.onComplete(data);
	}
	@Override
	public void loadingSucess() {
		super.loadingSucess();
		// Paging ends when the adapter already holds the total or the last load brought no rows:
		// the load button is hidden and detached, and both flags record that no footer remains.
		// E.g. totalSize 20 with 20 rows shown ends it, while 15 rows keeps the footer.
		if ((baseListAdapter != null && baseListAdapter.getCount() >= totalSize)
				|| datas == null
				|| datas.size() <= 0) {
			loadbt.setVisibility(View.GONE);
			listView.removeFooterView(loadbt);
			hasFooter = false;
			isEndFootDataInfo = true;
		}

		// When the server gave no count, the number of rows shown is used as the total, so the
		// prompt below and later scroll checks have a figure.
		if (totalSize <= 0 && baseListAdapter.getCount() > 0) {
			totalSize = baseListAdapter.getCount();
		}
		// 显示文字
		if (isShowCount && infoPromptTextView != null) {
			infoPromptTextView.setText(String.format(
					getString(R.string.count_statistic), totalSize));
		}
	}

	@Override
	protected void listviewScrollFoot() {
		// Another page is requested only while fewer rows are shown than the total. lockId takes
		// lockId_max as the paging cursor for the request, and isNew is reset after the request
		// starts.
		if (baseListAdapter != null
				&& baseListAdapter.getCount() < totalSize) {
			lockId = String.valueOf(lockId_max);
			LoadDataDetails();
			initValueNameArray();
			asynLoadingData();
			isNew = false;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		headRelativeLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.find_person_head_layout, null);
		newFansCounTextView = (TextView) headRelativeLayout
				.findViewById(R.id.new_fans_count_textview);
		// The header is added here, before the handler sets the adapter, because older ListView
		// versions accept header views only before setAdapter.
		listView.addHeaderView(headRelativeLayout);
		listView.setOnItemClickListener(this);
		// Posting defers adapter binding and top-view setup until the current setup pass has
		// returned, so anything set after super.initView, such as the hide flags, is already in
		// place.
		searchHandler.post(new Runnable() {
			@Override
			public void run() {
				searchHandler.sendEmptyMessage(65536);
			}
		});
		hideTopRight(true);
	}

	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65536:
				// Nothing is bound or looked up while no adapter exists, and the header view
				// fields then stay null.
				if (baseListAdapter != null) {
					listView.setAdapter(baseListAdapter);
					initTopView();
					// hideTopLayout must run first: with true it only sets the four section flags,
					// which the following calls then read and apply.
					hideTopLayout(isHideTopLayout);
					hideTopFirstLayout(isHideFirstTopLayout);
					hideTopSecondLayout(isHideSecondTopLayout);
					hideTopThreeLayout(isHideThreeTopLayout);
					hideTopSearchLayout(isHideSearchTopLayout);
					initTopLayoutContent();
				}
				break;
			}
		}
	};

	/**
	 * Hook called last in the handler, after the header views are found and the hide flags
	 * applied; it is empty here.
	 */
	protected void initTopLayoutContent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_first_layout:
			clickTopFirstLayout();
			break;
		case R.id.top_second_layout:
			clickTopSecondLayout();
			break;
		case R.id.top_three_layout:
			clickTopThreeLayout();
			break;
		case R.id.btSearch:
			clickSearchBtn();
			break;
		}
		// The base class also receives every click, including the four handled above.
		super.onClick(v);
	}

	protected void clickTopFirstLayout() {
	}

	protected void clickTopSecondLayout() {
	}

	protected void clickTopThreeLayout() {
	}

	public void clickSearchBtn() {
		// Only a non-empty box opens the search, and text of only spaces counts as content. The
		// box is cleared after launch, and no dialog is shown while the activity is finishing.
		if (searchEditText.getText().toString().length() > 0 && !isFinishing()) {
			Intent intent = new Intent(this, SearchActivity.class);
			// The extras carry the search type ("1" unless overridden) and getSearchContent(),
			// which a subclass may make differ from the raw box text checked above.
			intent.putExtra("search", getSearchType());
			intent.putExtra("nick",
					getSearchContent());
			startActivity(intent);
			searchEditText.setText("");
		} else if (!isFinishing()) {
			DialogUtil.getSingleInstance()
					.createDialog(this, R.string.dialog_search_content_empty)
					.show();
		}
	}

	public String getSearchType() {
		return "1";
	}

	protected String getSearchContent() {
		return searchEditText.getText().toString();
	}

	/**
	 * Only sets the flag; nothing changes on screen unless this runs before the handler processes
	 * message 65536. The other no-argument hide methods behave the same way.
	 */
	protected void hideTopFirstLayout() {
		isHideFirstTopLayout = true;
	}

	protected void hideTopFirstLayout(boolean isHide) {
		// Hiding is skipped while the views are not yet found, but showing assumes initTopView has
		// already run.
		if (isHide) {
			if (isHide && firstLayout != null && firstLinearTextView != null) {
				firstLayout.setVisibility(View.GONE);
				firstLinearTextView.setVisibility(View.GONE);
			}
		} else {
			firstLayout.setVisibility(View.VISIBLE);
			firstLinearTextView.setVisibility(View.VISIBLE);
		}

	}

	protected void hideTopSecondLayout() {
		isHideSecondTopLayout = true;
	}

	protected void hideTopSecondLayout(boolean isHide) {
		if (isHide) {
			if (secondLayout != null && secondLinearTextView != null) {
				secondLayout.setVisibility(View.GONE);
				secondLinearTextView.setVisibility(View.GONE);
			}
		} else {
			secondLayout.setVisibility(View.VISIBLE);
			secondLinearTextView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideTopThreeLayout() {
		isHideThreeTopLayout = true;
	}

	protected void hideTopThreeLayout(boolean isHide) {
		if (isHide) {
			if (threeLayout != null) {
				threeLayout.setVisibility(View.GONE);
			}
		} else {
			threeLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void hideTopSearchLayout() {
		isHideSearchTopLayout = true;
	}

	protected void hideTopSearchLayout(boolean isHide) {
		// Only hides; passing false leaves the search bar as it is.
		if (isHide) {
			if (searchLayout != null) {
				searchLayout.setVisibility(View.GONE);
			}
		}
	}

	protected void hideTopLayout() {
		isHideTopLayout = true;
	}

	protected void hideTopLayout(boolean isHide) {
		// Marks all four sections hidden through their flags without touching any view; the
		// handler applies those flags right after this call.
		if (isHide) {
			hideTopFirstLayout();
			hideTopSearchLayout();
			hideTopSecondLayout();
			hideTopThreeLayout();
		}
	}

	/**
	 * 初始化顶部布局
	 */
	protected void initTopView() {

		// Called from the handler once the header has been added to the list and the adapter has
		// been set; each listener below needs its view to have been found.
		firstLayout = (RelativeLayout) findViewById(R.id.top_first_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.top_second_layout);
		threeLayout = (RelativeLayout) findViewById(R.id.top_three_layout);
		searchLayout = (RelativeLayout) findViewById(R.id.top_search_layout);

		searchButton = (Button) findViewById(R.id.btSearch);
		searchEditText = (EditText) findViewById(R.id.search_user_edittext);

		firstLinearTextView = (TextView) findViewById(R.id.top_first_linear);
		secondLinearTextView = (TextView) findViewById(R.id.top_second_linear);

		firstAboveTextView = (TextView) findViewById(R.id.first_above_textview);
		secondAboveTextView = (TextView) findViewById(R.id.second_above_textview);
		threeAboveTextView = (TextView) findViewById(R.id.three_above_textview);
		infoPromptTextView = (TextView) findViewById(R.id.info_promp_textview);

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		threeLayout.setOnClickListener(this);

		searchButton.setOnClickListener(this);

		setSearchButtonLength(60, 28);
	}

	protected void setSearchButtonLength(int width, int height) {
		// Replaces the button's layout params. Each size is in dp, multiplied by density and
		// truncated to int, so 60 x 28 at density 1.5 gives 90 x 42 pixels. The button is centred
		// vertically against the parent's right edge.
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relp.height = (int) (height * density);
		relp.width = (int) (width * density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchButton.setLayoutParams(relp);
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 位置 0 为列表头部
		if (position > 0) {
			// The item index is position minus one, so tapping position 3 opens adapter item 2.
			// Its "ouid" picks the profile to open.
			String friendId = (String) ((HashMap<String, Object>) baseListAdapter.getItem(position - 1)).get("ouid");
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("ouid", friendId);
			startActivity(intent);
		}
	}

	@Override
	protected void initValueNameArray() {
	}
	/**
	 * None of these four hooks provides a parser, parameters, adapter or URL at this level, and
	 * the handler binds nothing while the adapter is null.
	 */
	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return null;
	}
	@Override
	public ArrayList<NameValuePair> getDataParams() {
		return null;
	}
	@Override
	public BaseListAdapter getListAdapter() {
		return null;
	}
	@Override
	public String getUrl() {
		return null;
	}
}
