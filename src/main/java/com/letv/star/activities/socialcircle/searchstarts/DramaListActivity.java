/*
 * Shows a hit-album list from the search/hotalbum endpoint, drawn by DramaListAdapter. The request
 * has no page parameter, and scrolling to the end removes the load-more footer instead of loading
 * more. Tapping a row with rel "10" opens CommentsActivity for that row's tlid and tluid. Any
 * other row opens PersonInfoActivity for its ouid.
 */
package com.letv.star.activities.socialcircle.searchstarts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4DramaImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DramaListActivity extends BaseFootListActivity implements AdapterView.OnItemClickListener {
	@Override
	protected void initView() {
		super.initView();
		listView.setOnItemClickListener(this);
		this.setTopTitle(R.string.hits_drama);
	}

	@Override
	protected void initData() {
		super.initData();
		// The first load starts only after the base class has finished its data setup.
		asynLoadingData();
	}

	@Override
	protected void initValueNameArray() {

	}

	@Override
	protected void listviewScrollFoot() {
		if(baseListAdapter != null && !isEndFootDataInfo){
			loadbt.setVisibility(View.GONE);
			listView.removeFooterView(loadbt);
			isEndFootDataInfo = true;
		}
		return ;
	}
	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4DramaImpl();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// Only identity and token are sent, with no page number, so every load asks for the same
		// list.
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid", CurrentUser.uid));
		param.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return param;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new DramaListAdapter(this);
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", "search/hotalbum");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click at position 0 is ignored.
		if(position > 0 )
		{
			HashMap<String, Object> iteMap = (HashMap<String, Object>) baseListAdapter.getItem(position);
			 String rel = (String) iteMap.get("rel");
			 if("10".equals(rel)){
				 String tluid = (String) iteMap.get("tluid");
				 String tlid = (String) iteMap.get("tlid");
				 String cat = (String) iteMap.get("tlcat");
				 // All three of tluid, tlid and tlcat must be present, or the click does nothing.
				 // Only tlid and tluid are passed on.
				 if (null == tluid || null == tlid || null == cat){
					 return;
				 }
				 Intent intent = new Intent(this, CommentsActivity.class);
				 intent.putExtra("tlid",tlid);
				 intent.putExtra("ouid", tluid);
				 startActivity(intent);
				 
			 }else{
				 String friendId = (String) iteMap.get("ouid");
				 Intent intent = new Intent(this, PersonInfoActivity.class);
				 intent.putExtra("ouid", friendId);
				 startActivity(intent);
			 }
		}
	}
}
