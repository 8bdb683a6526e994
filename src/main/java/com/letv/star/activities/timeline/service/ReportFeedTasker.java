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
 * 举报别人的一条内容（content/report，参数 reportType
 * 为下面的 TYPE_0..TYPE_3）。成功时发 279，obj 为这条 feed。
 */
public class ReportFeedTasker extends BaseLoadTasker {
	/**
	 * 骚扰信息
	 */
	public static final String TYPE_0 = "0";
	/**
	 * 色情信息
	 */
	public static final String TYPE_1 = "1";
	/**
	 * 个人资料不当
	 */
	public static final String TYPE_2 = "2";
	/**
	 * 盗用他人资料
	 */
	public static final String TYPE_3 = "3";

	private HashMap<String, Object> feed;

	public ReportFeedTasker(HashMap<String, Object> feed, Context context,
			Handler handler, ArrayList<NameValuePair> dataParams) {
		super(context, handler, dataParams);
		this.feed = feed;
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.content.report);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public void onComplete(Object response) {
		Message msg = new Message();
		msg.what = 279;
		msg.obj = feed;
		handler.sendMessage(msg);
	}
}
