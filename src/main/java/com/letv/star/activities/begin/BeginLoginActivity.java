/*
 * Sends either a login or a password-reset request through the BaseLoadingActivity loading cycle.
 * isForgetPwd is set just before asynLoadingData. It chooses which URL and parameters getUrl and
 * getDataParams build, and how loadingSucess and loadingException react. On login success,
 * saveLoginInfo stores the reply's single map. The user then goes either to profile completion or
 * to FeedsActivity. saveLoginInfo is static and is also used by registration.
 */
package com.letv.star.activities.begin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.KeysUtil;
import com.letv.star.util.ToolUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户名（昵称或邮箱）和密码登录（user/login），
 * 成功后保存登录信息并进入时间线；“忘记密码”弹框按邮箱找回密码（user/passwd）。
 * 登录方式可切换为新浪微博帐号（login_type 1），第一次登录的微博帐号先完善资料（BeginRegistNickNameActivity）。
 * 也是 token 失效时各页面打开的登录页。
 */
public class BeginLoginActivity extends BaseLoadingActivity implements View.OnClickListener {

	// 用户名
	private EditText editEmail;
	// 密码
	private EditText editPassword;
	// 登录方式切换
	private Button loginTypeBtn;
	// 登录类型：0 大咖帐号，1 新浪微博帐号
	private String loginType = "0";
	// 忘记密码的弹出框
	private Dialog forgetPwdDialog;
	// 找回密码的邮箱
	private String forgetMail;
	// 当前请求是找回密码，否则是登录
	private boolean isForgetPwd = false;

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.login);
		setBaseContentView(R.layout.begin_login_new_layout);
		hideTopRight(true);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editPassword = (EditText) findViewById(R.id.editPassword);
		loginTypeBtn = (Button) findViewById(R.id.login_type_btn);
		loginTypeBtn.setOnClickListener(this);
		findViewById(R.id.login_layout).setOnClickListener(this);
		findViewById(R.id.forget_textview).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 上次登录的用户名
		HashMap<String, String> inputInfo = (HashMap<String, String>) PreferenceUtil.getLoginInputInfo(this);
		// Prefills the username that saveLoginInfo stored under LOGIN_USERNAME.
		editEmail.setText(inputInfo.get("LOGIN_USERNAME"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_layout:
			doLogin();
			break;
		case R.id.forget_textview:
			showForgetPwdDialog();
			break;
		case R.id.login_type_btn:
			// 切换登录方式，按钮显示另一种
			if ("0".equals(loginType)) {
				loginType = "1";
				loginTypeBtn.setText(R.string.btn_login_daka);
			} else {
				loginType = "0";
				loginTypeBtn.setText(R.string.btn_sina_login);
			}
			break;
		default:
			break;
		}
		// Every click is passed on to the base class after it is handled here.
		super.onClick(v);
	}

	private void doLogin() {
		// 用户名和密码都不能为空
		if (!ToolUtil.hasText(getUserName())) {
			ToolUtil.showToast(this, getString(R.string.input_email_empty));
			return;
		}
		if (!ToolUtil.hasText(getPassword())) {
			ToolUtil.showToast(this, getString(R.string.input_pwd_empty));
			return;
		}
		CommentUtil.hideSoftInput(this);
		// The reset dialog sets isForgetPwd to true, so it must be cleared here or a login after a
		// reset would send the reset request again.
		isForgetPwd = false;
		isFirstLoadingData = true;
		asynLoadingData();
	}

	private String getUserName() {
		return editEmail.getText().toString().trim();
	}

	private String getPassword() {
		// Not trimmed, so leading or trailing spaces are sent as part of the password.
		return editPassword.getText().toString();
	}

	/**
	 * 忘记密码：输入邮箱，重设密码
	 */
	private void showForgetPwdDialog() {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.forget_pwd_layout, null);
		final EditText emailEditText = (EditText) view.findViewById(R.id.email_editText);
		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// forgetPwdDialog is assigned below before show, so it is set by the time either
				// button can be clicked.
				forgetPwdDialog.dismiss();
			}
		});
		view.findViewById(R.id.reset_pwd_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mail = emailEditText.getText().toString().trim();
				if (!ToolUtil.hasText(mail)) {
					ToolUtil.showToast(BeginLoginActivity.this, getString(R.string.input_email_empty));
					return;
				}
				forgetPwdDialog.dismiss();
				// The mail is kept in a field because getDataParams reads it later, after the
				// dialog is dismissed.
				forgetMail = mail;
				isForgetPwd = true;
				isFirstLoadingData = true;
				asynLoadingData();
			}
		});
		forgetPwdDialog = new AlertDialog.Builder(this).setTitle(R.string.input_forget_pwd)
				.setView(view).create();
		forgetPwdDialog.show();
	}

	@Override
	public String getUrl() {
		if (isForgetPwd) {
			// Both requests use the same base address and differ only in the route.
			return Url.getUrl("http://mobile.api.example/index.php?r=", Url.login.getPassword);
		}
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.login.login);
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (isForgetPwd) {
			params.add(new BasicNameValuePair("mail", forgetMail));
		} else {
			params.add(new BasicNameValuePair("name", getUserName()));
			params.add(new BasicNameValuePair("pwd", getPassword()));
			// login_type is "0" or "1", as toggled by loginTypeBtn.
			params.add(new BasicNameValuePair(KeysUtil.LOGIN_TYPE, loginType));
		}
		return params;
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadingSucess() {
		super.loadingSucess();
		// A reset success only shows a toast and keeps this screen open.
		if (isForgetPwd) {
			ToolUtil.showToast(this, getString(R.string.dialog_reset_pwd_success));
			return;
		}
		HashMap<String, String> single = (HashMap<String, String>) datas.get("single");
		saveLoginInfo(this, single, getUserName());
		// A Sina login whose nick is empty or missing opens profile completion with the reply's
		// mail and tuid; every other login goes straight to the timeline.
		if ("1".equals(loginType) && TextUtils.isEmpty(single.get("nick"))) {
			// 微博帐号第一次登录，还没有昵称：先完善资料（user/perfect）
			Intent intent = new Intent(this, BeginRegistNickNameActivity.class);
			intent.putExtra(KeysUtil.ISLETVUSER, true);
			intent.putExtra("mail", single.get("mail"));
			intent.putExtra(KeysUtil.TUID, single.get(KeysUtil.TUID));
			startActivity(intent);
		} else {
			startActivity(new Intent(this, FeedsActivity.class));
		}
		finish();
	}

	@Override
	public void loadingException(String err) {
		// 登录失败（用户名或密码错误等）时提示登录错误
		if (!isForgetPwd && err != null && !"refresh".equals(err)) {
			if (!isFinishing()) {
				DialogUtil.getSingleInstance().createDialog(this, R.string.dialog_login_error).show();
			}
			return;
		}
		super.loadingException(err);
	}

	/**
	 * 保存登录结果（登录、注册共用）：single 存为登录信息，再设置当前用户
	 * 
	 * @param single 服务器返回的 single：uid、token、refresh、nick、pic、sex、tel、tstate、sina、login_type
	 * @param userName 登录时输入的用户名（注册时为邮箱），下次登录时填入
	 */
	public static void saveLoginInfo(Context context, HashMap<String, String> single, String userName) {
		// Stores the whole reply map as the auth info, then clears the saved input info before
		// writing the new set of username, nick, picture, phone, tstate and login type.
		PreferenceUtil.setLoginSucessLetvAuthorInfo(context, single);
		PreferenceUtil.clearLoginInputInfo(context);
		HashMap<String, String> loginIteMap = new HashMap<String, String>();
		loginIteMap.put("LOGIN_USERNAME", userName);
		loginIteMap.put("LOGIN_NICKNAME", single.get("nick"));
		loginIteMap.put("LOGIN_PIC", single.get("pic"));
		loginIteMap.put("LOGIN_TELCODE", single.get("tel"));
		loginIteMap.put("LOGIN_TSTATE", single.get("tstate"));
		loginIteMap.put("login_type", single.get("login_type"));
		PreferenceUtil.setLoginInputInfo(context, loginIteMap);
		// The in-memory CurrentUser is filled last, from the same map that was just stored.
		CurrentUser.initUserToken(single);
		CurrentUser.nickName = single.get("nick");
		CurrentUser.picUrl = single.get("pic");
		CurrentUser.sex = single.get("sex");
		CurrentUser.tstate = single.get("tstate");
		CurrentUser.sina = single.get("sina");
	}

	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
		// 返回登录首页
		Intent intent = new Intent(this, BeginLoginHomeActivity.class);
		startActivity(intent);
		// Finishing after starting the home page removes this screen from the back stack.
		finish();
	}
}
