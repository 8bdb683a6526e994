/*
 * Posts a comment on a library item. The target's id, type and vid come from the launching intent,
 * and the text comes from the edit box. The top-right button hides the keyboard and refuses empty
 * text with a dialog; otherwise it starts the request to "library/comment". On success the screen
 * clears the box, returns RESULT_OK to its caller and closes.
 */
package com.letv.star.activities.square;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SquareCommActivity extends BaseLoadingActivity {
    
    private EditText et;
    
    private String id;
    private String type;
    private String vid;

    @Override
    protected void initView() {
        super.initView();
        setBaseContentView(R.layout.square_comm_layout);
        et = (EditText) findViewById(R.id.edit);
        hideTopRight(false);
        setTopSTitle("评论");
        setTopRightDrawable(R.drawable.upload_curfirm_selector);
        setTopLeftDrawable(R.drawable.upload_cancel_selector);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The three extras are sent unchanged as request parameters. If the intent carries
            // none of them, they stay null.
            id = intent.getStringExtra("id");// 得到携带的id
            type = intent.getStringExtra("type");
            vid = intent.getStringExtra("vid");
        }
    }

    @Override
    protected void onclickToRight() {
        CommentUtil.hideSoftInput(SquareCommActivity.this);
        // Only a completely empty string is refused; text that is only whitespace is still sent.
        if (TextUtils.isEmpty(et.getText().toString())) {
            DialogUtil.getSingleInstance().createDialog(this, "内容不能为空").show();
        } else {
            asynLoadingData();
        }
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        AnalyzeJson4NewImple analyzeJson = new AnalyzeJson4NewImple();
        return analyzeJson;
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
        checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));// 用户的UID
        checkInfo.add(new BasicNameValuePair("type", type));
        checkInfo.add(new BasicNameValuePair("id", id));
        checkInfo.add(new BasicNameValuePair("vid", vid));
        // Reads the comment text at request time, so it must still be in the box when
        // getDataParams runs.
        checkInfo.add(new BasicNameValuePair("content",et.getText().toString()));// 评论的内容
        checkInfo.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
        return checkInfo;
    }

    @Override
    public String getUrl() {
        String url = Url.getUrl("http://mobile.starcast.example/index.php?r=", "library/comment");
        return url;
    }

    @Override
    public void loadingSucess() {
        et.getText().clear();
        // RESULT_OK tells the calling screen the comment was posted. finish() only queues the
        // close, so super.loadingSucess() below still runs.
        setResult(RESULT_OK);
        finish();
        super.loadingSucess();
    }
}
