/*
 * Lists one user's followings, active stars or followers according to the "rel" extra: "2" means
 * followings, "10" active stars, anything else followers. The user is the "ouid" extra, or the
 * current user when it is absent. Another user's list sets the adapter to friend type "2"; one's
 * own sets type "3", adds a top-right edit button and registers this activity as the head-operate
 * callback. The edit button flips the adapter's isRemoveShow flag and redraws. getUrl records when
 * the follower list was requested, so onComplete can reset the global new-fans count.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.activities.socialcircle.base.BaseSearchListActivity;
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
 * 粉丝和关注的列表
 * 
 */
public class FansListActivity extends BaseSearchListActivity implements View.OnClickListener,
        UserFriendsAdapter.IHeadOperate
{
    private String uid;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout threeLayout;
    private LinearLayout searchLayout;
    /**
     * Set only on the follower branch of getUrl and read in onComplete; nothing here sets it back
     * to false.
     */
    boolean isFans=false;
    @Override
    protected void initData()
    {
        // The load starts only after uid and the friend type are chosen, so getDataParams sends
        // the chosen uid.
        initValueNameArray();
        String ouid = getIntent().getStringExtra("ouid");
        if (ouid != null)
        {
            uid = ouid;
        }
        else
        {
            uid = CurrentUser.uid;
        }
        // When ouid is absent uid equals CurrentUser.uid, so the own-list branch is taken.
        if (!CurrentUser.uid.equals(uid) && uid != null)
        {
            ((UserFriendsAdapter) baseListAdapter).setFriendType("2");
        }
        else
        {
            ((UserFriendsAdapter) baseListAdapter).setFriendType("3");
            setTopRightDrawable(R.drawable.title_edit_bg);
            ((UserFriendsAdapter) baseListAdapter).setHeadOperate(this);
        }
        asynLoadingData();
    }
    
    @Override
    protected void initView()
    {
        super.initView();
        String fromRelType = getIntent().getStringExtra("rel");
        // The title uses the same rel codes as getUrl, so it names the list actually loaded.
        if ("2".equals(fromRelType))
        {
            setTopTitle(R.string.attented);
        }else if("10".equals(fromRelType)){
        	setTopTitle(R.string.title_active_star);
        	isShowCount = false;
        }
        else
        {
            String ouid = getIntent().getStringExtra("ouid");
            if (ouid == null || CurrentUser.uid.equals(ouid))
            {
                hideTopRight(false);
            }
            setTopTitle(R.string.fans);
        }
        hideTopLayout();
        
        listView.setOnItemClickListener(this);
        // Count display is on for every rel value except "10".
        isShowCount = !"10".equals(fromRelType);
    }
    
    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl()
    {
        return new AnalyzeJson4NewImple();
    }
    
    @Override
    public ArrayList<NameValuePair> getDataParams()
    {
        // Adds uid, token and the inherited lockId to the inherited params list.
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        params.add(new BasicNameValuePair("lockid", lockId)); 
        return params;
    }
    
    @Override
    public BaseListAdapter getListAdapter()
    {
        // Created once and reused, so the casts in initData, onclickToRight and HeadOperateEvent
        // all refer to this one adapter.
        if (baseListAdapter == null)
        {
            baseListAdapter = new UserFriendsAdapter(this);
        }
        return baseListAdapter;
    }
    
    @Override
    public String getUrl()
    {
        String url;
        String fromRelType = getIntent().getStringExtra("rel");
        // 根据rel判断访问哪个接口：2是关注，10是活跃明星，否则是粉丝
        if ("2".equals(fromRelType))
        {
            url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/following");
        }else if("10".equals(fromRelType)){
        	url = Url.getUrl("http://mobile.api.example/index.php?r=", "search/activestar");
        }
        else
        {
            url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/follower");
            isFans = true;
        }
        return url;
    }
    
    @Override
    protected void initValueNameArray()
    {
    }
    
    @Override
    public void onClick(View view)
    {
    	super.onClick(view);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Same one-row offset as the adapter: position 0 is ignored and position n reads item n-1.
        if(position>0) {
        	 String friendId = (String) ((HashMap<String, Object>) baseListAdapter.getItem(position-1)).get("ouid");
             Intent intent = new Intent(this, PersonInfoActivity.class);
             intent.putExtra("ouid", friendId);
             startActivity(intent);
        }
       
    }
    
    @Override
	protected void initTopLayoutContent() {
		super.initTopLayoutContent();
		String fromRelType = getIntent().getStringExtra("rel");
		// For active stars the prompt text is replaced by the title string after the base content
		// is set.
		if("10".equals(fromRelType)){
			if(infoPromptTextView != null){
				infoPromptTextView.setText(R.string.title_active_star);
			}
		}
	}


	@Override
    protected void onclickToRight()
    {
       UserFriendsAdapter  userFriendsAdapter =  (UserFriendsAdapter)baseListAdapter;
        if (baseListAdapter != null)
        {
        	// Each press flips the adapter's removal flag; notifyDataSetChanged redraws the rows
        	// with the new value.
        	if(userFriendsAdapter.isRemoveShow){
        		userFriendsAdapter.isRemoveShow=false;
        	}else{
        		userFriendsAdapter.isRemoveShow=true;
        	}
            baseListAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void HeadOperateEvent(int position)
    {
        // Maps an adapter position to a visible child: plus one for the row ahead of the adapter
        // items, minus the first visible position. Example: position 4 with first visible 2 gives
        // child 3. Results outside 0 to count-1 are off screen and skipped.
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        int selectedPosition = position + 1 - first;
        if (selectedPosition >= 0 && selectedPosition < count)
        {
            View localView = listView.getChildAt(selectedPosition);
            UserFriendsAdapter.ViewHolder viewHolder = (UserFriendsAdapter.ViewHolder) localView.getTag();
            if (viewHolder != null)
            {
            	 // Only this row's head image is swapped and its operate image hidden.
            	 viewHolder.headImageView.setImageResource(R.drawable.btn_horizontal);
            	viewHolder.operateImageView.setVisibility(View.GONE);
            }
        }
    }

	@Override
	public void onComplete(Object response) {
		super.onComplete(response);
		// Only a follower-list load resets the global new-fans count; followings and active stars
		// leave it unchanged.
		if(isFans){
			// 如果是取得粉丝列表,将该值设为0
			GlobalVariable.getInstance().newFansCount = 0;
		}
	}
}
