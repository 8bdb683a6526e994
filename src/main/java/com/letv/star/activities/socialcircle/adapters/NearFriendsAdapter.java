/*
 * Binds rows for nearby users, with avatar, nickname, distance and time, plus a follow button or
 * invite image chosen from the "rel" code. getView reuses rows through a ViewHolder tag and
 * initData fills them, attaching one click listener to both the button and the image. A follow on
 * "1" or "3" marks the map "2" at once and sends friends/create through operateEvent on a
 * background thread. If that yields no result map, a failure Runnable posted to the main looper
 * puts back the old code, refreshes the list and shows a toast. Code "5" opens MessageEditActivity
 * with a prefilled invitation.
 */
package com.letv.star.activities.socialcircle.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.letv.star.util.DateUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NearFriendsAdapter extends BaseListAdapter {
	/**
	 * Set through setHeadOperate; no method in this class calls it.
	 */
	public IHeadOperate iHeadOperate;

	public NearFriendsAdapter(Context context) {
		super(context);
	}

	public class ViewHolder {
		public ImageView iconImageView;
		public Button operateButton;
		public TextView aboveTextView;
		public ImageView operateImageView;
		public TextView time;
		public TextView distance;
		public String uerId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.near_user_item, null);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.aboveTextView = (TextView) convertView.findViewById(R.id.above_textview);
			holder.operateButton = (Button) convertView.findViewById(R.id.operate_button);
			holder.operateImageView = (ImageView) convertView.findViewById(R.id.operate_imageview);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.distance = (TextView) convertView.findViewById(R.id.distace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position, holder);

		return convertView;
	}

	private void initData(final int position, final ViewHolder holder) {
		/**
		 * json返回	值定义
			0、自己 
			1、未关注,同时被关注
			2、已关注，未被关注
			3、未关注，已被关注
			4、未关注未被关注
			5、显示邀请关注我
		 */
		
		final HashMap<String, Object> itemMap = datasArrayList
				.get(position);
		//图片
		String picUrl = (String) itemMap.get("pic");
		//time
		String time = (String) itemMap.get("time");
		// 距离
		String dis = (String) itemMap.get("dis");
		// The time gets a separator prefix so it reads after the distance in the same line.
		holder.distance.setText(ToolUtil.tansferDistance(dis));
		holder.time.setText("  |  " + DateUtil.getTimeStr(time));
		// The tag is set even when the URL is null or empty, so a recycled row never keeps the URL
		// of its previous user.
		holder.iconImageView.setTag(picUrl);
		if (picUrl != null && !"".equals(picUrl)) {
			if(isBusy()){
				holder.iconImageView.setImageResource(R.drawable.icon_person_default);
			}else{
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.iconImageView);
			}
		} else {
			holder.iconImageView.setImageResource(R.drawable.icon_person_default);
		}

		String name = (String) itemMap.get("nick");
		if (name != null && !"".equals(name)) {
			holder.aboveTextView.setText(name);
		} else {
			holder.aboveTextView.setText("");
		}
		// Text, color and visibility are reset on every binding because a recycled row may still
		// show the gray "followed" state or the hidden button.
		holder.operateButton.setText("");
		holder.operateButton.setTextColor(Color.BLACK);
		holder.operateImageView.setVisibility(View.GONE);
		holder.operateButton.setVisibility(View.VISIBLE);
		// 根据关系状态设置按钮的状态
		final String isFollow = (String) itemMap.get("rel");
		if (isFollow != null) {
			if ("3".equals(isFollow) || "1".equals(isFollow)) {
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_bg);
				holder.operateButton.setText(R.string.item_add_attent);
				LogUtil.log("love", "fans");
			} else if ("2".equals(isFollow)) {// 我关注的
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
				holder.operateButton.setText(R.string.attented);
				holder.operateButton.setTextColor(Color.GRAY);
			} else if ("5".equals(isFollow)){
				//邀请关注
				holder.operateButton.setVisibility(View.GONE);
				holder.operateImageView.setVisibility(View.VISIBLE);
			} else {
				holder.operateButton.setVisibility(View.GONE);
				holder.operateImageView.setVisibility(View.VISIBLE);
			}
		} else {//如果没有返回rel字段，也女不关注的意思
			holder.operateButton.setVisibility(View.GONE);
			holder.operateImageView.setVisibility(View.VISIBLE);
		}

		// Reads "rel" at click time, not the value from binding time. For example, with "3": the
		// map becomes "2" and the original "3" is handed to attentFriend; if the request fails,
		// the map goes back to "3" and the refreshed row shows the follow button again.
		OnClickListener operateListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String isFollow = (String) itemMap.get("rel");
				String followId = (String) itemMap.get("ouid");
				if (isFollow != null) {
					if("5".equals(isFollow)){//邀请关注
						sendWeiboInfo((String)itemMap.get("nick"));
					} else if ("1".equals(isFollow) || "3".equals(isFollow)) {
						// 添加关注
						holder.operateButton.setText(R.string.attented);
						holder.operateButton.setTextColor(Color.GRAY);
						holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
						itemMap.put("rel", "2");
						attentFriend(itemMap, isFollow);
					} else if ("2".equals(isFollow)) {// 我关注的
					}
				}
			}
		};
		holder.operateButton.setOnClickListener(operateListener);
		holder.operateImageView.setOnClickListener(operateListener);
		// This must come after setOnClickListener, because setting a listener makes an Android
		// view clickable. It then turns clicks off for every code except "5".
		holder.operateImageView.setClickable("5".equals(isFollow));
	}
	/**
	 * 邀请关注我
	 * @param otherNikeName
	 */
	private void sendWeiboInfo(String otherNikeName) {
		String sendWeiboInfo = null;

		// The extra map always holds "url"; "msg" is added only for a non-null nickname, built by
		// formatting one of three strings picked by nextInt(3) with the nickname as its argument.
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "sns/info");
		HashMap<String, String> iteMap = new HashMap<String, String>();
		iteMap.put("url", url);
		if (otherNikeName != null) {
			int chooseRandom = new Random().nextInt(3);
			switch (chooseRandom) {
			case 0:
				sendWeiboInfo = context.getString(R.string.send_weibo_content);
				break;
			case 1:
				sendWeiboInfo = context.getString(R.string.send_weibo_content_taobao);
				break;
			case 2:
				sendWeiboInfo = context.getString(R.string.send_weibo_content_fanke);
				break;

			default:
				sendWeiboInfo = context.getString(R.string.send_weibo_content);
				break;
			}
			String conent = String.format(sendWeiboInfo, otherNikeName);
			iteMap.put("msg", conent);
		}
		// The HashMap is Serializable, so it travels as the "message" extra to
		// MessageEditActivity.
		Intent intent = new Intent(context, MessageEditActivity.class);
		intent.putExtra("message", iteMap);
		context.startActivity(intent);
	}
	
	/*移除粉丝*/
	private void removeFans(HashMap<String, Object> iteMap){
		// Sends friends/move with the target's ouid plus the user's uid and token; it passes no
		// failure callback, so errors are only printed.
		String followId = (String) iteMap.get("ouid");
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/move");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		operateEvent(url, params, null);
	}

	/** A follow that fails puts rel back to what it was, and says so. */
	private void attentFriend(final HashMap<String, Object> iteMap, final String rel){
		// Builds the same parameters as a follow elsewhere: target ouid and nick, then the
		// signed-in user's nick, uid and token.
		String followId = (String) iteMap.get("ouid");
		String nickName = (String) iteMap.get("nick");
		String url = Url.getUrl("https://mobile.api.example/index.php?r=", "friends/create");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("onick", nickName));
		params.add(new BasicNameValuePair("nick", CurrentUser.nickName));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		// operateEvent posts this through a main-looper Handler, which allows it to touch the
		// adapter and show a Toast.
		operateEvent(url, params, new Runnable() {
			@Override
			public void run() {
				iteMap.put("rel", rel);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.add_attent_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends friends/destroy for the given user id; with a null callback, failures are only
	 * printed.
	 */
	private void cancelAttentFriend(String followId) {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/destroy");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ouid", followId));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		operateEvent(url, params, null);
	}

	/**
	 * A failure is any outcome that leaves hashMap null, whether from a caught exception or
	 * getTokenInfo returning null. Any non-null map counts as success whatever it contains. The
	 * callback goes through a main-looper Handler because this thread is not the UI thread.
	 */
	private void operateEvent(final String url, final ArrayList<NameValuePair> params, final Runnable failed) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> hashMap = null;
				try {
					hashMap = (HashMap<String, Object>) NetworkUtil.getTokenInfo(context, url, params, new AnalyzeJson4BaseImpl());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AuthorException e) {
					e.printStackTrace();
				}
				if (hashMap == null && failed != null) {
					new Handler(Looper.getMainLooper()).post(failed);
				}
			}
		}).start();
	}

	/**
	 * A single callback that passes an int operation code to whoever registered through
	 * setHeadOperate.
	 */
	public interface IHeadOperate {
		void HeadOperateEvent(int operate);
	}

	public void setHeadOperate(IHeadOperate HeadOperate) {
		this.iHeadOperate = HeadOperate;
	}
}
