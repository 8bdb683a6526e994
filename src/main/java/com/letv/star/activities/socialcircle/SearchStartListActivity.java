/*
 * Star search screen built on BaseSearchListActivity. Setup hides the search layout and the three
 * top recommendation slots, and initTopLayoutContent starts a star/main request with uid and
 * token. onComplete reads the "single" object from the result, takes its name as the prompt title
 * and parses its "nav" string into recommentList. It then posts message 801 so searchHandler can
 * show the title and fill up to three slots. Clicking a slot opens StarHomeListActivity with rel
 * "10" and that entry's cid and name.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.activities.socialcircle.base.BaseSearchListActivity;
import com.letv.star.activities.socialcircle.searchstarts.StarHomeListActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchStartListActivity extends BaseSearchListActivity {

	private ImageView firstIconImageView, secondIconImageView, threeIconImageView;
	/**
	 * A default heading from resources. onComplete replaces it with the server's "single" name.
	 */
	private String recommentTitle = "";
	private 	ArrayList<HashMap<String, Object>> recommentList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.search_stars);
		isFirstLoadingData = false;
		hideTopFirstLayout();
		hideTopSecondLayout();
		hideTopThreeLayout();
		recommentTitle = getResources().getString(R.string.recoment_start);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// Adds to the inherited params list instead of building a new one.
		params.add(new BasicNameValuePair("uid",CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		UserFriendsAdapter adapter = new UserFriendsAdapter(SearchStartListActivity.this);
		adapter.setFriendType("3");
		return adapter;
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "star/main");
		return url;
	}

	@Override
	protected void initValueNameArray() {

	}

	@Override
	protected void initTopLayoutContent() {
		firstIconImageView = (ImageView)findViewById(R.id.first_icon_imageview);
		secondIconImageView = (ImageView)findViewById(R.id.second_icon_imageview);
		threeIconImageView = (ImageView)findViewById(R.id.three_icon_imageview);
		searchEditText.setFocusable(true);
		// Loading starts here, once the slot image views are found, so fillRecomView has views to
		// fill.
		asynLoadingData();
	}

	@Override
	public String getSearchType() {
		// Search type "1" is handed to BaseSearchListActivity.
		return "1";
	}



	@Override
	protected void clickTopFirstLayout() {
		Intent intent = new Intent(this, StarHomeListActivity.class);
		intent.putExtra("rel", "10");
			// fillRecomView makes this slot visible only when recommentList has an entry at index
			// 0. The null check covers a null map at that position.
			if (recommentList.get(0) != null) {
					intent.putExtra("cid", (String) recommentList.get(0).get("cid"));
					intent.putExtra("name", (String) recommentList.get(0).get("name"));
			}
		startActivity(intent);
	}

	@Override
	protected void clickTopSecondLayout(){
		Intent intent = new Intent(this, StarHomeListActivity.class);
		intent.putExtra("rel", "10");
			if (recommentList.get(1) != null) {
					intent.putExtra("cid", (String) recommentList.get(1).get("cid"));
					intent.putExtra("name", (String) recommentList.get(1).get("name"));
			}
		startActivity(intent);
	}

	@Override
	protected void clickTopThreeLayout(){
		Intent intent = new Intent(this, StarHomeListActivity.class);
		intent.putExtra("rel", "10");
			if (recommentList.get(2) != null) {
					intent.putExtra("cid", (String) recommentList.get(2).get("cid"));
					intent.putExtra("name", (String) recommentList.get(2).get("name"));
			}
		startActivity(intent);
	}
	@Override
	protected void initTopView() {
		super.initTopView();
		// The search input layout is hidden on this screen, and only the recommendation slots and
		// list are shown.
		searchLayout.setVisibility(View.GONE);
		}

	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by onComplete once recommentList has been replaced.
			case 801:
				infoPromptTextView.setText(recommentTitle);
				fillRecomView();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * List index i fills slot i, so entries past the third are ignored. For example, four entries
	 * fill all three slots, and one entry leaves the second and third hidden. A missing name or
	 * pic leaves that part of the slot as it was.
	 */
	private void fillRecomView(){
		if (recommentList.size() > 0) {
			for (int i = 0; i < recommentList.size(); i++) {
				Map<String, Object> map = recommentList.get(i);
				switch (i) {
					case 0:
						hideTopFirstLayout(false);
						if (map.get("name") != null) {
							firstAboveTextView.setText((String) map.get("name"));
						}
						if (map.get("pic") != null) {
							// loadDrawable receives only the view, so the tag set just before is
							// how the pic value reaches it.
							firstIconImageView.setTag(map.get("pic"));
							new AsyncImageLoader();
							AsyncImageLoader.loadDrawable(firstIconImageView);
						}
						break;
					case 1:
						hideTopSecondLayout(false);
						if (map.get("name") != null) {
							secondAboveTextView.setText((String) map.get("name"));
						}
						if (map.get("pic") != null) {
							secondIconImageView.setTag(map.get("pic"));
							new AsyncImageLoader();
							AsyncImageLoader.loadDrawable(secondIconImageView);
						}
						break;
					case 2:

						hideTopThreeLayout(false);
						if (map.get("name") != null) {
							threeAboveTextView.setText((String) map.get("name"));
						}
						if (map.get("pic") != null) {
							threeIconImageView.setTag(map.get("pic"));
							new AsyncImageLoader();
							AsyncImageLoader.loadDrawable(threeIconImageView);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onComplete(Object values) {
		HashMap<String, Object> map = (HashMap<String, Object>) values;
		HashMap<String, Object> map1 = (HashMap<String, Object>) map.get("single");
		// Without a "single" object the slots stay hidden and the default title is never shown.
		if (map1 != null) {
			recommentTitle = (String) map1.get("name");
			recommentList = (ArrayList<HashMap<String, Object>>) ToolUtil.ananlyzeBaseJsonArray("nav", (String) map1.get("nav"));
			searchHandler.sendEmptyMessage(801);
		}
		// The recommendation message is queued before the base class handles the same result.
		super.onComplete(values);
	}


}
