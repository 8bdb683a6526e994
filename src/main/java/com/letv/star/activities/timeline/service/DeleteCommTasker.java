package com.letv.star.activities.timeline.service;

import android.content.Context;
import android.os.Handler;

import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 删除一条文字评论（comment/destroy），成功时发 149。
 */
public class DeleteCommTasker extends BaseLoadTasker {

	public DeleteCommTasker(Context context, Handler handler,
			ArrayList<NameValuePair> dataParams) {
		super(context, handler, dataParams);
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.comment.destroy);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public void onComplete(Object response) {
		handler.sendEmptyMessage(149);
	}
}
