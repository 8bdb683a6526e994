/*
 * Compose screen for a short text post with a 140-character limit. initView builds the editor, the
 * counter and the @-friend button, and schedules the soft keyboard. initData prefills the text
 * from the "msg" entry of the "message" extra. The three TextWatcher methods share temp and isEdit
 * to cut over-long input and update the remaining-count label. The top-right button calls
 * asynLoadingData, for which this class supplies getUrl, getDataParams and getAnalyzeJsonImpl.
 * loadingSucess shows a toast and closes the screen.
 */
package com.letv.star.activities.commons;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.socialcircle.findfriends.WeiboFriendsListActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageEditActivity extends BaseLoadingActivity implements	TextWatcher {

	EditText mContentEditText;// 文字编辑
	TextView mCountPromptTextView;// 文字计数
	RelativeLayout mCountPromptLinearLayout;//重置文字

	/**
	 * Text before each edit, set in beforeTextChanged and checked for length in afterTextChanged.
	 */
	private CharSequence temp;// 监听前的文本
	/**
	 * False only while a truncating setText is in progress, so that onTextChanged moves the cursor
	 * to the end.
	 */
	private boolean isEdit = true;// 是否编辑
	private final int LIMIT = 140;// 限制输入的字数

	private String content;
	ImageView edit;// 添加@好友

	@Override
	public void initView() {
		super.initView();
		setBaseContentView(R.layout.message_edit_layout);
		// mContentEditText is assigned further down, but MyTask runs 500 ms later, so the editor
		// exists when the keyboard is requested for it.
		handler.postDelayed(new MyTask(), 500);
		// The hint is the input prompt followed by the book_review_count string with LIMIT
		// formatted into it.
		String hint = String.format(getString(R.string.book_review_count),
				LIMIT);
		mContentEditText = (EditText) findViewById(R.id.edit_comment_edittext);
		mCountPromptLinearLayout = (RelativeLayout) findViewById(R.id.count_prompt_linearlayout);
		mCountPromptTextView = (TextView) findViewById(R.id.count_prompt_textview);// 提示字数
		mContentEditText.setHint(getText(R.string.input_review_hint).toString()
				+ hint);

		mContentEditText.addTextChangedListener(this);
		mContentEditText.setFocusable(true);
		edit = (ImageView) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		setTopRightDrawable(R.drawable.upload_curfirm_selector);
		hideTopRight(false);
		setTopTitle(R.string.send_weibo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		super.initData();
		HashMap<String, String> iteMap = (HashMap<String, String>) getIntent()
				.getSerializableExtra("message");
		if (iteMap != null) {
			content = iteMap.get("msg");
			if (content != null) {
				mContentEditText.setText(content);
			}
		}
	}

	class MyTask implements Runnable {
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mContentEditText, 0);
		}
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// Read when the request is built, so it holds the editor's text at the moment the
		// top-right button is tapped.
		String msg = mContentEditText.getText().toString();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("msg", msg));
		params.add(new BasicNameValuePair("type", "sina"));
		params.add(new BasicNameValuePair("sina_token", "sina_token"));
		return params;
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "sns/msg");
		return url;
	}

	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:// @
			Intent intent = new Intent("com.letv.socialcircle.weibo");
			intent.setClass(MessageEditActivity.this,
					WeiboFriendsListActivity.class);
			// Request code 0 is not checked; onActivityResult matches only on resultCode 258.
			startActivityForResult(intent, 0);
			break;
		case R.id.count_prompt_linearlayout:// 清空发送内容
			// An empty field leaves all LIMIT characters free, so the counter is reset to 140.
			mCountPromptTextView.setText(String.valueOf(LIMIT));
			mContentEditText.setText("");
			break;
		default:
			break;
		}
		// super.onClick runs for every view, after the local cases.
		super.onClick(v);
	}

	@Override
	protected void onclickToRight() {
		asynLoadingData();
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (!isEdit) {
			Editable etext = mContentEditText.getText();
			int pos = etext.length();
			Selection.setSelection(etext, pos);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Remaining count is LIMIT minus the editor length; for example, 130 characters leaves 10
		// shown.
		int number = mContentEditText.getText().length();
		int vacantCount = LIMIT - number;

		// If the text has more than 140 chars, the field is replaced with its
		// first 140. isEdit false then makes onTextChanged move the cursor to the end.
		if (temp.length() > LIMIT) {
			isEdit = false;
			String tempContentString;
			try {
				tempContentString = temp.subSequence(0, LIMIT).toString();
				// setText re-enters this watcher, which updates the counter. On an exception it
				// returns without updating the counter.
				mContentEditText.setText(tempContentString);
				isEdit = true;
				return;
			} catch (Exception e) {
				e.getStackTrace();
				return;
			}
		}
		// Clamped so the label never shows a negative number.
		if (vacantCount <= 0) {
			vacantCount = 0;
		}
		mCountPromptTextView.setText(new StringBuilder(
				String.valueOf(vacantCount)).toString());

	}
	
	@Override
	public void loadingSucess() {
		super.loadingSucess();
		// On a successful send, a toast is shown and the screen closes.
		Toast.makeText(this, R.string.send_weibo_sucess, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Result 258 comes back with a "nick" extra, and " @nick" is appended to the current text.
		// That setText passes through afterTextChanged, which updates the counter.
		case 258:// @好友
			String nick = data.getStringExtra("nick");
			String content = mContentEditText.getText().toString();
			mContentEditText.setText(content + " @" + nick);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
