/*
 * Binds a social account to the current user, with the account type taken from the "type" extra or
 * "sina" by default. The confirm button and the top-right action both call confirmWeibo, which
 * stores the trimmed username and password and starts an sns/bind request if both are non-empty.
 * On success it saves share state and auth flags and sets CurrentUser.sina to "1". If started with
 * the confirm action, it returns RESULT_OK with "sina" = "1"; otherwise it opens
 * WeiboFriendsListActivity. Both paths finish.
 */
package com.letv.star.activities.socialcircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.socialcircle.findfriends.WeiboFriendsListActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.PreferencesUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboConfirmActivity extends BaseLoadingActivity implements View.OnClickListener {

    private static final String TAG = "CameraActivity";
    Activity myself = null;
    private EditText userEt; //用户名
    private EditText pwdEt;//密码
    private Button confirmButton;//提交按钮
    private Dialog mProgressDialog;
    String openIdType="sina";//新浪类型
    private final static int REQUEST_CODE_VIDEO_PICKER = 1;
    private final static int REQUEST_CODE_VIDEO_CAPTURE = 2;

    @Override
    protected void initView() {
        super.initView();
        setTopTitle(R.string.share_setting_title);
        hideTopLeft(false);
        setTopRightDrawable(R.drawable.background_button);
        setTopRightText(R.string.share_right);
        setBaseContentView(R.layout.share_setting);
        userEt = (EditText) findViewById(R.id.userName);
        pwdEt = (EditText) findViewById(R.id.pwd);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        openIdType =getIntent().getStringExtra("type");
        // Without a "type" extra the request is sent as "sina".
        if(openIdType==null) {
            openIdType = "sina";
        }
    }

    @Override
    protected void onclickToRight() {
    	confirmWeibo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.confirm_button:
            	confirmWeibo();
                break;

        }
        // super.onClick runs for every click, including after confirmWeibo.
        super.onClick(v);
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }
/**
 * Written by confirmWeibo just before asynLoadingData, and read by getDataParams when the request
 * is built.
 */
String userName;
String pwd;
    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uname",userName));
        params.add(new BasicNameValuePair("pwd",pwd));
        params.add(new BasicNameValuePair("uid",CurrentUser.uid));
        params.add(new BasicNameValuePair("type",openIdType));
        params.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
        return params;
    }

    @Override
    public String getUrl() {
        String url = Url.getUrl("http://mobile.api.example/index.php?r=", "sns/bind");
        return url;
    }

    @Override
    protected String getClassName() {
        return getClass().getName();
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void setSingleton() {
        isSingleton = false;
    }
    @Override
    public void loadingDataSucess(HashMap<String, Object> loadingDataMap) {
    	super.loadingDataSucess(loadingDataMap);
    	PreferencesUtil.saveShareState(this);
    	HashMap<String, String> map = (HashMap<String, String>)loadingDataMap.get("single");
        // The openIdType flag is stored only when the result has a "single" object.
        if(map!=null){
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2.put(openIdType, "1");
            PreferenceUtil.setSinaLoginSucessAuthorInfo(this, map2);
        }
        // This always records the key "sina" = "1", whatever openIdType is, and whether or not
        // "single" was present.
        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("sina", "1");
        PreferenceUtil.setLoginSucessLetvAuthorInfo(WeiboConfirmActivity.this, map2);
        CurrentUser.sina ="1";
        // Callers that start this screen with this action get the result back through setResult.
        // Other callers go on to the friends list.
        if("activities.socialcircle.WeiboConfirmActivity.confirm".equals(getIntent().getAction())){
            Intent retInt = new Intent();
            retInt.putExtra("sina","1");
            setResult(RESULT_OK, retInt);
            finish();
        }else{
            Intent intent=new Intent(WeiboConfirmActivity.this,WeiboFriendsListActivity.class);
            intent.putExtra("sina","1");
            startActivity(intent);
            finish();
        }
    }
    private void confirmWeibo(){
    	userName = userEt.getText().toString().trim();
        pwd = pwdEt.getText().toString().trim();
        // Both fields must be non-empty after trimming. A password of only spaces counts as empty
        // and shows the toast.
        if (userName != null && !userName.equals("") && pwd != null && !pwd.equals("")) {
            asynLoadingData();
        } else {
            Toast.makeText(this, "账户或者密码不能为空", Toast.LENGTH_LONG).show();
        }
    }
}
