package com.letv.star.activities.timeline.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 取一条内容的详情（content/detail）。
 * 成功时发 146，obj 为解析结果，single 为这条 feed（img、album、link 为 map，with 为列表）。
 */
public class LoadDetailTasker extends BaseLoadTasker {

	public LoadDetailTasker(Context context, Handler handler,
			ArrayList<NameValuePair> dataParams) {
		super(context, handler, dataParams);
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.content.detail);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4CommImpl();
	}

	@Override
	public void onComplete(Object response) {
		Message msg = new Message();
		msg.what = 146;
		msg.obj = response;
		handler.sendMessage(msg);
	}
}
