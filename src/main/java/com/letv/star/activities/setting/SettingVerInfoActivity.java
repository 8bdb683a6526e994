/*
 * Shows the installed client version and, when UpdateVersionSerivce holds a pending version with a
 * non-empty name, restyles the version button as a white-text update button that opens the update
 * dialog. The url, params and parser overrides all return null. onClick handles two ids before
 * passing every click on to the base class. Tapping the content view toggles the navigation flow
 * between screens 0 and 1 and hides the soft keyboard.
 */
package com.letv.star.activities.setting;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.statistics.SysUtil;
import com.letv.star.updateversion.UpdateVersionSerivce;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SettingVerInfoActivity extends BaseLoadingActivity {

	private TextView verNameTextView ;
	private Button versionInfoBtn ;//版本更新按钮
	
	private TextView textView1 ;
	private TextView textView3 ;
	private TextView textView5 ;
	
	/**
	 * Created with the activity and passed to UpdateVersionSerivce when the update dialog is
	 * shown.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.settile);
		
		//设置内容层
		setBaseContentView(R.layout.setting_verinfo);
		setTopLeftDrawable(R.drawable.navigation_selector);
		hideTopViewLayout();
		navigationLinearLayout.setVisibility(View.VISIBLE);
		
		versionInfoBtn = (Button)findViewById(R.id.version_btn);
		versionInfoBtn.getPaint().setFakeBoldText(true);
		
		textView1 = (TextView)findViewById(R.id.textView1);
		textView3 = (TextView)findViewById(R.id.textView3);
		textView5 = (TextView)findViewById(R.id.textView5);
		
		verNameTextView = (TextView)findViewById(R.id.ver_name_textView);
		// The label is the version string resource, a space, then the value from
		// SysUtil.getClientVersion.
		verNameTextView.setText(getResources().getString(R.string.version) + " " + SysUtil.getClientVersion(this));
		
		// Without a named pending version the button keeps its layout appearance and gets no click
		// listener here.
		if(UpdateVersionSerivce.updateVersion != null && !TextUtils.isEmpty(UpdateVersionSerivce.updateVersion.getVersionName())){
			versionInfoBtn.setOnClickListener(this);
			versionInfoBtn.setBackgroundResource(R.drawable.bg_btn_version_info_default);
			versionInfoBtn.setTextColor(Color.WHITE);
			String updateInfo = String.format(getResources().getString(R.string.version_update), UpdateVersionSerivce.updateVersion.getVersionName());
			versionInfoBtn.setText(updateInfo);
			 versionInfoBtn.setOnClickListener(this);
		}
		
		isShowUnLineMsgCount = true;
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return  super.onTouchEvent(event);
    }
	
	@Override
	public ArrayList<NameValuePair> getDataParams() {
		return null;
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content:
			// Toggles only while the navigation layout is showing; any current screen other than 1
			// snaps to 1.
			if (navigationLinearLayout != null && navigationLinearLayout.isShown() && viewFlow != null) {
				if (viewFlow.getCurrentScreen() == 1) {
					viewFlow.snapToScreen(0);
				} else {
					viewFlow.snapToScreen(1);
				}
			}
			CommentUtil.hideSoftInput(SettingVerInfoActivity.this);
			break;
		case R.id.version_btn:
			// The static version is read again at click time rather than relying on the check made
			// in initView.
			if (UpdateVersionSerivce.updateVersion != null) {
				UpdateVersionSerivce updateVersionSerivce = new UpdateVersionSerivce(this, handler);
				updateVersionSerivce.showUpdateDialog(UpdateVersionSerivce.updateVersion);//更新版本提示框
			}
			break;
		default:
			break;
		}
		// The base onClick runs after every case, including ids not matched above.
		super.onClick(view);
	}

}
