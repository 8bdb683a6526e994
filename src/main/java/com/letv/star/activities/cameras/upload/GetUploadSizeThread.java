/*
 * Asks the server on a background thread how much of an interrupted upload it already holds, so
 * the upload can resume from that point. run posts the "token" entry of the shared info map
 * together with the current user's OAuth token. It reports back through the handler: message 277
 * carries the response's "single" map when the parsed "state" is exactly "y". Message 278 covers
 * every other outcome, including a null response and any parse, JSON, network or authorization
 * exception.
 */
package com.letv.star.activities.cameras.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetUploadSizeThread extends Thread{
	
    private Handler handler = null;
    private HashMap<String, Object> info = null;
    private Context ctx;
	public GetUploadSizeThread(Context ctx,HashMap<String, Object> info, Handler handler){
		this.ctx = ctx;
		this.info = info;
		this.handler = handler;
	}

	public void run() {
		try {
			Object object = NetworkUtil.getTokenInfo(ctx,getUrl(),getParams(info), getAnalyzeJsonInterface());
			HashMap<String, Object> response = (HashMap<String, Object>) object;
			if (response != null) {
				String state = (String) response.get("state");
				if (state != null && state.equals("y")) {
					 // The "single" map is forwarded as-is and may be null; UploadTask's handler
					 // ignores a 277 message whose obj is null.
					 HashMap<String,Object> result = (HashMap<String,Object>)response.get("single");
					 Message msg =new Message();
					 msg.what = 277;
					 msg.obj = result;
					 handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(278);
				}
			}else{
				handler.sendEmptyMessage(278);
			}
		} catch (ParseException e) {
			handler.sendEmptyMessage(278);
			e.printStackTrace();
		} catch (JSONException e) {
			handler.sendEmptyMessage(278);
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(278);
			e.printStackTrace();
		} catch (AuthorException e) {
			handler.sendEmptyMessage(278);
			e.printStackTrace();
		}
		super.run();
	}
	/**
	 * 组成请求需要的参数
	 * @param info
	 * @return
	 */
	private ArrayList<NameValuePair> getParams(HashMap<String, Object> info) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// This "token" is the per-upload token, such as the one InitUploadThread stores in the
		// same map, and is separate from the session's oauth_token.
		params.add(new BasicNameValuePair("token",(String) info.get("token")));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return params;
	}
	
	private String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "content/uploadresume");
		return url;
	}
	
	private AnalyzeJsonInterface getAnalyzeJsonInterface() {
		AnalyzeJsonInterface analyzeJsonInterface = new AnalyzeJson4NewImple();
		return analyzeJsonInterface;
	}
}
