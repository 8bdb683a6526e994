/*
 * Reads the device contacts off the UI thread through ToolUtil.getPhoneNumber, which returns a map
 * from number to name. It builds two results: a comma-joined string of the numbers, and one row
 * map per contact. On the UI thread, onPostExecute hands results to the callback in a fixed order:
 * callSend gets the string, callAllValue gets the rows sorted by pinyin, and callNet comes last.
 * The callback has to be set before the task finishes, or nothing is delivered.
 */
package com.letv.star.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GetPhoneNumberTask extends
		AsyncTask<String, Integer, String> {

	private Context context = null;

	private CallbackPhoneNumber<String, Object> callbackPhoneNumber = null;

	/**
	 * Filled in doInBackground and never cleared, so each task instance produces its list only
	 * once.
	 */
	private StringBuffer contactListBuffer = new StringBuffer();

	/**
	 * The map is keyed by number, so each number yields exactly one row and one list entry.
	 */
	private Map<String, String> PhoneAddress = new HashMap<String, String>();
	
	/**
	 * Rows are added in doInBackground and sorted in onPostExecute.
	 */
	private ArrayList<HashMap<String, Object>> datasList = new ArrayList<HashMap<String, Object>>();

	public GetPhoneNumberTask(Context context) {
		this.context = context;
	}

	public void setCallbackPhoneNumber(CallbackPhoneNumber<String, Object> callback) {
		this.callbackPhoneNumber = callback;
	}

	protected void onCallbackPhoneNumber(String lists) {
		if (callbackPhoneNumber != null) {
			callbackPhoneNumber.callSend(lists);
		}
	}
	
	protected void onCallAllValue(ArrayList<HashMap<String, Object>> datas) {
		if (callbackPhoneNumber != null) {
			callbackPhoneNumber.callAllValue(datas);
		}
	}

	protected void onCallbackNet() {
		if (callbackPhoneNumber != null) {
			callbackPhoneNumber.callNet();
		}
	}

	/**
	 * Every row gets the fixed "rel" value "50". "pinyin" is set only when the name is non-null,
	 * and the comparator treats a missing "pinyin" as "".
	 */
	protected void getNewLlit(String nickName, String tel) {
		HashMap<String, Object> listem = new HashMap<String, Object>();
		listem.put("nick", nickName);
		listem.put("tel", tel);
		listem.put("rel", "50");
		if(nickName != null){
			listem.put("pinyin", PinYin.getPinYin(nickName));
		}
		datasList.add(listem);
	}

	@Override
	protected String doInBackground(String... params) {
		String contactList = "";
		int count = 0;
		PhoneAddress = ToolUtil.getPhoneNumber(context);
		int cursorNumber = PhoneAddress.size();

		Iterator<Map.Entry<String, String>> iter = PhoneAddress.entrySet()
				.iterator();
		while (iter.hasNext()) {
			count += 1;
			Map.Entry<String, String> entry = iter.next();
			String tel = entry.getKey();
			String valName = entry.getValue();
			getNewLlit(valName, tel);
			// Comparing the counter with the map size decides where commas go. Numbers a, b and c
			// give "a,b,c" with no trailing comma, and an empty map gives "".
			if (cursorNumber != count) {
				contactListBuffer.append(tel);
				contactListBuffer.append(",");
			} else {
				contactListBuffer.append(tel);
			}
		}
		contactList = contactListBuffer.toString();
		return contactList;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		onCallbackPhoneNumber(result);
	
		// The sort happens after callSend, so the joined string keeps the map's iteration order
		// while callAllValue receives the sorted rows.
		Collections.sort(datasList, new ContentComparator());
		onCallAllValue(datasList);
		
		onCallbackNet();
		
	}

	/**
	 * Orders rows by their pinyin string and reduces the result to -1, 0 or 1. For example, "li"
	 * against "wang" gives -1. Rows with no pinyin compare as "", so they sort ahead of every
	 * non-empty name.
	 */
	class ContentComparator implements Comparator<HashMap<String, Object>> {
		@Override
		public int compare(HashMap<String, Object> lhs,
				HashMap<String, Object> rhs) {
			String left = "";
			String right = "";
			
			if(lhs.get("pinyin") == null){
				left = "";
			}else{
				left = lhs.get("pinyin").toString();
			}
			
			if(rhs.get("pinyin") == null){
				right = "";
			}else{
				right = rhs.get("pinyin").toString();
			}
			
			int BEFORE = -1;
			int EQUAL = 0;
			int AFTER = 1;
			int s = left.compareTo(right);
			if (s < 0) {
				return BEFORE;
			} else if (s == 0) {
				return EQUAL;
			} else {
				return AFTER;
			}
		}
	}
}
