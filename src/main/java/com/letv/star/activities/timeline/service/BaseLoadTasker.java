package com.letv.star.activities.timeline.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.ErrorCodeMessage;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 一次网络请求的任务。run() 用 AsyncPostRunner 发出请求，
 * 结果由子类的 onComplete 通过 handler 交回；出错时发 151，obj 为错误文字（同 CommentsActivity）。
 */
public abstract class BaseLoadTasker implements AsyncPostRunner.RequestListener {
	/**
	 * 请求出错的消息
	 */
	public static final int LOADING_ERROR = 151;

	protected Context context;
	protected Handler handler;
	protected ArrayList<NameValuePair> dataParams;

	public BaseLoadTasker(Context context, Handler handler,
			ArrayList<NameValuePair> dataParams) {
		this.context = context;
		this.handler = handler;
		this.dataParams = dataParams;
	}

	/**
	 * 数据URL链接
	 */
	public abstract String getUrl();

	/**
	 * 解析返回数据的类
	 */
	public abstract AnalyzeJsonInterface getAnalyzeJsonImpl();

	/**
	 * 发出请求，回调在请求线程上
	 */
	public void run() {
		new AsyncPostRunner().request(context, getUrl(), dataParams, this,
				getAnalyzeJsonImpl());
	}

	@Override
	public void onComplete(Object response) {
	}

	@Override
	public void onError(String code) {
		String errorMessage = null;
		if (!TextUtils.isEmpty(code)) {
			errorMessage = ErrorCodeMessage.getSingleton().getMessage(code);
		}
		if (TextUtils.isEmpty(errorMessage)) {
			errorMessage = context.getResources().getString(R.string.dialog_data_error);
		}
		Message msg = new Message();
		msg.what = LOADING_ERROR;
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}

	@Override
	public void onException(Exception e) {
		handler.sendEmptyMessage(LOADING_ERROR);
	}
}
