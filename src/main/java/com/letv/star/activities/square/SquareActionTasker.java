/*
 * Runs a square request whose address is chosen by the static SquareDetailActivity.currAction,
 * read when getUrl is called, so the caller must set the action before the task asks for its URL.
 * The six known actions map to detail, vote, rating, like, comment and check addresses, and any
 * other value yields an empty URL. Responses are parsed with AnalyzeJson4SquareImple and handed to
 * the supplied handler as a message with what = 279, which the receiving handler must match.
 */
package com.letv.star.activities.square;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.letv.star.activities.timeline.service.BaseLoadTasker;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4SquareImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 广场action
 * 
 * @ClassName: SquareActionTasker
 */
public class SquareActionTasker extends BaseLoadTasker {
	public SquareActionTasker(Context context, Handler handler,
			ArrayList<NameValuePair> dataParams) {
		super(context, handler, dataParams);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4SquareImple();
	}

	@Override
	public String getUrl() {
		String url = "";
		switch (SquareDetailActivity.currAction) {
		case SquareDetailActivity.IS_GETINFO:
			// 详细信息
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "library/detail");
			break;
		case SquareDetailActivity.IS_VOTE:
			// 顶
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "library/vote");
			break;
		case SquareDetailActivity.IS_RATING:
			// 打分
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "library/rating");
			break;
		case SquareDetailActivity.IS_LIKE:
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "library/like");
			// 我喜欢一个
			break;
		case SquareDetailActivity.IS_COMM:
			// 评论列表
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "library/comment");
			break;
		case SquareDetailActivity.IS_CHECK:
			// 签到
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "library/check");
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	public void onComplete(Object response) {
		// A fresh Message carries the raw response object, so the handler gets it through msg.obj.
		Message msg = new Message();
		msg.what = 279;
		msg.obj = response;
		handler.sendMessage(msg);
	}
}
