/*
 * Asks the server, in the background, for the Sina account bound to the current user. The request
 * posts the current token, the uid and a type. NetworkUtil parses the reply into a map using
 * AnalyzeJson4NewImple. On the UI thread, a "y" state stores the account name as the saved Weibo
 * nick and sets "pstate" to true. Any other state sets "pstate" to false and reports failure
 * through the callback with the modify_weibo text.
 */
package com.letv.star.util;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.session.CurrentUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetThirdInfoTask extends AsyncTask<Void, Void, Object>{
	
	private Context ctx;
	
	private ActionCallback<String, Boolean> actionCallback = null;
	
	public GetThirdInfoTask(Context context){
		ctx = context;
	}
	
	public void setOnActionCallback(ActionCallback<String, Boolean> actionCallback) {
		this.actionCallback = actionCallback;
	}

	protected void onChangerActionCallback(String nick, Boolean state) {
		if (actionCallback != null) {
			actionCallback.call(nick, state);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Void... params) {
		Object tip = null;

		String registUrl = Url.getUrl("http://mobile.example/index.php?r=", "sns/info");

		ArrayList<NameValuePair> addmessage = new ArrayList<NameValuePair>();
		addmessage.add(new BasicNameValuePair("oauth_token",
				CurrentUser.token));
		addmessage.add(new BasicNameValuePair("uid", CurrentUser.uid));
		addmessage.add(new BasicNameValuePair("type", "sina"));
		addmessage.add(new BasicNameValuePair("sina_token", "sina_token"));

		try {
			tip = NetworkUtil.getTokenInfo(ctx, registUrl, addmessage,
					new AnalyzeJson4NewImple());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthorException e) {
			e.printStackTrace();
		}
		return tip;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if(result != null){
			@SuppressWarnings("unchecked")
			Map<String, Object> hashMap= (HashMap<String, Object>) result;
			@SuppressWarnings("unchecked")
			Map<String, Object> object = (HashMap<String, Object>) hashMap.get("single");
			
			if (((String) hashMap.get("state")).equals("y")) {
				String sinaNick = String.valueOf(object.get("name"));
				String oldWeiboNick = PreferencesUtil.getWeiboNick(ctx);
				PreferencesUtil.saveState(ctx, "pstate", true);
				// The callback fires with (nick, true) only when no nick was saved before or the
				// saved one differs. An unchanged nick still sets "pstate" to true, but no
				// callback fires.
				if(ToolUtil.hasText(oldWeiboNick)){
					if (!sinaNick.equals(oldWeiboNick)) {
						PreferencesUtil.saveWeiboNick(ctx, "weibo_nick", sinaNick);
						onChangerActionCallback(sinaNick, true);
					}
				} else {
					PreferencesUtil.saveWeiboNick(ctx, "weibo_nick", sinaNick);
					onChangerActionCallback(sinaNick, true);
				}
			} else {
				PreferencesUtil.saveState(ctx, "pstate", false);
				onChangerActionCallback(ctx.getString(R.string.modify_weibo), false);
			}
		}
		
		// Called after the preferences are written and the callbacks have run.
		super.onPostExecute(result);
	}
}
