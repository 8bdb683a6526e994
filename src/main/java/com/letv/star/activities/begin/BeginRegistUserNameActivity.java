/*
 * Collects mail, password and sex, and adds the nickname and optional portrait passed in by the
 * previous step. When the top-right button is pressed, it submits them through the
 * BaseLoadingActivity request cycle. The reply's single map is saved with saveLoginInfo, using the
 * mail as the remembered username, and then the timeline opens.
 */
package com.letv.star.activities.begin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册第二步（BeginRegistNickNameActivity 之后）：
 * 填邮箱、密码、性别，连同上一步的昵称和头像注册（user/signup），成功后即已登录，进入时间线。
 */
public class BeginRegistUserNameActivity extends BaseLoadingActivity {

	// 上一步选的头像，可能为 null
	private Bitmap mPortraitBitmap;
	// 上一步填的昵称
	private String nick;
	private ImageView imgHead;
	private EditText editEmail;
	private EditText editPassword;
	private RadioGroup radGroup;

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.register);
		setBaseContentView(R.layout.begin_regist_username_layout);
		hideTopRight(false);
		setTopRightDrawable(R.drawable.comit_selector);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editPassword = (EditText) findViewById(R.id.editPassword);
		radGroup = (RadioGroup) findViewById(R.id.radGroup);
	}

	@Override
	protected void initData() {
		// Both values come from the launching intent; pic may be absent, in which case no portrait
		// is shown or sent.
		mPortraitBitmap = getIntent().getParcelableExtra("pic");
		nick = getIntent().getStringExtra("nick");
		if (mPortraitBitmap != null) {
			imgHead.setImageBitmap(mPortraitBitmap);
		}
	}

	@Override
	protected void onclickToRight() {
		super.onclickToRight();
		// 邮箱和密码不能为空
		if (!ToolUtil.hasText(getMail())) {
			ToolUtil.showToast(this, getString(R.string.input_email_empty));
			return;
		}
		// The password is checked and sent untrimmed, while the mail is trimmed by getMail.
		if (!ToolUtil.hasText(editPassword.getText().toString())) {
			ToolUtil.showToast(this, getString(R.string.input_pwd_empty));
			return;
		}
		CommentUtil.hideSoftInput(this);
		asynLoadingData();
	}

	private String getMail() {
		return editEmail.getText().toString().trim();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nick", nick));
		params.add(new BasicNameValuePair("mail", getMail()));
		params.add(new BasicNameValuePair("pwd", editPassword.getText().toString()));
		// 1 男，0 女
		if (radGroup.getCheckedRadioButtonId() == R.id.radWoman) {
			params.add(new BasicNameValuePair("sex", "0"));
		} else {
			params.add(new BasicNameValuePair("sex", "1"));
		}
		// 头像：先存成本地文件，传文件路径
		if (mPortraitBitmap != null) {
			// The portrait is written to a file named begin_head, and the path sent is built from
			// ImageUtil.getIconPath, that name and ".jpg"; every registration reuses the same
			// name.
			ImageUtil.saveBitmap(mPortraitBitmap, "begin_head");
			params.add(new BasicNameValuePair("pic", ImageUtil.getIconPath() + "begin_head" + ".jpg"));
		}
		return params;
	}

	@Override
	public String getUrl() {
		return Url.getUrl("http://mobile.api.example/index.php?r=", Url.login.regist);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadingSucess() {
		super.loadingSucess();
		// Registration also logs the user in, so the same saveLoginInfo path as login runs here,
		// with the mail as the username to prefill next time.
		ToolUtil.showToast(this, getString(R.string.dialog_register_ok));
		HashMap<String, String> single = (HashMap<String, String>) datas.get("single");
		BeginLoginActivity.saveLoginInfo(this, single, getMail());
		startActivity(new Intent(this, FeedsActivity.class));
		finish();
	}

	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
		// 返回登录首页
		Intent intent = new Intent(this, BeginLoginHomeActivity.class);
		startActivity(intent);
		// Closing this screen leaves the home page, not the nickname step, as the one shown.
		finish();
	}
}
