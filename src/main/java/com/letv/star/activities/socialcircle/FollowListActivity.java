/*
 * Lists the users that one user follows: the user named by the "ouid" intent extra, or the current
 * user when there is none. initView resolves that uid and prepares paging and parameters before
 * the base list setup, and loading starts from initData. The uid then drives the request
 * parameters and the adapter's friend type. Tapping a row opens that person's profile.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.activities.socialcircle.base.BaseSearchListActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.PageBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowListActivity extends BaseSearchListActivity {
	private String uid = "";
	private LinearLayout firstLayout, secondLayout, threeLayout, searchLayout;
	@Override
	protected void initData() {
		asynLoadingData();
	}
	@Override
	protected void initView() {
		// The uid is resolved before initValueNameArray and super.initView, so the base setup runs
		// with it already set.
		String ouid = getIntent().getStringExtra("ouid");
		if (ouid != null) {
			uid = ouid;
		} else {
			uid = CurrentUser.uid;
		}
		initValueNameArray();
		super.initView();
		setTopTitle(R.string.attents);
		hideTopLayout();
		if (infoPromptTextView != null) {
			// Fills the prompt's count_statistic format with the fixed text "20".
			infoPromptTextView.setText(String.format(getResources().getString(R.string.count_statistic), "20"));
		}
		isShowCount = true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("lockid", lockId));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		UserFriendsAdapter userFriendsAdapter = new UserFriendsAdapter(this);
		// The viewer's own list gets type "2", and any other user's list gets "3".
		if (uid.equals(CurrentUser.uid)) {
			userFriendsAdapter.setFriendType("2");
		} else {
			userFriendsAdapter.setFriendType("3");
		}
		return userFriendsAdapter;
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/following");
		return url;
	}
	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Row 0 has no data item, so the adapter index is one less than the position. For example,
		// position 3 reads item 2.
		if (position > 0) {
			String friendId = (String) ((HashMap<String, Object>) baseListAdapter.getItem(position - 1)).get("ouid");
			Intent intent = new Intent(FollowListActivity.this, PersonInfoActivity.class);
			intent.putExtra("ouid", friendId);
			startActivity(intent);
		}
	}
	@Override
	protected void initValueNameArray() {
		// pageBean is created only once, but params is replaced on each call and seeded with the
		// current user's uid. getDataParams then appends to it.
		if (pageBean == null) {
			pageBean = new PageBean(pageSize, curPage, totalSize);
		}
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
	}
	
}
