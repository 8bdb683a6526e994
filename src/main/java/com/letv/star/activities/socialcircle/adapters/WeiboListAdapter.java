/*
 * Binds a list of user maps to rows that show an icon, the "nick" value, the "name" value in
 * parentheses, and a follow button whose look comes from the row's "rel" value. getView reuses a
 * ViewHolder and calls initData, which sets the views and installs a button listener that captures
 * the row map and position. Depending on friendsType and "rel", a tap follows, unfollows and drops
 * the row, or opens MessageEditActivity with a randomly picked share text. Network calls pass
 * through cancelAttentFriend or attentFriend into operateEvent, which sends the form on a new
 * thread while the views are updated at once.
 */
package com.letv.star.activities.socialcircle.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.commons.MessageEditActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class WeiboListAdapter extends BaseListAdapter {
	/**
	 * Compared with "3", "2" and "0" in initData and in the button listener; setFriendType writes
	 * it.
	 */
	public String friendsType = "3";
	public boolean isRemoveShow = false;
	public int selectedPosition = -1;
	public IHeadOperate iHeadOperate;

	public WeiboListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views, including the second text line, are looked up only for a new row; recycled
		// rows reuse the holder from the tag, so initData resets what an earlier item changed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weibo_friend_item, null);
			holder = new ViewHolder();			
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.aboveTextView = (TextView) convertView.findViewById(R.id.above_textview);
			holder.operateButton = (Button) convertView.findViewById(R.id.operate_button);
			holder.headImageView = (ImageView) convertView.findViewById(R.id.head_imageview);
			holder.operateImageView = (ImageView) convertView.findViewById(R.id.operate_imageview);			
			holder.belowTextView = (TextView)convertView.findViewById(R.id.below_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position, holder);
		return convertView;
	}

	private void initData(final int position, final ViewHolder holder) {
		final HashMap<String, Object> itemMap = datasArrayList.get(position);

		String picUrl = (String) itemMap.get("pic");
		// The URL is stored as the view's tag before the load task is handed the view; while
		// isBusy() is true the placeholder is shown instead.
		holder.iconImageView.setTag(picUrl);
		if (picUrl == null || "".equals(picUrl)) {
			holder.iconImageView.setImageResource(R.drawable.icon_person_default);
		} else {
			if (isBusy()) {
				holder.iconImageView.setImageResource(R.drawable.icon_person_default);
			} else {
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.iconImageView);
			}
		}

		String name = (String) itemMap.get("nick");
		String weiboName = (String)itemMap.get("name");
		if (name == null || "".equals(name)) {
			holder.aboveTextView.setText("");

		} else {
			holder.aboveTextView.setText(name);
		}
		
		if (weiboName == null || "".equals(weiboName)) {
			holder.belowTextView.setText("");
			
		} else {
			// For a name "abc" the second line reads "(abc)"; an empty or missing name clears the
			// line, so a recycled row shows no stale text.
			holder.belowTextView.setText("(" + weiboName + ")");
		}
		
		// Reset because the "rel" branches below may have hidden the button for an earlier item.
		holder.operateButton.setVisibility(View.VISIBLE);

		if (("3".equals(friendsType))) {			
			// Text, color and both image views are reset before "rel" is checked, because the row
			// may be recycled.
			holder.operateButton.setText("");
			holder.operateButton.setTextColor(Color.BLACK);
			holder.headImageView.setVisibility(View.GONE);
			holder.operateImageView.setVisibility(View.GONE);
			String isFollow = (String) itemMap.get("rel");
			// A missing "rel" hides the button, shows the icon and clears the second line.
			if (isFollow == null) {
				holder.operateButton.setVisibility(View.GONE);
				holder.operateImageView.setVisibility(View.VISIBLE);
				holder.belowTextView.setText("");
			} else {
				if ("3".equals(isFollow) || "1".equals(isFollow)) {
					holder.operateButton.setBackgroundResource(R.drawable.icon_relation_bg);
					holder.operateButton.setText(R.string.item_add_attent);
					LogUtil.log("love", "fans");
				} else if ("2".equals(isFollow)) {
					holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
					holder.operateButton.setBackgroundColor(Color.TRANSPARENT);
					holder.operateButton.setText(R.string.attented);
					holder.operateButton.setTextColor(0x99999999);
				} else if ("5".equals(isFollow)) {
					holder.operateButton.setVisibility(View.GONE);
					holder.operateImageView.setVisibility(View.VISIBLE);
					holder.belowTextView.setText("");
				} else {
					holder.operateButton.setVisibility(View.GONE);
					holder.operateImageView.setVisibility(View.VISIBLE);
					holder.belowTextView.setText("");
				}
			}

		}

		// For "0" the button only gets this label, and the listener below has no branch for "0".
		if ("0".equals(friendsType)) {
			holder.operateButton.setText(R.string.remove_blacklist);
		}

		// Set anew on each bind so the listener acts on this row's map and position rather than
		// those of a recycled row.
		holder.operateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("2".equals(friendsType)) {
					String followID = (String) itemMap.get("ouid");
					cancelAttentFriend(followID);

					// The row is removed right after the unfollow request starts; the reply is not
					// awaited.
					datasArrayList.remove(position);
					notifyDataSetChanged();
				}
				if ("3".equals(friendsType)) {

					String isFollow = (String) itemMap.get("rel");
					String followID = (String) itemMap.get("ouid");

					if (isFollow != null) {
						if ("5".equals(isFollow)) {
							String nikeName = (String) itemMap.get("nick");
							sendWeiboInfo(nikeName);
						} else if ("1".equals(isFollow) || "3".equals(isFollow)) {
							// "rel" becomes "2" before the request is sent, so a rebind draws the
							// followed state and a repeat tap hits the empty "2" branch.
							holder.operateButton.setText(R.string.attented);
							holder.operateButton.setTextColor(0x99999999);
							holder.operateButton.setBackgroundResource(0);
							itemMap.put("rel", "2");
							attentFriend(itemMap);
						} else if ("2".equals(isFollow)) {
						}
					}
				}
			}
		});

	}
	
	private void sendWeiboInfo(String otherNikeName) {

		// "url" is always put in the map, but "msg" only when a nick is given; the map is sent as
		// the "message" extra.
		String informationUrl = Url.getUrl("http://mobile.app.example/index.php?r=", "sns/info");
		HashMap<String, String> iteMap = new HashMap<String, String>();
		iteMap.put("url", informationUrl);
		if (otherNikeName != null) {
			// 随机选择一条分享文案
			Random random = new Random();
			// nextInt(3) returns 0, 1 or 2, matching the three cases, so the default case is not
			// reached.
			int chooseRandom = random.nextInt(3);
			String sendWeiboText = "";
			switch (chooseRandom) {
			case 0:				
				sendWeiboText =  context.getString(R.string.send_weibo_content);
				break;
			case 1:
				sendWeiboText =  context.getString(R.string.send_weibo_content_taobao);
				break;
			case 2:
				sendWeiboText =  context.getString(R.string.send_weibo_content_fanke);
				break;
			default:
				sendWeiboText =  context.getString(R.string.send_weibo_content);	
				break;
			}
			
			// The picked string is used as a format pattern with the nick as its argument.
			String conent = String.format(sendWeiboText, otherNikeName);			
			iteMap.put("msg", conent);

		}
		Intent intent = new Intent(context, MessageEditActivity.class);
		intent.putExtra("message", iteMap);
		context.startActivity(intent);
	}

	public void setFriendType(String type) {
		this.friendsType = type;
	}
	
	/**
	 * Holds a row's child views, including the second text line, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {

		public ImageView iconImageView;

		public TextView aboveTextView;
		public ImageView operateImageView;
		public TextView belowTextView;
		public ImageView headImageView;

		public String uerId;
		public Button operateButton;
	}

	private void removeFans(HashMap<String, Object> iteMap) {

		String followId = (String) iteMap.get("ouid");

		String url = Url.getUrl("http://mobile.app.example/index.php?r=", "friends/move");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		operateEvent(url, params);
	}

	/**
	 * Posts the row's "ouid" and "nick" with the current user's nickName, uid and oauth_token to
	 * the friends/create route.
	 */
	private void attentFriend(HashMap<String, Object> iteMap) {

		String followId = (String) iteMap.get("ouid");
		String nickName = (String) iteMap.get("nick");

		String url = Url.getUrl("http://mobile.app.example/index.php?r=", "friends/create");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("onick", nickName));
		params.add(new BasicNameValuePair("nick", CurrentUser.nickName));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		operateEvent(url, params);
	}

	/**
	 * Posts the given id with the current user's uid and oauth_token to the friends/destroy route.
	 */
	private void cancelAttentFriend(String followId) {

		String url = Url.getUrl("http://mobile.app.example/index.php?r=", "friends/destroy");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));

		operateEvent(url, params);
	}

	/**
	 * Each call starts its own thread so the UI thread does not wait on the network; exceptions
	 * are only printed, and views changed beforehand are left as they are.
	 */
	private void operateEvent(final String url, final ArrayList<NameValuePair> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> retMap = null;
				try {
					retMap = (HashMap<String, String>) NetworkUtil.getTokenInfo(context, url,
							params, new AnalyzeJson4BaseImpl());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AuthorException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public interface IHeadOperate{
		void HeadOperateEvent(int position);
	}
	public void setHeadOperate(IHeadOperate headOperate){
		this.iHeadOperate = headOperate;
	}

}
