/*
 * Edits the current user's nickname by reusing the phone-confirm layout, hiding its phone field,
 * underline and confirm button and using the code field as the nickname input. The starting
 * nickname comes from the "nick" intent extra. Pressing the top-right button runs judgeNickName,
 * which starts the load only for a valid, changed name. On success the trimmed name goes to the
 * login preferences, CurrentUser.nickName and the stored author map. The name is then returned to
 * the caller under "nick" with RESULT_OK and the activity finishes.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ToolUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditUserNameActivity extends BaseLoadingActivity {

	private EditText phoneEditText;// 手机号EditText控件
	private EditText userNameEditText;// 昵称EditText控件
	private TextView phoneEditTextUnderLineTextView;// 手机下划线
	private Button confirmButton = null;// 下一步按键
	/**
	 * Starting nickname from the intent, or null when absent; judgeNickName compares against it to
	 * reject an unchanged name.
	 */
	private String nickName = null;

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.phone_confirm_layout);
		init();// 初始化控件
		hideTopRight(false);
		setTopTitle(R.string.modify_nickname);
		
	}
	
	
	@Override
	protected void initData() {
		super.initData();
		nickName = getIntent().getStringExtra("nick");
		// A missing or empty extra leaves the field showing its nickname hint.
		if(nickName != null && nickName.length() > 0){
			userNameEditText.setText(nickName);
		}
	}


	/**
	 * 方法描述： 初始化控件
	 */
	private void init() {
		phoneEditText = (EditText) findViewById(R.id.phone_edittext);
		// The layout's confirm-code field is reused as the nickname input.
		userNameEditText = (EditText) findViewById(R.id.confirm_code_edittext);
		userNameEditText.setHint(R.string.nickname);
		confirmButton = (Button) findViewById(R.id.confirm_button);

		phoneEditTextUnderLineTextView = (TextView) findViewById(R.id.phone_edittext_underline);
		

		confirmButton.setOnClickListener(this);
		phoneEditText.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		phoneEditTextUnderLineTextView.setVisibility(View.GONE);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {

		ArrayList<NameValuePair> submitNumber = new ArrayList<NameValuePair>();
		// The nick sent is the untrimmed text, while the values saved in loadingDataSucess are
		// trimmed.
		String name = userNameEditText.getText().toString();
		submitNumber.add(new BasicNameValuePair("nick", name));
		submitNumber.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		submitNumber.add(new BasicNameValuePair("uid", CurrentUser.uid));
		return submitNumber;
	}

	
	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", "user/set");
	}

   @Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
	}

	@Override
	protected void onclickToRight() {
		super.onclickToRight();
		// The top-right button acts as the save action and goes through validation before any
		// request.
		judgeNickName(userNameEditText.getText().toString());
	}

	@Override
	public void onClick(View v) {
		v.getId();
		super.onClick(v);
	}
   /**
    * 保存登录状态
    */
	protected void saveSucceedTstate() {
		HashMap<String, String> telIteMap = new HashMap<String, String>();
		telIteMap.put("LOGIN_TSTATE", "1");
		PreferenceUtil.setLoginInputInfo(this, telIteMap);
	}

	@Override
	public void loadingDataSucess(HashMap<String, Object> result) {
		super.loadingDataSucess(result);
		ToolUtil.showToast(this, getString(R.string.input_nickname_cg));
		HashMap<String, String> IteMap = new HashMap<String, String>();
		IteMap.put("LOGIN_NICKNAME", userNameEditText.getText().toString().trim());
		PreferenceUtil.setLoginInputInfo(this, IteMap);
		//修改用户昵称
		CurrentUser.nickName = userNameEditText.getText().toString().trim();
		// The stored author map is read, its "nick" entry replaced and written back, so the saved
		// login data carries the new name.
		HashMap<String, Object> tokenMap = (HashMap<String, Object>) PreferenceUtil.getLoginSucessLetvAuthorMapInfo(this);
		tokenMap.put("nick", CurrentUser.nickName);
		PreferenceUtil.setLoginSucessLetvAuthorInfo(this, tokenMap);
		
		// The caller receives the untrimmed text under "nick" together with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("nick", userNameEditText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();

	}


	// 验证昵称，验证规则：长度在4-32个字符
	protected void judgeNickName(String strName) {

		// Sends only when the text has content (ToolUtil.hasText), the word count is between 4 and
		// 32, and the text differs from the starting nickname. Every other case shows a toast
		// instead.
		if (ToolUtil.hasText(strName) && ToolUtil.getWordCount(strName) >= 4) {
			// Example: a name with a word count of 40 lands here, while a count of 10 that equals
			// the starting name shows input_same instead.
			if (ToolUtil.getWordCount(strName) > 32) {
				// 昵称超过32个字符
				ToolUtil.showToast(this, getString(R.string.input_nickname_length));
			}else if(strName.equals(nickName) ){
				ToolUtil.showToast(this, getString(R.string.input_same));
			}else {
				asynLoadingData();
				isFirstLoadingData = true;
			}
		}else {
			// 如果不符合4-32个字符
			ToolUtil.showToast(this, getString(R.string.input_nickname_error));
		}
	}
}
