/*
 * Runs one network request on its own thread and hands the parsed result to two kinds of callers.
 * The url, parameters and JSON parser must be set before start(), after which loadingData calls
 * NetworkUtil.getTokenInfo and stores the returned map in InnerClass. A Handler, if set, receives
 * 801 when the map's state is "yes" and 802 otherwise, while getDatas blocks another thread until
 * the result is stored.
 */
package com.letv.star.activities.base;

import android.content.Context;
import android.os.Handler;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.json.JSONException;

public class BaseNetworkDataloadThread extends Thread {
	
	private String url;
	private ArrayList<NameValuePair> params;
	private Handler handler ;
	private byte[] lock = new byte[0];
	private AnalyzeJsonInterface analyzeJsonInterface;	
	private InnerClass innerClass = new InnerClass();
	private Context context;
	
	@SuppressWarnings("unused")
	private BaseNetworkDataloadThread(){
		super();		
	}
	
	public BaseNetworkDataloadThread(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			loadingData();
		} catch (AuthorException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing when url, params or the parser is null; in that case no message is sent and no
	 * result is stored, so getDatas keeps waiting.
	 */
	protected void loadingData() throws AuthorException {		
		String url = getUrl();
		ArrayList<NameValuePair> params = getDataParams();
		AnalyzeJsonInterface analyzeJsonInterface = getAnalyzeJsonImpl();
		if (url != null && params != null && analyzeJsonInterface != null) {
			HashMap<String, Object> datas = null;
			// Starts as the failure code and becomes 801 only after a call that returns a state
			// entry equal to "yes".
			int msgId = 802;
			try {
				//返回后的数据
				datas = (HashMap<String, Object>) NetworkUtil.getTokenInfo(context,url, params, analyzeJsonInterface);
				if ("yes".equals( datas.get("state"))) {
					msgId = 801;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AuthorException e) {
				e.printStackTrace();
			} finally {
				// Stored in finally so waiting callers are woken even when the request throws;
				// they then receive null.
				innerClass.setDatas(datas);
			}
			if (handler != null) {
				handler.sendEmptyMessage(msgId);
			}			
		}
	}
	
	public void setDataParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}
	public void setAnalyzeJsonImpl(AnalyzeJsonInterface analyzeJsonInterface) {
		this.analyzeJsonInterface = analyzeJsonInterface;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public ArrayList<NameValuePair> getDataParams() {
		return params;
	}
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return analyzeJsonInterface;
	}
	public String getUrl() {
		return url;
	}
	
	public HashMap<String, Object> getDatas() throws InterruptedException {
		return innerClass.getDatas();
	}
	
	/**
	 * Hands the result from the loader thread to readers: setDatas marks it ready under the
	 * object's lock and wakes a waiter.
	 */
	protected class InnerClass {
		HashMap<String, Object> datas;
		private boolean isGetNetDataSucess = false;
		public void setDatas(HashMap<String, Object> datas) {
			synchronized (this) {
				this.datas = datas;
				isGetNetDataSucess = true;
				notify();				
			}
		}		
		public HashMap<String, Object> getDatas() throws InterruptedException {
			// the flag is checked under the same lock as notify() so a wakeup cannot be missed
			synchronized (this) {
				while (!isGetNetDataSucess) {
					wait();
				}
				return datas;
			}
		}		
	}
}
