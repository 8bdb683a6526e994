/*
 * Shows users in a list through a UserFriendsAdapter set to friend type "2". It returns null for
 * its URL, request parameters and JSON parser, so it gives no data source of its own.
 */
package com.letv.star.activities.socialcircle;

import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SearchResultActivity extends BaseListActivity{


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
		UserFriendsAdapter adapter = new UserFriendsAdapter(SearchResultActivity.this);
		adapter.setFriendType("2");
		return adapter;
	}

	@Override
	public String getUrl() {
		return null;
	}

}
