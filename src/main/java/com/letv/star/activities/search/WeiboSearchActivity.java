/*
 * Variant of SearchActivity that searches the user's Sina contacts through "sns/search" and lists
 * them with UserFriendsAdapter. Tapping a row whose "rel" is "5" does one of two things: when the
 * screen was started with an "at" extra it returns the nickname to the caller, otherwise it opens
 * MessageEditActivity prefilled with one of three message texts. Other rows open the person's
 * profile. No paging is offered: the footer load button is removed after each load, and the
 * scroll-to-foot hook does nothing.
 */
package com.letv.star.activities.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.commons.MessageEditActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.network.Url;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboSearchActivity extends SearchActivity {

    /**
     * True when the launching intent carries an "at" extra with any value; it is set in initData
     * after super.initData has run.
     */
    private boolean isEdit = false;

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        PreferencesUtil.getValueString(this, PreferencesUtil.THIRD_TOKEN);
        PreferencesUtil.getValueString(this, PreferencesUtil.THIRD_TOKEN_REMINDTIME);
        PreferencesUtil.getValueString(this, PreferencesUtil.SINA_USER_ID);

        // No page or lockId is sent, so each request is a single query. The type is fixed to
        // "sina" whatever searchType holds.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", CurrentUser.uid));
        params.add(new BasicNameValuePair("key", searchEditText.getText().toString()));
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        params.add(new BasicNameValuePair("type", "sina"));
        params.add(new BasicNameValuePair("sina_token", "sina_token"));
        return params;
    }

    @Override
    public String getUrl() {
        return Url.getUrl("http://mobile.example/index.php?r=", "sns/search");
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new UserFriendsAdapter(this);
    }

    @Override
    public void initData() {
        super.initData();
        String at = getIntent().getStringExtra("at");
        if (at != null) {
            isEdit = true;
        } else {
            isEdit = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> itemMap = (HashMap<String, String>) baseListAdapter.getItem(position);
        if (itemMap != null) {
            String relType = itemMap.get("rel");
            // Only rows whose "rel" equals "5" are handled in place; a null or any other value
            // opens the profile instead.
            if ("5".equals(relType)) {
                if (isEdit) {
                    String nick = itemMap.get("nick");
                    Intent intent = new Intent();
                    intent.putExtra("nick", nick);
                    // Hands the nickname back under result code 258 and closes, so the caller
                    // receives it with that code.
                    setResult(258, intent);
                    finish();
                } else {
                    sendWeiboInfo(itemMap.get("nick"), "f");
                }
            } else {
                String friendId = itemMap.get("ouid");
                Intent intent = new Intent(this, PersonInfoActivity.class);
                intent.putExtra("ouid", friendId);
                startActivity(intent);
            }
        }

    }

    /**
     * Overridden with an empty body, so the inherited scroll-to-foot handling does not run here.
     */
    @Override
    protected void listviewScrollFoot() {
    }

    /**
     * Builds a map that always carries "url" and gets "msg" only when a nickname is given. The
     * state value is passed on as the "at" extra; the only caller here passes "f".
     */
    private void sendWeiboInfo(String otherNikeName, String state) {
        String url = Url.getUrl("http://mobile.example/index.php?r=", "sns/info");
        HashMap<String, String> iteMap = new HashMap<String, String>();
        iteMap.put("url", url);
        if (otherNikeName != null) {
            Random rand = new Random();
            // nextInt(3) returns 0, 1 or 2, picking one of three templates with equal odds;
            // String.format then inserts the nickname into the chosen template.
            int chooseRandom = rand.nextInt(3);
            String sendWeiboInfo;
            switch (chooseRandom) {
                case 0:
                    sendWeiboInfo = getString(R.string.send_weibo_content);
                    break;
                case 1:
                    sendWeiboInfo = getString(R.string.send_weibo_content_taobao);
                    break;
                case 2:
                    sendWeiboInfo = getString(R.string.send_weibo_content_fanke);
                    break;
                default:
                    sendWeiboInfo = getString(R.string.send_weibo_content);
                    break;
            }
            String conent = String.format(sendWeiboInfo, otherNikeName);

            iteMap.put("msg", conent);
        }
        Intent intent = new Intent(this, MessageEditActivity.class);
        intent.putExtra("message", iteMap);
        intent.putExtra("at", state);
        startActivity(intent);
    }

    @Override
    public void loadingSucess() {
        super.loadingSucess();
        searchEditText.setCursorVisible(true);
        // The footer button is hidden and removed from the list after every successful load, so no
        // further page can be requested.
        loadbt.setVisibility(View.GONE);
        listView.removeFooterView(loadbt);
    }

    public void setViewEvent() {
        super.setViewEvent();
        // Drops the base listener that only re-showed the cursor, since the cursor is kept visible
        // here anyway.
        searchEditText.setOnClickListener(null);
        searchEditText.setCursorVisible(true);
    }
}
