/*
 * Lists users near the device's last known location, pages through them and opens a profile when
 * one is tapped. initData reads the location and sends latitude, longitude and the paging lockid
 * to the server. If no location is known, it shows an error toast and sends nothing. The refresh
 * button sets isNew, so the next result replaces the list instead of being added to it.
 */
package com.letv.star.activities.socialcircle.findfriends;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.adapters.NearFriendsAdapter;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NearListActivity extends BaseFootListActivity {
	public int type = GPSLIST_TYPE_TIME;
	private double latitude = 0, longitude = 0, latitudeDelta = 0,
			longitudeDelta = 0;
	/**
	 * This private flag hides the isNew field inherited from the base classes, so setting it here
	 * only affects the clearing in loadingSucess.
	 */
	private boolean isNew = false;

	protected ArrayList<NameValuePair> params;

	private static final int GPSLIST_TYPE_DIS = 1;

	private static final int GPSLIST_TYPE_TIME = 2;

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.nearby_friends);
		hideTopRight(false);
		setTopRightDrawable(R.drawable.btn_refresh);
	}

	@Override
	protected void initData() {
		// The progress bar goes up before the location check and is hidden again when no location
		// is available.
		showProgressBar();
		Location location = LocationUtil.getLastKnownLocation(this);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			initValueNameArray();
			asynLoadingData();
			isFirstLoadingData = true;
		} else {
			hideProgressBar();
			Toast.makeText(this, R.string.gps_get_current_location_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void loadingSucess() {
		// Clears before the base class adds the new rows, then resets, so later pages append.
		if (isNew) {
			baseListAdapter.clear();
			isNew = false;
		}
		super.loadingSucess();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position >= 0) {
			String friendId = (String) ((HashMap<String, Object>) baseListAdapter
					.getItem(position)).get("ouid");
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("ouid", friendId);
			startActivity(intent);
		}
	}

	@Override
	protected void initValueNameArray() {
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// A fresh list is built for every request. lockid carries the base class's paging cursor,
		// and both coordinates stay 0 until a location has been read.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("lon", String.valueOf(longitude)));
		params.add(new BasicNameValuePair("oauth_token",
				CurrentUser.token));
		params.add(new BasicNameValuePair("lockid", lockId));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new NearFriendsAdapter(this);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.service.example/index.php?r=", "search/areauser");
		return url;
	}

	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
		// Only the distance mode is switched back to time order, which clears the list and reloads
		// from the current location.
		if(type == GPSLIST_TYPE_DIS) {
			type = GPSLIST_TYPE_TIME;
			baseListAdapter.clear();
			initData();
		}
	}
	@Override
	protected void onclickToRight() {
		isNew = true;
		initData();
	}
}
