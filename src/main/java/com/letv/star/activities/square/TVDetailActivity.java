/*
 * Shows the detail screen for one TV channel, whose id comes in the "tvid" extra and is posted to
 * tv/detail along with the user token. On success the "single" map supplies the name, start time
 * and image, and the "list" entries become a schedule text. displayChanelDetails also saves sid,
 * imgUrl and roomid in fields. The three action items of SquareChanelLayout3 later read those
 * fields to share, play or open the chat room, so they use the values from the last load.
 */
package com.letv.star.activities.square;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.chathome.ChatHomeActivity;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.SquareChanelLayout3;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TVDetailActivity extends BaseLoadingActivity implements View.OnClickListener,
        BaseFeedLayout.OnItemClickListener {
    /**
     * Sent as the "type" value in the data passed to the share screen.
     */
    private static final String TYPE_ALBUM = "6";
    private LinearLayout content;
    private TextView txtDescribe = null;
    private String tvid = null;
    private String title;
    /**
     * Holds the last JSON string built by getInfoToJson.
     */
    private String jsonAlbum = null;

    private ArrayList<HashMap<String, Object>> datalist;
    private HashMap<String, Object> info;

    private SquareChanelLayout3 chanellayout3;

    /**
     * These three are null until a load succeeds and are then read by play, uploadData and the
     * chat case of onItemClick.
     */
    private String sid;
    private String imgUrl;
    private String roomid;
    private RelativeLayout series;

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below can find its views.
        setBaseContentView(R.layout.tv_detail_layout);
        chanellayout3 = (SquareChanelLayout3) findViewById(R.id.chanelLayout3);
        txtDescribe = (TextView) findViewById(R.id.desc);

        chanellayout3.setOnItemClickListener(this);

        content = (LinearLayout) findViewById(R.id.tv_main);

        hideTopRight(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra, tvid stays null and the request is still sent with that null value.
        if (null != intent) {
            tvid = intent.getStringExtra("tvid");
        }
        asynLoadingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void displayChanelDetails(Map<String, Object> info) {
        // Both views are made visible even when info is null, in which case they keep their
        // previous content.
        content.setVisibility(View.VISIBLE);
        chanellayout3.setVisibility(View.VISIBLE);
        if (info != null) {
            title = (String) info.get("name");
            String tvname = (String) info.get("tvname");
            String time = (String) info.get("rdate");

            String date = (String) info.get("date");
            sid = (String) info.get("sid");
            imgUrl = (String) info.get("img");
            // roomid joins tvid, date and the raw rdate. For example, tvid "12", date "ab" and
            // rdate "1930" give "12ab1930", and tvid "0" drops the prefix to give "ab1930". An
            // empty tvid leaves roomid as it was.
            if (!TextUtils.isEmpty(tvid)) {
                if (tvid.equals("0")) {
                    roomid = date + time;
                } else {
                    roomid = tvid + date + time;
                }
            }
            // A time of "1930" is shown as "19:30", while empty or two-character values pass
            // through unchanged. roomid was built above, so it keeps the unformatted form.
            if (!TextUtils.isEmpty(time) && time.length() > 2) {
                time = time.substring(0, 2) + ":" + time.substring(2, time.length());
            }
            setTopSTitle(tvname);
            chanellayout3.setName(title);
            chanellayout3.setLength("开始时间：" + time);
            chanellayout3.setImageViewPic(imgUrl);
            // datalist must already be assigned, which loadingSucess does before calling this
            // method.
            txtDescribe.setText(getTvDesc(datalist));
        }
    }

    @Override
    public void loadingSucess() {
        // The response is expected to hold a map under "single" and a list of maps under "list".
        // If datas is null, nothing is shown.
        if (null != datas) {
            info = (HashMap<String, Object>) datas.get("single");
            datalist = (ArrayList<HashMap<String, Object>>) datas.get("list");
            displayChanelDetails(info);
        }
    }

    /**
     * Builds one line per entry as "time name", formatting the time as elsewhere, so {time "0800",
     * name "News"} yields "08:00 News" followed by a newline. A null list gives an empty string.
     */
    private String getTvDesc(ArrayList<HashMap<String, Object>> data) {
        StringBuffer descbuffer = new StringBuffer();
        if (null != data) {
            int len = data.size();
            for (int i = 0; i < len; i++) {
                HashMap<String, Object> info = data.get(i);
                String name = (String) info.get("name");
                String time = (String) info.get("time");
                if (!TextUtils.isEmpty(time) && time.length() > 2) {
                    time = time.substring(0, 2) + ":" + time.substring(2, time.length());
                }
                descbuffer.append(time + " " + name + "\n");
            }
        }
        return descbuffer.toString();
    }

    public void play(String sid) {
        ToolUtil.playTV(this, sid, title);
    }

    /**
     * info must be non-null, since its "name" becomes the title; callers pass the map from the
     * last load. The map and the intent both carry cid "0", and the explicit class sends the
     * intent to ContentActivity.
     */
    protected void uploadData(Map<String, Object> info) {
        HashMap<String, Object> uploadInfo = new HashMap<String, Object>();
        uploadInfo.put("pic", imgUrl);
        uploadInfo.put("type", TYPE_ALBUM);
        uploadInfo.put("cid", "0");
        uploadInfo.put("pic", imgUrl);
        uploadInfo.put("album", getInfoToJson(info));
        uploadInfo.put("title", (String) info.get("name"));

        Intent intent = new Intent("com.letv.activities.content.share");
        intent.putExtra("data", uploadInfo);
        intent.setClass(this, ContentActivity.class);
        intent.putExtra("cid", "0");
        startActivity(intent);
    }

    /**
     * Maps the channel onto album-style keys: the formatted rdate goes in "year", tvname in
     * "stars", and director and duration are left empty. A JSONException is only printed, so
     * whatever keys were already put are still returned.
     */
    protected String getInfoToJson(Map<String, Object> info) {
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("pic", imgUrl);
            jsonInfo.put("name", (String) info.get("name"));
            String time = (String) info.get("rdate");
            if (!TextUtils.isEmpty(time) && time.length() > 2) {
                time = time.substring(0, 2) + ":" + time.substring(2, time.length());
            }
            LogUtil.log("years", time);
            jsonInfo.put("year", time);
            jsonInfo.put("director", "");
            jsonInfo.put("stars", (String) info.get("tvname"));
            jsonInfo.put("id", tvid);
            jsonInfo.put("isalbum", "0");
            jsonInfo.put("cid", "0");
            jsonInfo.put("duration", "");
            jsonInfo.put("sid", sid);
            jsonInfo.put("roomid", roomid);
            LogUtil.log("TVDetailActivity", "roomid&&&" + roomid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonAlbum = jsonInfo.toString();
        return jsonAlbum;
    }

    @Override
    public String getUrl() {
        String url = Url.getUrl("http://mobile.app.example/index.php?r=", "tv/detail");
        return url;
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
        checkInfo.add(new BasicNameValuePair("tvid", tvid));
        checkInfo.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        return checkInfo;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions 7, 8 and 9 are the share, play and chat items of SquareChanelLayout3, and any
        // other position is ignored.
        switch (position) {
        case 7:// 分享
            uploadData(info);
            break;
        case 8:// 播放
            play(sid);
            break;
        case 9:// 聊天
            Intent intent = new Intent(this, ChatHomeActivity.class);
            intent.putExtra("cid", roomid);
            intent.putExtra("title", title);
            startActivity(intent);
            break;
        }
    }
}
