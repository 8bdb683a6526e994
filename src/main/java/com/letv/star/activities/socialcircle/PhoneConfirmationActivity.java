/*
 * Binds a phone number to the current user in two network steps. The confirm button checks the
 * typed number and requests an SMS code from sms/code. The top-right action then sends the
 * received code to sms/verify. The isVerify field decides which endpoint and parameters getUrl and
 * getDataParams return, and loadingDataSucess moves it from the code step to the verify step after
 * the first success. Results go through a Handler: the first success disables the button, and
 * verification stores a login-state flag, opens settings or the contact list, and finishes.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.setting.SettingActivity;
import com.letv.star.activities.socialcircle.findfriends.ContactListActivity;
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

/**
 * 手机号码绑定界面
 *
 */
public class PhoneConfirmationActivity extends BaseLoadingActivity implements View.OnClickListener{
    
    private EditText phoneEditText,confirmCodeEditText;
    private Button confirmButton = null;
    private int alterNumber = 0;
    /**
     * Message codes posted to handler: this one follows a successful verification, HD_MSG_BIND
     * follows a successful code request.
     */
    private static final int HD_MSG_BINDHIDE = 888;
    private static final int HD_MSG_BIND = 999;
    //sms/code 1  sms/verify 2
    private static final int IS_SMS_CODE =1;
    private static final int IS_SMS_VERIFY =2;
    /**
     * Starts at the code step, so until a code request succeeds the top-right action only shows an
     * error toast.
     */
    private int isVerify = IS_SMS_CODE;
    @Override
    protected void initView() {
        super.initView();
        setBaseContentView(R.layout.phone_confirm_layout);
        init();
        hideTopRight(false);
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A nonzero "mark" extra makes a successful verification open SettingActivity instead of
        // ContactListActivity; with no extras alterNumber stays 0.
        Bundle bdc =getIntent().getExtras();
        if(bdc!=null)
        alterNumber=bdc.getInt("mark");
    }
    private void init() {
        phoneEditText = (EditText) findViewById(R.id.phone_edittext);
        confirmCodeEditText = (EditText) findViewById(R.id.confirm_code_edittext);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        
        
    }
    
    protected String getPhoneNumber(){
        return phoneEditText.getText().toString().trim();
    }

    protected String getConfirmCode(){
        return confirmCodeEditText.getText().toString().trim();
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> submitNumber=null;
        // The code step sends uid, tel and oauth_token, and the verify step adds the typed code.
        // Any other isVerify value returns null.
        if(isVerify == IS_SMS_CODE){
            submitNumber= new ArrayList<NameValuePair>();
            submitNumber.add(new BasicNameValuePair("uid",CurrentUser.uid));
            submitNumber.add(new BasicNameValuePair("tel",getPhoneNumber()));
            submitNumber.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
        }else if(isVerify == IS_SMS_VERIFY){
            submitNumber= new ArrayList<NameValuePair>();
            submitNumber.add(new BasicNameValuePair("uid",CurrentUser.uid));
            submitNumber.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
            submitNumber.add(new BasicNameValuePair("tel",getPhoneNumber()));
            submitNumber.add(new BasicNameValuePair("code",getConfirmCode()));
        }
            return submitNumber;
    }

    @Override
    public String getUrl() {
        String url = null;
        if(isVerify == IS_SMS_CODE){
            url = Url.getUrl("https://mobile.api.example/index.php?r=", "sms/code");
        } else if (isVerify == IS_SMS_VERIFY){
            url = Url.getUrl("https://mobile.api.example/index.php?r=", "sms/verify");

        }
        return url;
    }


    @Override
    protected void onclickTopLeft() {
    	super.onclickTopLeft();
        
    }

    @Override
    protected void onclickToRight() {
    	super.onclickToRight();
        // Verification runs only after a code request has succeeded, because only
        // loadingDataSucess switches isVerify to IS_SMS_VERIFY.
        if(isVerify == IS_SMS_VERIFY){
            if(!ToolUtil.hasText(getConfirmCode())){
                ToolUtil.showToast(PhoneConfirmationActivity.this, getString(R.string.input_confirm_empty));
            }else{
                isVerify = IS_SMS_VERIFY;
                asynLoadingData();
            }
        }else{
            ToolUtil.showToast(PhoneConfirmationActivity.this, getString(R.string.input_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.confirm_button:
            // Both validation failures break before super.onClick is reached. Only emptiness and a
            // length of at most 11 are checked, so "138001380000" (12 characters) is rejected, but
            // a short or non-digit value is sent.
            if(!ToolUtil.hasText(getPhoneNumber())){
                ToolUtil.showToast(PhoneConfirmationActivity.this, getString(R.string.input_phonecode_empty));
                break;
            }
            if(getPhoneNumber().length()>11){
                ToolUtil.showToast(PhoneConfirmationActivity.this, getString(R.string.input_phonecode_length));
                break;
            }
            isVerify = IS_SMS_CODE;
            asynLoadingData();
        default:
            super.onClick(v);
            break;
        }
    }
    /**
     * Records LOGIN_TSTATE = "1" in the login preferences through PreferenceUtil.
     */
    protected void saveSucceedTstate(){
        HashMap<String,String> telIteMap = new HashMap<String, String>();
        telIteMap.put("LOGIN_TSTATE", "1");
        PreferenceUtil.setLoginInputInfo(PhoneConfirmationActivity.this, telIteMap);
    };
    @Override
    public void loadingDataSucess(HashMap<String, Object> loadingDataMap) {
    	super.loadingDataSucess(loadingDataMap);
        // After a successful code request the step switches to verify before the message is
        // posted, so the next asynLoadingData targets sms/verify with the code.
        if(isVerify == IS_SMS_VERIFY){
            handler.sendEmptyMessage(HD_MSG_BINDHIDE);
        }else if(isVerify == IS_SMS_CODE){
            isVerify = IS_SMS_VERIFY;
            handler.sendEmptyMessage(HD_MSG_BIND);
        }
    }
    /**
     * Created as a field, so it handles messages on the thread that constructed the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intet=null;
            switch (msg.what) {
            case HD_MSG_BINDHIDE:
                ToolUtil.showToast(PhoneConfirmationActivity.this, getString(R.string.input_cg));
                saveSucceedTstate();
                // For a nonzero "mark" the verified number is also saved as LOGIN_TELCODE and
                // passed to SettingActivity as the "phone" extra.
                if(alterNumber!=0){
                    HashMap<String,String> IteMap = new HashMap<String, String>();
                    IteMap.put("LOGIN_TELCODE", getPhoneNumber());
                    PreferenceUtil.setLoginInputInfo(PhoneConfirmationActivity.this, IteMap);
                    intet=new Intent(PhoneConfirmationActivity.this,SettingActivity.class);
                    intet.putExtra("phone", getPhoneNumber());
                    startActivity(intet);
                }else{
                    intet=new Intent(PhoneConfirmationActivity.this, ContactListActivity.class);
                    startActivity(intet);
                }
                // The activity finishes on either path, so Back does not return to the binding
                // screen.
                finish();
                break;
            case HD_MSG_BIND:
                // Disabling the button stops a second code request from it. The code is then
                // submitted through the top-right action.
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.yz_bky);
                ToolUtil.showToast(PhoneConfirmationActivity.this, getString(R.string.input_yz));
                break;
            }
        }
    };

}
