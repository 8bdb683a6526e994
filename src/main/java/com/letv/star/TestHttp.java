/*
 * Android test case whose one test reads the unread total from PMContactsDao and logs it. It also
 * implements RequestListener with an empty parameter list, a new AnalyzeJson4NewImple parser, a
 * null URL and callbacks that do nothing.
 */
package com.letv.star;

import android.test.AndroidTestCase;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.bean.AuthorException;
import com.letv.star.db.PMContactsDao;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class TestHttp extends AndroidTestCase implements AsyncPostRunner.RequestListener{
	String tag = "TestHttp";
	String uid = "";
	String token = "";
	String nike = "";

	/**
	 * Asserts nothing; it passes as long as the DAO call does not throw.
	 */
	public void testSendChar() throws AuthorException {
		PMContactsDao pMessageDao = new PMContactsDao(getContext());
		int unreadTotal = pMessageDao.getUnreadTotal();
		LogUtil.log("love","unreadTotal:"+unreadTotal);
	}


	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		return param;
	}

	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		AnalyzeJsonInterface impl = new AnalyzeJson4NewImple();
		return impl;
	}

	public String getUrl() {
		return null;
	}

	@Override
	public void onComplete(Object abstractBean) {
		
	}

	@Override
	public void onError(String errorMessage) {
		
	}

	@Override
	public void onException(Exception e) {
		
	}

}
