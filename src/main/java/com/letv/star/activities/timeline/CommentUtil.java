/*
 * Static helpers for a timeline feed's comments and face reactions. doAddComment sends a comment
 * as an asynchronous POST. addFaceComm, through checkFaceComm, keeps a feed item map's "faces"
 * list and "cface" count string current, with the newest reaction first. changeWindowFaceState
 * then reads those same two keys to set a button's count text and its icon through displayFacepic.
 * Other helpers join @-mention nicknames, open a profile page on click, and show or hide the soft
 * keyboard after a 200 ms timer delay.
 */
package com.letv.star.activities.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.custom.view.ImageTextView;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.domain.CommentBean;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//评论辅助类
public class CommentUtil {

    /**
     * Builds the form fields from the bean plus the session token and hands them to
     * AsyncPostRunner with the JSON analyzer. The outcome reaches the caller only through
     * listener, so this method returns before the request finishes.
     */
    public static void doAddComment(Context ctx, CommentBean bean, AsyncPostRunner.RequestListener listener) {

        String cont = bean.getContent();
        String ouid = bean.getOuid();
        String uid = bean.getUid();
        String tlid = bean.getTlid();
        String type = bean.getType();
        String url = Url.getUrl("http://mobile.api.example/index.php?r=", "comment/create");

        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", uid));
        pairs.add(new BasicNameValuePair("cont", cont));
        pairs.add(new BasicNameValuePair("ouid", ouid));
        pairs.add(new BasicNameValuePair("tlid", tlid));
        pairs.add(new BasicNameValuePair("type", type));
        pairs.add(new BasicNameValuePair("nick", bean.getNick()));
        pairs.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        AsyncPostRunner asyAnyc = new AsyncPostRunner();
        asyAnyc.request(ctx, url, pairs, listener, new AnalyzeJson4NewImple());

    }

    
    /**
     * Records the current user's face reaction in a feed item map and returns true when that user
     * already had an entry. An existing entry is updated and moved first by checkFaceComm, and
     * cface is left as it is. A new entry carrying the user's picture goes in at index 0, and
     * cface grows by one. Example: cface "3" and a new user gives "4"; the same user again keeps
     * "4".
     */
    public static boolean addFaceComm(HashMap<String, Object> map, String ouid, String cont) {

        ArrayList<HashMap<String, String>> faces = (ArrayList<HashMap<String, String>>) map.get("faces");
        String c = (String) map.get("cface");
        int faceCLen = 0;
        if (!TextUtils.isEmpty(c)) {
            // Throws NumberFormatException if cface holds non-numeric text; a missing or empty
            // cface counts as 0.
            faceCLen = Integer.parseInt(c);
        }
        LogUtil.log("faceComLen", "faceComLen&" + faceCLen);
        // A missing list is created here and stored back below, so the map holds a faces list
        // after every call.
        if (null == faces) {
            faces = new ArrayList<HashMap<String, String>>();
        }
        boolean isCheck = checkFaceComm(faces, ouid, cont);
        if (!isCheck) { // 加入查过本人id 没有则加入
            HashMap<String, String> face = new HashMap<String, String>();
            face.put("ouid", ouid);
            face.put("cont", cont);
            face.put("oupic",  CurrentUser.picUrl);
            faces.add(0, face);
            map.put("cface", String.valueOf(faceCLen + 1));
        }
        map.put("faces", faces);
        return isCheck;

    }

    
    /**
     * Stores at most the first two entries of tempCommList under "comments", as a new list, along
     * with ccomm. Example: five entries give a list of two. An empty tempCommList leaves the map
     * untouched, so earlier "comments" and "ccomm" values remain.
     */
    public static void addTextComm(HashMap<String, Object> map, ArrayList<HashMap<String, Object>> tempCommList, String ccomm) {
        ArrayList<HashMap<String, Object>> commList = new ArrayList<HashMap<String, Object>>();
        int clen = tempCommList.size() > 2 ? 2 : tempCommList.size();

        if (clen != 0) {
            for (int i = 0; i < clen; i++) {
                HashMap<String, Object> infos = tempCommList.get(i);
                commList.add(infos);
            }
            map.put("ccomm", ccomm);
            map.put("comments", commList);
        }
    }

    
    /**
     * Scans for the first entry whose "ouid" equals the given one, sets its "cont" and moves it to
     * index 0. Every entry must carry an "ouid" value, or equals throws NullPointerException.
     */
    public static boolean checkFaceComm(ArrayList<HashMap<String, String>> faces, String ouid, String cont) {

        int len = faces.size();
        boolean isCheck = false;
        for (int i = 0; i < len; i++) {
            HashMap<String, String> face = faces.get(i);
            String face_ouid = face.get("ouid");
            if (face_ouid.equals(ouid)) {
                face.put("cont", cont);// 更新成最近一条内容
                faces.remove(face);// 先删除后加入 保证最新的显示在最前面
                faces.add(0, face);
                // Stopping here is needed because the loop has just reordered the list it is
                // indexing.
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    // 获取@人名称
    public static String getWithStr(ArrayList<HashMap<String, String>> ats) {
        StringBuffer buffer = new StringBuffer();
        int len = ats.size();
        for (int i = 0; i < len; i++) {
            HashMap<String, String> map = ats.get(i);
            String nick = map.get("nick");
            if (i == len - 1) {
                buffer.append(nick);
            } else {
                buffer.append(nick + ",");
            }
        }
        return buffer.toString();
    }


    /**
     * Parses cont as an integer and picks a small drawable for it: 0 selects the pressed variant,
     * 1 to 5 select the numbered ones, and any other number falls back to face_small. Null or
     * empty cont leaves the image unchanged, and non-numeric text throws.
     */
    public static void displayFacepic(ImageView iv, String cont, Context ctx) {

        if (!TextUtils.isEmpty(cont)) {
            int len = Integer.parseInt(cont);
            int resId = R.drawable.face_small;
            switch (len) {
                case 0:
                    resId = R.drawable.face_small_press;
                    break;
                case 1:
                    resId = R.drawable.face1_small;
                    break;
                case 2:
                    resId = R.drawable.face2_small;
                    break;
                case 3:
                    resId = R.drawable.face3_small;
                    break;
                case 4:
                    resId = R.drawable.face4_small;
                    break;
                case 5:
                    resId = R.drawable.face5_small;
                    break;
            }
            iv.setImageResource(resId);
        }
    }

    /**
     * When "cat" is "6", the etv argument is replaced by one taken from the holder. The album
     * decides which: isalbum "1" picks feedlayout1, a cid other than "0" picks feedlayout5, and a
     * cid of "0" picks feedlayout4. The count and icon are then set from cface and the first faces
     * entry.
     */
    public static void changeWindowFaceState(FeedItemHolder holder, ImageTextView etv, HashMap<String, Object> map, Context ctx) {

        boolean isPub = ((String) map.get("cat")).equals("6");

        if (isPub) {
            HashMap<String, String> album = (HashMap<String, String>) map.get("album");
            // With no album, both stay empty, and since "" is not "0" the item routes to
            // feedlayout5.
            String cid = "";
            String isalbum = "";
            if (album != null) {
                cid = album.get("cid");
                isalbum = album.get("isalbum");// 是否是专辑
            }
            if (isalbum.equals("1")) {
                etv = holder.feedlayout1.getImageTextView();
            } else {
                if (!cid.equals("0")) {
                    etv = holder.feedlayout5.getImageTextView();
                } else if (cid.equals("0")) {
                    etv = holder.feedlayout4.getImageTextView();
                }
            }
        }
        String c = (String) map.get("cface");
        ArrayList<HashMap<String, String>> faces = (ArrayList<HashMap<String, String>>) map.get("faces");
        HashMap<String, String> ff = null;
        // No faces list at all: show the value-0 icon and hide the count.
        if (faces == null) {
            displayFacepic(etv.getImageView(), "0", ctx);
            etv.getTextView().setVisibility(View.GONE);
        } else {
            etv.getTextView().setVisibility(View.VISIBLE);

            if (faces.size() > 0) {
                ff = faces.get(0);
            }
            if (!TextUtils.isEmpty(c)) {
                // Example: "150" shows "99+", "0" hides the count, and "7" shows "7".
                if (Integer.parseInt(c) > 99) {
                    etv.setText("99+");
                } else if (Integer.parseInt(c) == 0) {
                    etv.getTextView().setVisibility(View.GONE);
                } else {
                    etv.setText(c);
                }
            } else {
                etv.getTextView().setVisibility(View.GONE);
            }

            // Stays "0" when the list is empty, so displayFacepic shows the value-0 icon.
            String cont = "0";
            if (ff != null) {
                cont = ff.get("cont");
            }
            displayFacepic(etv.getImageView(), cont, ctx);
        }
    }
    
    //维护列表按钮状态
    public static void changeWindowFaceState(ImageTextView itv, int facenum, ArrayList<HashMap<String, String>> faces, Context ctx) {
        HashMap<String, String> ff = null;
        if (faces.size() > 0) {
            ff = faces.get(0);
        }
        itv.getTextView().setVisibility(View.VISIBLE);
        if (facenum > 99) {
            itv.setText("99+");
        } else if (facenum == 0) {
            itv.getTextView().setVisibility(View.GONE);
        } else {
            itv.setText(facenum + "");
        }
        String cont = "0";
        if (ff != null) {
            cont = ff.get("cont");
        }
        displayFacepic(itv.getImageView(), cont, ctx);
    }
    
    //注册个人主页事件
    public static void registerMyPersionalPageListener(final Context ctx, RoundCornerImageView iv,final String ouid) {
        // ouid is captured here and passed to PersonInfoActivity under the "ouid" extra.
        iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, PersonInfoActivity.class);
                intent.putExtra("ouid", ouid);
                ctx.startActivity(intent);
            }
        });
    }
    
    //弹出输入法
    public static void popSoftInput(final Context ctx){
        // Runs on the Timer thread after 200 ms. toggleSoftInput flips the keyboard's state, so it
        // hides the keyboard if it is already showing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L); 
    }
    
    //关闭输入法
    public static void hideSoftInput(final Context ctx) {
        // After 200 ms, hides the keyboard using the focused view's window token. ctx must be an
        // Activity, because it is cast to one.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (ctx == null || (((Activity) ctx).isFinishing())) {
                    
                }
                InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                // If there is no input manager, no focused view or no window token, the hide call
                // is skipped.
                if (inputManager != null && ((Activity) ctx).getCurrentFocus() != null && ((Activity) ctx).getCurrentFocus().getWindowToken() != null) {

                    inputManager.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }

        }, 200L);
    }

}
