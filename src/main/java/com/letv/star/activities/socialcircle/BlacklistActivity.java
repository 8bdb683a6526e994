/*
 * Shows the blacklist as a search list with the top layout hidden and a count prompt formatted
 * with the fixed value "20". Rows come from a UserFriendsAdapter set to friend type "0". The url,
 * params and parser overrides all return null. Tapping a row opens PersonInfoActivity with that
 * row's "ouid".
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.activities.socialcircle.base.BaseSearchListActivity;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

public class BlacklistActivity extends BaseSearchListActivity
{
    @Override
    protected void initView()
    {
        super.initView();
        hideTopLayout();
        if(infoPromptTextView !=null){
        	infoPromptTextView.setText(String.format(getResources().getString(R.string.count_statistic), "20"));
        }
    }
    
    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl()
    {
        return null;
    }
    
    @Override
    public ArrayList<NameValuePair> getDataParams()
    {
        return null;
    }
    
    @Override
    public BaseListAdapter getListAdapter()
    {
        UserFriendsAdapter userFriendsAdapter = new UserFriendsAdapter(this);
        userFriendsAdapter.setFriendType("0");
        return userFriendsAdapter;
    }
    
    @Override
    public String getUrl()
    {
        return null;
    }
    
    @Override
    protected void initValueNameArray()
    {
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions are offset by one from adapter items: position 0 is ignored and position
        // 3 reads item 2.
        if(position>0) {
        	String friendId = (String) ((HashMap<String, Object>)baseListAdapter.getItem(position-1)).get("ouid");
        	Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("ouid", friendId);
            startActivity(intent);
        }
    }
}
