package com.letv.star.activities.timeline.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * 删除自己的一条内容（content/destroy）。
 * 成功时发 150，obj 为被删除的 feed。
 */
public class DeleteFeedTasker extends BaseLoadTasker {

	private HashMap<String, Object> feed;

	public DeleteFeedTasker(HashMap<String, Object> feed, Context context,
			Handler handler, ArrayList<NameValuePair> dataParams) {
		super(context, handler, dataParams);
		this.feed = feed;
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.content.destroy);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public void onComplete(Object response) {
		Message msg = new Message();
		msg.what = 150;
		msg.obj = feed;
		handler.sendMessage(msg);
	}
}
