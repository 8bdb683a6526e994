/*
 * Draws two kinds of rows from the map list: rows with rel "10" as album title rows with a poster,
 * and all other rows as user rows with a relation button. getView inflates a new layout on every
 * call and ignores convertView. Images load through AsynTaskManager with a LoadCacheImageTask that
 * is given only the ImageView, so the picture URL is carried in that view's tag. While isBusy
 * reports true, a placeholder is shown instead. Tapping a follow button updates the row map and
 * the button at once, then sends the follow request on a background thread.
 */
package com.letv.star.activities.socialcircle.searchstarts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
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

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class DramaListAdapter extends BaseListAdapter 
{
	/**
	 * Each field holds the last row view inflated of its kind and is reused only within getView.
	 */
	private View dramaView ;
	private View actorView ;
	class DramaHolderView{
		RelativeLayout iconLayout ;
		TextView titleTextView ;
		ImageView iconImageView ;
		ImageView startIconImageView ;
	}
	
	class ActorHolderView{
		TextView aboveTextView ;
		ImageView iconImageView ;
		Button operateButton ;
		String uerId;
	}
	public DramaListAdapter(Context context) {
		super(context);
		
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's rel alone decides the layout. Because convertView is not reused, each call
		// builds and tags a fresh view.
		String relateType = (String)datasArrayList.get(position).get("rel") ;
		View view = null;
		if("10".equals(relateType)) {
			dramaView = inflater.inflate(R.layout.drama_primary_title_item, null);
			DramaHolderView dramaHolderView = new DramaHolderView() ;
			dramaHolderView.iconLayout = (RelativeLayout) dramaView.findViewById(R.id.icon_layout1);
			dramaHolderView.titleTextView= (TextView) dramaView.findViewById(R.id.above_textview);
			dramaHolderView.iconImageView = (ImageView) dramaView.findViewById(R.id.icon_imageview);
			dramaHolderView.startIconImageView = (ImageView) dramaView.findViewById(R.id.start_imageview);
			dramaView.setTag(dramaHolderView);
			view = dramaView ;
			initDramaHolderViewData(position,dramaHolderView);
		}else{
			actorView = inflater.inflate(R.layout.user_friends_item, null);
			ActorHolderView actorHolderView = new ActorHolderView() ;
			actorHolderView.aboveTextView= (TextView) actorView.findViewById(R.id.above_textview);
			actorHolderView.iconImageView = (ImageView) actorView.findViewById(R.id.icon_imageview);
			actorHolderView.operateButton= (Button) actorView.findViewById(R.id.operate_button);
			actorView.setTag(actorHolderView);
			view = actorView ;
			initActorHolderViewData(position,actorHolderView);
		}

		return view;
	}
	
	private void initDramaHolderViewData(int position,DramaHolderView holder) {
		HashMap<String, Object> itemMap = datasArrayList.get(position);
		String picUrl = (String) itemMap.get("pic");
		// The tag must be set before the load task runs, since the task receives only the
		// ImageView.
		holder.iconImageView.setTag(picUrl);
		// The icon layout is hidden on every album row.
		holder.iconLayout.setVisibility(View.GONE);
		// A missing or empty URL, or a busy list, gets the default placeholder and starts no load.
		if(isBusy() || TextUtils.isEmpty(picUrl)) {
			holder.iconImageView.setImageResource(R.drawable.default_load);
		} else {
			AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.iconImageView);
		}
		String title = (String)itemMap.get("title") ;
		// The title is wrapped in angle markers, e.g. "Foo" becomes "<< Foo >>".
		title = "<< "+title + " >>" ;
		if (!TextUtils.isEmpty(title)) {
			holder.titleTextView.setText(title);
		}
		
	}
	
	
	private void initActorHolderViewData(int position,ActorHolderView holder) {
		HashMap<String, Object> itemMap = datasArrayList.get(position);
		String picUrl = (String) itemMap.get("pic");

		// With no picture URL, the tag is not set and no placeholder is applied, so the layout's
		// own image shows.
		if (picUrl != null && !"".equals(picUrl)) {
			holder.iconImageView.setTag(picUrl);
			if (isBusy()) {
				holder.iconImageView.setImageResource(R.drawable.icon_person_default);
			} else {
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.iconImageView);
			}
		}
		String name = (String) itemMap.get("nick");

		if (name != null && !"".equals(name)) {
			holder.aboveTextView.setText(name);
		} else {
			holder.aboveTextView.setText("");
		}
		// The button is made visible and its text cleared first, so a rel value not matched below
		// leaves an empty label.
		holder.operateButton.setVisibility(View.VISIBLE);
		holder.operateButton.setText("");
		String isFollow = (String) itemMap.get("rel");
		if (isFollow != null) {
			// A rel of "1" or "3" shows the follow label, "2" shows the followed label in grey,
			// and "5" shows the send-post label.
			if("3".equals(isFollow)||"1".equals(isFollow)) {
				holder.operateButton.setText(R.string.item_add_attent);
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_bg);
				LogUtil.log("love", "fans");
			} else if ("2".equals(isFollow)) {
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
				holder.operateButton.setText(R.string.attented);
				holder.operateButton.setTextColor(Color.GRAY);
			} else if("5".equals(isFollow))
			{
				holder.operateButton.setText(R.string.send_weibo);
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_bg);
			}
		}

		// The listener keeps this row's map and holder. The rel is read again on each click, so a
		// later click sees the value written by an earlier one.
		holder.operateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String isFollow = (String) itemMap.get("rel");
				String s = (String) itemMap.get("ouid");
				if (isFollow != null) {
					if ("1".equals(isFollow) || "3".equals(isFollow)) {
						holder.operateButton.setText(R.string.attented);
						holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
						// Writing "2" into the shared row map makes a redraw show the followed
						// state and makes further clicks do nothing. The change is made before the
						// request is sent and is not undone if the request fails.
						itemMap.put("rel", "2");
						holder.operateButton.setTextColor(Color.GRAY);
						attentFriend(itemMap);
					} else if ("2".equals(isFollow)) {
						// already followed: nothing to do
					}
				}

			}
		});
	}

	/**
	 * Sends the row's ouid and nick together with the current user's nick, uid and token to
	 * friends/create.
	 */
	private void attentFriend(HashMap<String, Object> iteMap) {
	  	String followId = (String) iteMap.get("ouid");
	  	String nickName = (String)iteMap.get("nick") ;
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/create");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("onick", nickName));
		params.add(new BasicNameValuePair("nick", CurrentUser.nickName));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		operateEvent(url, params);
	}

	/**
	 * Sends the target ouid with the current user's uid and token to friends/destroy.
	 */
	private void cancelAttentFriend(String followId) {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/destroy");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		operateEvent(url, params);
	}
	/**
	 * Each call starts a new thread, so the network request does not run on the UI thread. The
	 * response is parsed with AnalyzeJson4BaseImpl. Parse, JSON, IO and authorization failures are
	 * only printed, and the row keeps whatever state the click set.
	 */
	private void operateEvent(final String url, final ArrayList<NameValuePair> params) {
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try { 
					HashMap<String, String> info = (HashMap<String, String>) NetworkUtil.getTokenInfo(context, url, params, new AnalyzeJson4BaseImpl());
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
}
