/*
 * Lets the user pick a feedback category (question, advice or new-feature suggestion) with three
 * toggle buttons, type text and submit it. setBackground highlights the pressed category button
 * and greys the previous one, tracked in btnOld. currKey keeps that category's code for the "type"
 * parameter. Submitting checks the text, fills info through setDataParams and starts
 * asynLoadingData, with getUrl, getDataParams and getAnalyzeJsonImpl supplying the address,
 * parameters and parser. On success the input is cleared and a dialog confirms the submission.
 */
package com.letv.star.activities.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 反馈
 * */
public class SettingFeedbackActivity extends BaseLoadingActivity{

    private static final String TAG = "SettingFeedbackActivity" ;

    private Button btnQustion = null; // 问题
    private Button btnAdvice  = null; // 建议
    private Button btnNewRefer = null; // 新功能引荐

    private EditText edit_input = null; //输入框
    private Button btnTj = null; //反馈按钮

    private Button btnOld = null ;

    /**
     * Category codes sent as the "type" parameter; currKey starts at SI_QUSTION to match the
     * button highlighted in setAttrs.
     */
    private static final String SI_QUSTION = "1";
    private static final String SI_ADVICE = "2";
    private static final String SI_NEWREFER = "3";
    /**
     * Rebuilt by setDataParams on each submit and null before the first one; getDataParams hands
     * it out as is.
     */
    ArrayList<NameValuePair> info = null;
    private String currKey = SI_QUSTION;

    @Override
    protected void initView() {
        super.initView();
        setTopTitle(R.string.feedback);
        //设置内容层
        setBaseContentView(R.layout.setting_feedback);

        // init runs after setBaseContentView so its findViewById lookups find the views of the
        // feedback layout.
        init();// 初始化控件

        //左上角返回按钮，图片背景。
        setTopLeftDrawable(R.drawable.navigation_selector);
        setTopLeftTextLength(35, 27);
        hideTopRight(true);
        navigationLinearLayout.setVisibility(View.VISIBLE);
    }

    private void init(){
        btnQustion = (Button)findViewById(R.id.btnQustion);
        btnAdvice = (Button)findViewById(R.id.btnAdvice);
        btnNewRefer = (Button)findViewById(R.id.btnNewRefer);

        edit_input = (EditText)findViewById(R.id.edit_input);
        btnTj = (Button)findViewById(R.id.btnTj);

        setAttrs();
    }
    //赋属性值
    private void setAttrs(){
        btnQustion.setOnClickListener(FeedbackClickListener);
        btnAdvice.setOnClickListener(FeedbackClickListener);
        btnNewRefer.setOnClickListener(FeedbackClickListener);

        btnTj.setOnClickListener(FeedbackClickListener);
        // Highlights the question button at start; btnOld is still null here, so no other button
        // is greyed.
        setBackground(btnQustion, SI_QUSTION ) ;
    }
    //按钮点击事件
    protected View.OnClickListener FeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The cast holds because setAttrs attaches this listener only to the four Buttons.
            Button clickedButton = (Button)v ;
            switch (viewId) {
                case R.id.btnQustion : setBackground(clickedButton, SI_QUSTION ); break;
                case R.id.btnAdvice : setBackground(clickedButton, SI_ADVICE );break;
                case R.id.btnNewRefer : setBackground(clickedButton, SI_NEWREFER );break;
                // The submit button only sends, leaving the selected category and its highlight
                // unchanged.
                case R.id.btnTj : submitText(); break;
                default : break;
            }
        }
    };
    //设置背景点击事件
    private void setBackground(Button currView, String type){
        currKey = type ;
        currView.setBackgroundResource(R.drawable.btnfka);
        currView.setTextColor(Color.BLACK);
        if(btnOld != currView && btnOld != null){
            btnOld.setBackgroundResource(R.drawable.btnfkb);
            btnOld.setTextColor(Color.GRAY);
        }
        btnOld = currView ;
    }

    private void dialogMessage(String msg){
        Dialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.Feedback_ts))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.Feedback_closed), null).create();
        dialog.show();
    }

    @Override
    public void loadingDataSucess(HashMap<String, Object> result) {
        super.loadingDataSucess(result);
        dialogMessage(getString(R.string.Feedback_sucess));
    }

     protected String getTextFeedback(){
        return edit_input.getText().toString();
     }

     private void submitText(){
        String text = getTextFeedback() ;
        //发送服务器
        if(!ToolUtil.hasText(text)){
            dialogMessage(getString(R.string.Feedback_text));
        }else{
            // info is filled before asynLoadingData, so getDataParams returns this submission's
            // category and text.
            setDataParams(currKey, getTextFeedback() );
            asynLoadingData();
        }
     }

    /**
     * Replaces info with four pairs: category, content, and the session uid and oauth_token from
     * CurrentUser.
     */
    public void setDataParams(String type,String content){
        info = new ArrayList<NameValuePair>();
        info.add(new BasicNameValuePair("type", type ));
        info.add(new BasicNameValuePair("content", content ));
        info.add(new BasicNameValuePair("uid", CurrentUser.uid));
        info.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
    }
    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        return info;
    }

    @Override
    public String getUrl() {
        String url = Url.getUrl("http://mobile.api.example/index.php?r=", "feedback/create");
        return url;
    }

    @Override
    public void loadingSucess() {
        // The input is cleared before the base success handling, so the next feedback starts from
        // an empty box.
        edit_input.getText().clear() ;
        super.loadingSucess();
    }

}
