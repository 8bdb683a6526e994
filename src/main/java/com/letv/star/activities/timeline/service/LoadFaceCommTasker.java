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
 * 取表情评论（comment/list，type=face）。
 * 成功时发 144，obj 为解析结果（single.ccomm 表情总数，list 表情列表）。
 */
public class LoadFaceCommTasker extends BaseLoadTasker {

	public LoadFaceCommTasker(Context context, Handler handler,
			ArrayList<NameValuePair> dataParams) {
		super(context, handler, dataParams);
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.comment.commlist);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4CommImpl();
	}

	@Override
	public void onComplete(Object response) {
		Message msg = new Message();
		msg.what = 144;
		msg.obj = response;
		handler.sendMessage(msg);
	}
}
