/*
 * Fetches the bound Sina account's info in the background and hands a display name plus the saved
 * share flag to a caller-supplied callback. doInBackground posts the stored third-party token and
 * the current user id to the sns/info endpoint. Any ParseException, JSONException, IOException or
 * AuthorException there becomes a null result. onPostExecute then picks the label. Set the
 * callback before execute(), or the result is dropped.
 */
package com.letv.star.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.session.CurrentUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PostInfoTask extends AsyncTask<Void, Void, Object> {
    private Context ctx;
    /**
     * Stays null until setOnActionCallback is called; onChangerActionCallback then silently skips
     * the call.
     */
    private ActionCallback<String, Boolean> actionCallback = null;
 
    public PostInfoTask(Context ctx) {
	this.ctx=ctx;
    }
    
    public void	setOnActionCallback(ActionCallback<String, Boolean> actionCallback){
	this.actionCallback = actionCallback;
    }
    
    protected void onChangerActionCallback(String msg,Boolean state){
	if(actionCallback != null){
	    actionCallback.call(msg,state);
	}
    }

    @Override
    protected Object doInBackground(Void... params) {
	String uriadd = Url.getUrl("http://mobile.video-app.example/index.php?r=", "sns/info");
	ArrayList<NameValuePair> addmessage = new ArrayList<NameValuePair>();
	addmessage.add(new BasicNameValuePair("origin", "2"));
	// The token comes from the SHARENAME preferences; if none is saved, getValueString yields "-1"
	// and that value is sent.
	addmessage.add(new BasicNameValuePair(PreferencesUtil.THIRD_TOKEN,PreferencesUtil.getValueString(ctx, PreferencesUtil.THIRD_TOKEN)));
	addmessage.add(new BasicNameValuePair("uid", CurrentUser.uid));
	addmessage.add(new BasicNameValuePair("type", "sina"));// 类型
	addmessage.add(new BasicNameValuePair("sina_token", "sina_token"));

	Object object = null;
	try {
	    object = NetworkUtil.getTokenInfo(ctx, uriadd, addmessage, new AnalyzeJson4NewImple());
	} catch (ParseException e) {
	    e.printStackTrace();
	} catch (JSONException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (AuthorException e) {
	    e.printStackTrace();
	}
	return object;
    }

    @Override
    protected void onPostExecute(Object result) {
	if (result != null) {
	    // The parsed result is read as a string map with state, screen_name and message keys.
	    Map<String, String> map = (Map<String, String>) result;
	    // On state "yes" the callback gets the Sina screen name. Any other state gets the
	    // modify_weibo string, and the server message is shown as a long toast.
	    if(map.get("state").equals("yes")){
		onChangerActionCallback(map.get("screen_name"),PreferencesUtil.isSavedState(ctx));
	    }else{
		onChangerActionCallback(ctx.getString(R.string.modify_weibo),PreferencesUtil.isSavedState(ctx));
		Toast.makeText(ctx, map.get("message"), Toast.LENGTH_LONG).show();
	    }
	} else {
	    // A null result (a request or parse failure) shows no toast and only reports the fallback
	    // label.
	    onChangerActionCallback(ctx.getString(R.string.modify_weibo),PreferencesUtil.isSavedState(ctx));
	}
	super.onPostExecute(result);
    }
}
