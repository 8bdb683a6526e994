/*
 * Entry screen with three choices. Login and registration replace this screen, while browsing
 * opens LookActivity on top of it, so Back from there returns here.
 */
package com.letv.star.activities.begin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.letv.star.R;
import com.letv.star.activities.BaseActivity;
import com.letv.star.activities.timeline.LookActivity;

/**
 * 登录首页，未登录时的入口（LetvStarActivity、
 * 随便看看里的“请您先登录”）。登录、注册、随便看看三个入口；去登录和注册时关闭本页，
 * 那两个页面返回时再打开本页。
 */
public class BeginLoginHomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.begin_mainpage);
		findViewById(R.id.login_layout).setOnClickListener(this);
		findViewById(R.id.txtRegist).setOnClickListener(this);
		findViewById(R.id.linearPilontLogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_layout:
			// 登录
			startActivity(new Intent(this, BeginLoginActivity.class));
			// Finishing here pairs with onclickTopLeft in the login and registration screens,
			// which reopen this page.
			finish();
			break;
		case R.id.txtRegist:
			// 注册：先设置昵称
			startActivity(new Intent(this, BeginRegistNickNameActivity.class));
			finish();
			break;
		case R.id.linearPilontLogin:
			// 随便看看
			startActivity(new Intent(this, LookActivity.class));
			break;
		default:
			break;
		}
	}
}
