/*
 * Sends the create-message request for a private message described by an info map and delivers the
 * result to the given listener. For video messages it also builds a thumbnail from the local file
 * and adds the server-side ip, the file name and the thumbnail path to the parameters.
 */
package com.letv.star.activities.privatemessage.content;

import android.content.Context;
import android.graphics.Bitmap;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PrivateMessageUtil {

	/**
	 * Values stored as "pubsuctype" in an upload task's map: running, success or error.
	 */
	public static final String SUCCTYPE_RUNNING = "0";// 还在提交中或者正在上传中
	public static final String SUCCTYPE_SUCCESS = "1";// 提交成功
	public static final String SUCCTYPE_ERROR = "2";// 提交失败

	public static void doComitPrivateMessage(Context context, HashMap<String, Object> info, AsyncPostRunner.RequestListener listener) {
		// letter/create

		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "letter/create");

		String desc = (String) info.get("desc");
		String type = (String) info.get("type");
		String vUrl = (String) info.get("url");
		String name = (String) info.get("fname");
		String ip = (String) info.get("ip");
		String ouid = (String) info.get("recuid");
		String imgUrl = null;
		// type must be non-null; a video whose thumbnail cannot be created is sent with a null
		// pic.
		if (type.equals("video")) {
			Bitmap bp = UploadUtil.createVideoThumbnail(vUrl);
			if (bp != null) {
				// With a fixed name, each call overwrites the same thumbnail file.
				String imgname = "img_thumb";
				ImageUtil.saveBitmap(bp, imgname);
				imgUrl = ImageUtil.getIconPath() + imgname + ".jpg";
			}
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("ouid", ouid));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("desc", desc));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		if (type.equals("video")) {
			params.add(new BasicNameValuePair("ip", ip));
			params.add(new BasicNameValuePair("fname", name));
			params.add(new BasicNameValuePair("pic", imgUrl));
		}
		// The request is asynchronous; the outcome arrives through the listener's onComplete,
		// onError or onException.
		new AsyncPostRunner().request(context, url, params, listener, new AnalyzeJson4CommImpl());

	}

}
