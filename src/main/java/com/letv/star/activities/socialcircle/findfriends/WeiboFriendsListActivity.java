/*
 * Lists the signed-in user's friends from one social network, page by page from the sns/friends
 * endpoint, and lets the user search, open a person, or start a post about a friend. The launching
 * intent's action, read in initData, picks one of two modes. In pick mode (isEdit), tapping a row
 * whose rel is "5" returns that row's nick to the caller with result code 258. In browse mode, the
 * same tap opens MessageEditActivity with a prefilled message. The class supplies its base list
 * class with the URL, request parameters, JSON parser and adapter used for loading, and forwards a
 * 258 result coming back from the search screen.
 */
package com.letv.star.activities.socialcircle.findfriends;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.commons.MessageEditActivity;
import com.letv.star.activities.search.WeiboSearchActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.adapters.WeiboListAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboFriendsListActivity extends BaseFootListActivity implements AdapterView.OnItemClickListener {
	
	protected Button searchButton ;
	protected EditText searchEditText;
	/**
	 * Set only in initData: true when the launching action is "com.letv.socialcircle.weibo",
	 * otherwise false. It is read by changeTopState, clickSearchBtn and onItemClick.
	 */
	private boolean isEdit = false ;
	private EditText hideEditText;
	
	@Override
	protected void initView() {
		super.initView();
		this.setBaseContentView(R.layout.weibo_list);
		
		searchButton = (Button) findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);
		
		searchEditText = (EditText) findViewById(R.id.search_user_edittext);
		
		asynLoadingData();
		setTopTitle(R.string.weibo_friends_list_title);
		listView.setOnItemClickListener(this);
		// This view gets focus at the end of initView, so the search field does not hold focus
		// when the screen opens.
		hideEditText = (EditText) findViewById(R.id.hide_edittext);
		hideEditText.requestFocus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The soft keyboard is hidden each time the activity comes back to the foreground, not
		// only on first start.
		CommentUtil.hideSoftInput(this);
	}
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A null intent leaves isEdit at its default false. An intent with no action, or any other
		// action, sets it to false explicitly.
		if(intent != null) {
			if(intent.getAction() != null && intent.getAction().equals("com.letv.socialcircle.weibo")) {
				isEdit = true ;
			} else {
				isEdit = false ;
			}
		}
		// This must run after isEdit is settled, so the header buttons match the mode. It also
		// runs before the base data setup.
		changeTopState();
		super.initData();
	}
	
	/**
	 * Pick mode hides the right button and shows a cancel icon on the left. Browse mode shows the
	 * back icon on the left and an edit icon on the right.
	 */
	private void changeTopState() {
		if(isEdit) {
			this.hideTopRight(true);
			this.setTopLeftDrawable(R.drawable.upload_cancel_selector);
		} else {
			this.hideTopRight(false);
			this.setTopLeftDrawable(R.drawable.icon_back_bg);
			this.setTopRightDrawable(R.drawable.title_edit_bg);
		}
	}

	@Override
	protected void onclickToRight() {
		// The right button is shown only in browse mode. It opens the composer with the self-post
		// template filled with the current user's nickname, and passes "t" as the "at" extra.
		this.sendWeiboInfo(CurrentUser.nickName,"t",true);
	}
	
	public void clickSearchBtn(){

		// Text of length zero shows the empty-search dialog instead. Neither branch runs while the
		// activity is finishing.
		if(searchEditText.getText().toString().length() > 0 && !isFinishing())
		{
			Intent intent = new Intent(this, WeiboSearchActivity.class);
			intent.putExtra("search", getSearchType());
			intent.putExtra("nick", getSearchContent());
			if(isEdit) {
				// The "at" extra is added only in pick mode, so the search screen receives it only
				// when a nickname is being picked.
				intent.putExtra("at", "t") ;
			}
			// Request code 0 is never checked. onActivityResult branches on the result code alone.
			startActivityForResult(intent, 0);
			searchEditText.setText("");
		}
		else if (!isFinishing())
		{
			DialogUtil.getSingleInstance().createDialog(this, R.string.dialog_search_content_empty).show();
		}
	}

	public String getSearchType() {
		return "0";
	}

	protected String getSearchContent() {
		return searchEditText.getText().toString();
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
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		// The page number comes from curPage as a decimal string, e.g. curPage 3 sends page=3.
		params.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(curPage)).toString()));
		params.add(new BasicNameValuePair("sina_token", "sina_token"));
		params.add(new BasicNameValuePair("type", "sina"));
		params.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new WeiboListAdapter(this);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "sns/friends");
		return url;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are string maps. A rel of "5" leads to either returning the nick or composing a
		// post. Any other rel, including a missing one, opens PersonInfoActivity with the row's
		// ouid.
		HashMap<String, String> itemMap = (HashMap<String, String>) baseListAdapter.getItem(position);
		if(itemMap != null) {
			String relType = itemMap.get("rel");
			if("5".equals(relType))//发微博
			{
				if(isEdit) {
					String nick = itemMap.get("nick");
					Intent intent = new Intent();
					intent.putExtra("nick", nick);
					// Result code 258 carries the chosen nick back to whichever activity started
					// this one. This is the same code onActivityResult forwards.
					this.setResult(258, intent);
					finish();
				} else {
					this.sendWeiboInfo(itemMap.get("nick"),"f",false);
				}
			}
			else
			{
				String friendId = itemMap.get("ouid");
				Intent intent = new Intent(this, PersonInfoActivity.class);
				intent.putExtra("ouid", friendId);
				startActivity(intent);
			}
		}
	}

	/**
	 * Builds a map holding the sns/info URL and, when a nickname is given, a "msg" text. It then
	 * opens MessageEditActivity with that map and the state as the "at" extra. A null nickname
	 * still opens the composer, just without "msg".
	 */
	private void sendWeiboInfo(String otherNikeName, String state,boolean isSelf) {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "sns/info");
		HashMap<String, String> iteMap = new HashMap<String, String>();
		iteMap.put("url", url);
		if (otherNikeName != null) {
			String sendWeiboInfo = null;
			if(!isSelf) {
				// For another user, nextInt(3) returns 0, 1 or 2, and each value picks one of
				// three message templates.
				int chooseRandom = (new Random()).nextInt(3);
				switch (chooseRandom) {
				case 0:
					sendWeiboInfo = getString(R.string.send_weibo_content);
					break;
				case 1:
					sendWeiboInfo = getString(R.string.send_weibo_content_taobao);
					break;
				case 2:
					sendWeiboInfo = getString(R.string.send_weibo_content_fanke);
					break;
				default:
					sendWeiboInfo = getString(R.string.send_weibo_content);

				}
			} else {
				sendWeiboInfo = getString(R.string.send_weibo_content_myself);
			}
			// The nickname is passed as the first format argument to the chosen template.
			String conent = String.format(sendWeiboInfo, otherNikeName);
			iteMap.put("msg", conent);
		}
		Intent intent = new Intent(this, MessageEditActivity.class);
		intent.putExtra("message", iteMap);
		intent.putExtra("at", state);
		this.startActivity(intent);
	}
	
    @Override
    public void onClick(View view) {
    	// The base class handles its own clicks first. Only the search button is handled here.
    	super.onClick(view);
    	switch(view.getId()){
    		case R.id.btSearch:
    			clickSearchBtn();
    		break;
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 258 is handled. Its nick is passed on with the same code and this
		// activity finishes, so a pick made on the search screen reaches this screen's caller. The
		// base handler runs for every result.
		switch(resultCode) {
			case 258:
				 String nick = data.getStringExtra("nick");
				 Intent intent = new Intent();
				 intent.putExtra("nick", nick);
				 this.setResult(258, intent);
				 finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
