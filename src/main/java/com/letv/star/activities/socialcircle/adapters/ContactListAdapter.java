/*
 * Binds each contact row from the string-keyed maps in the base adapter's list, showing a
 * nickname, a phone-book name, an avatar and a relation control. getView reuses row views through
 * a ViewHolder tag and passes each one to initData, which reads the "rel" code to choose the
 * button style, an alphabet section header and the click action. Clicking follow on code "1" or
 * "3" sets the row map to "2" straight away, then attentFriend builds the request and operateEvent
 * sends it on a new thread. Code "50" instead opens an SMS composer with one of three invitation
 * texts.
 */
package com.letv.star.activities.socialcircle.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.letv.star.util.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ContactListAdapter extends BaseListAdapter {


	public ContactListAdapter(Context context) {
		super(context);
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView iconImageView;
		Button operateButton;
        TextView aboveTextView;
        TextView belowTextView;
        TextView alpha;
        ImageView operateImageview;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// With no recycled row to reuse, a new one is inflated and its holder is stored as the
		// view tag; later calls with that view just read the tag back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_user_friends_item, null);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.aboveTextView = (TextView) convertView.findViewById(R.id.above_textview);
			holder.operateButton = (Button) convertView.findViewById(R.id.operate_button);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.operateImageview = (ImageView) convertView.findViewById(R.id.operate_imageview);
			holder.belowTextView = (TextView) convertView.findViewById(R.id.below_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position, holder);
		return convertView;
	}
	
	protected void initData(final int position, final ViewHolder holder) {
		// Recycled rows keep whatever an earlier binding set, so the header, button and image
		// visibility are reset here before the row's own code is applied.
		holder.alpha.setVisibility(View.GONE);
		final HashMap<String, Object> itemMap = datasArrayList.get(position);
		String picUrl = (String) itemMap.get("pic");
		String name = (String)itemMap.get("nick");
		String telName = (String)itemMap.get("tel_name");

		if (name != null && !"".equals(name)) {
			holder.aboveTextView.setText(name);
		} else {
			holder.aboveTextView.setText("");
		}
		if(telName != null && !"".equals(telName)){
			holder.belowTextView.setText("(" + telName + ")");
		} else {
			holder.belowTextView.setText("");
		}
		holder.operateButton.setVisibility(View.VISIBLE);
		holder.operateImageview.setVisibility(View.GONE);
		//根据关系状态设置按钮的状态
		final String isFollow = (String)itemMap.get("rel");
		// The image view's tag carries the URL that LoadCacheImageTask is given; phone-book
		// entries ("50") and rows without a picture clear the tag so the row holds no URL from an
		// earlier binding.
		if (picUrl != null && !"".equals(picUrl)) {
			if(!"50".equals(isFollow)){
				holder.iconImageView.setTag(picUrl);
				// While isBusy() reports true, only the default avatar is set and no load task is
				// started.
				if(isBusy()){
					holder.iconImageView.setImageResource(R.drawable.icon_person_default);
				}else{
					AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.iconImageView);
				}
			}else{
				holder.iconImageView.setTag(null);
				holder.iconImageView.setImageResource(R.drawable.icon_person_default);
			}
		}else{
			holder.iconImageView.setTag(null);
			holder.iconImageView.setImageResource(R.drawable.icon_person_default);
		}
		/*
		 * 0、自己 
		   1、未关注,同时被关注
		   2、已关注，未被关注
		   3、未关注，已被关注
		   50、手机通讯录中发送短信
		 */
		if(isFollow != null){
			// Black is reset on every binding because the "2" branch turns the text gray, and a
			// recycled row would otherwise keep that color.
			holder.operateButton.setTextColor(Color.BLACK);
			if("3".equals(isFollow) || "1".equals(isFollow)){
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_bg);
				holder.operateButton.setText(R.string.item_add_attent);
			}else if("2".equals(isFollow)){//我关注的
				holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
				holder.operateButton.setText(R.string.attented);
				holder.operateButton.setTextColor(Color.GRAY);
			}else if("50".equals(isFollow)){//手机通讯录中未注册的成员
				// The header letter is shown only when ToolUtil.getAlpha gives a different value
				// for this row's pinyin than for the previous row's. For example, if the previous
				// row gives "L" and this one "W", "W" is shown; if both give "L", it is hidden.
				// Row 0 compares against "" and so shows its value. Grouping works only if the
				// list is ordered so that equal values sit next to each other.
				String currentStr  = ToolUtil.getAlpha((String) itemMap.get("pinyin"));
				String previewStr = "";
				HashMap<String, Object> premap = null;
				if(position - 1 >= 0){
					premap = datasArrayList.get(position - 1);
				}
				 if(premap != null){
					 previewStr = ToolUtil.getAlpha((String) premap.get("pinyin"));
				 }
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
					
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
				holder.operateImageview.setVisibility(View.VISIBLE);
				holder.operateButton.setVisibility(View.GONE);
				holder.belowTextView.setText("");
			}
			// A new listener is attached on each binding so that it captures this row's itemMap
			// and holder rather than those of a row this view showed before.
			holder.operateButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// "rel" is read from the map at click time, so after a follow has written "2"
					// a second click matches neither follow branch.
					String rel = (String) itemMap.get("rel");
					if("3".equals(rel) || "1".equals(rel)){
						//添加关注
						holder.operateButton.setBackgroundResource(R.drawable.icon_relation_background_default);
						holder.operateButton.setText(R.string.attented);
						holder.operateButton.setTextColor(Color.GRAY);
						String followId = (String) itemMap.get("ouid");
						// Writing "2" into the shared map makes later bindings of this position
						// show the followed state without waiting for the server.
						itemMap.put("rel", "2");
						attentFriend(itemMap);
					}else if("2".equals(isFollow)){//我关注的
						
					}else if("50".equals(isFollow)){//手机通讯录中个人
						String tel = (String)itemMap.get("tel");
						String s = (String)itemMap.get("nick");
						String sendWeiboInfo = null;
						// nextInt(3) yields 0, 1 or 2, each choosing one of three SMS texts for
						// the number in "tel".
						int chooseRandom = new Random().nextInt(3);
						switch (chooseRandom) {
						case 0:
							sendWeiboInfo = context.getString(R.string.sms_info);
							break;
						case 1:
							sendWeiboInfo = context.getString(R.string.sms_info_taobao);
							break;
						case 2:
							sendWeiboInfo = context.getString(R.string.sms_info_fanke);
							break;

						default:
							sendWeiboInfo = context.getString(R.string.sms_info);
							break;
						}
						ToolUtil.smsShow(context, tel, sendWeiboInfo);
					}
				}
			});
		}
	}
	

	/**
	 * Sends the target's "ouid" and "nick" together with the signed-in user's nick, uid and token
	 * from CurrentUser to the friends/create action.
	 */
	private void attentFriend(HashMap<String, Object> iteMap){
		String followId = (String) iteMap.get("ouid");
		String nickName = (String) iteMap.get("nick");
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
	 * The request runs on a fresh thread so the network call stays off the UI thread; the parsed
	 * map is held only locally, and each listed exception is printed.
	 */
	private void operateEvent(final String url, final ArrayList<NameValuePair> params){
		new Thread(new Runnable() {
			@Override
			public void run() {
			HashMap<String, Object> hashMap;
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
			}
		}).start();
	}

}
