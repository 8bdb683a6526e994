/*
 * Adapter with two fixed groups: group 0 renders pending post rows from uploadlist, and group 1
 * renders video upload rows from videolist. The activity passes both lists in through
 * addUploadList and addVideoList, and they must be set before the list view asks for counts. Child
 * rows are inflated fresh on each call. Video rows show progress taken from "filesize" and
 * "uploadlength", plus a start/pause button that drives the activity's upload binder. In edit
 * mode, set by changeState, each row shows a delete icon; after confirmation it removes the row
 * from its list and from the DAO, and for a video it also stops the task.
 */
package com.letv.star.activities.cameras.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.cameras.UploadListActivity;
import com.letv.star.db.ContentDAO;
import com.letv.star.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;

public class UploadExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Index 0 is the pending-post group and index 1 is the video queue; getGroupCount returns this
     * array's length.
     */
    private String[] group = { "等待发布内容", "视频上传队列" };
    private LayoutInflater inflater;
    /**
     * Typed as the concrete activity so click handlers can reach ctx.binder.
     */
    private UploadListActivity ctx;
    private List<HashMap<String, Object>> videolist;
    private List<HashMap<String, Object>> uploadlist;
    public ContentDAO uploadDao;
    /**
     * Read by addMoveListener only when a row is built, so a change shows only after
     * notifyDataSetChanged rebuilds the rows.
     */
    private boolean isMove = false;

    public UploadExpandAdapter(UploadListActivity ctx, ContentDAO uploadDao) {
        this.ctx = ctx;
        this.uploadDao = uploadDao;
        inflater = LayoutInflater.from(ctx);
    }

    public void addVideoList(List<HashMap<String, Object>> videolist) {
        this.videolist = videolist;
    }

    public void addUploadList(List<HashMap<String, Object>> uploadlist) {
        this.uploadlist = uploadlist;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Group 0 maps to uploadlist; any other group maps to videolist.
        return groupPosition == 0 ? uploadlist.get(childPosition) : videolist.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is simply the position.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored; both helpers inflate a new view on every call.
        return groupPosition == 0 ? initFaidData(childPosition) : initUploadVideoData(childPosition);
    }

    /**
     * "type" must be an integer string, or Integer.parseInt throws.
     */
    private View initFaidData(int childPosition) {
        View convertView = inflater.inflate(R.layout.feed_uploadfail_item, null);
        TextView above_textview = (TextView) convertView.findViewById(R.id.above_textview);
        TextView midleTextView = (TextView) convertView.findViewById(R.id.midle_textview);
        TextView belowTextView = (TextView) convertView.findViewById(R.id.below_textview);
        FrameLayout img_layout = (FrameLayout) convertView.findViewById(R.id.image_layout);
        ImageView pictureImageView = (ImageView) convertView.findViewById(R.id.picture_imageview);
        ImageView vedioImageView = (ImageView) convertView.findViewById(R.id.vedio_imageview);
        ImageView delete = (ImageView) convertView.findViewById(R.id.head_imageview);
        FrameLayout vedio_img_layout = (FrameLayout) convertView.findViewById(R.id.vedio_image_layout);
        HashMap<String, Object> info = uploadlist.get(childPosition);
        addMoveListener(delete, info);
        String desc = (String) info.get("desc");
        String type_desc = "";
        String address = (String) info.get("loc");
        String type = (String) info.get("type");
        String time = (String) info.get("time");
        String imgurl = (String) info.get("pic");
        // Both image views are tagged with the "pic" path.
        vedioImageView.setTag(imgurl);
        pictureImageView.setTag(imgurl);
        // Handles 1 video, 2 picture, 3 text, 4 location, and 6/7 reposts; any other value leaves
        // type_desc empty and visibilities as inflated.
        int cat = Integer.parseInt(type);
        Bitmap bp = null;
        switch (cat) {
        case 1:
            type_desc = "发布视频:";
            img_layout.setVisibility(View.VISIBLE);
            pictureImageView.setVisibility(View.GONE);
            vedio_img_layout.setVisibility(View.VISIBLE);
            // The decoded bitmap is cached in the row map under "image", so later rebuilds reuse
            // it instead of reading the "pic" file again.
            bp = (Bitmap) info.get("image");
            if (bp == null) {
                bp = BitmapUtil.getFileBitmap((String) info.get("pic"));
                info.put("image", bp);
            }
            vedioImageView.setImageBitmap(bp);
            break;
        case 2:
            type_desc = "发布图片:";
            img_layout.setVisibility(View.VISIBLE);
            pictureImageView.setVisibility(View.VISIBLE);
            vedio_img_layout.setVisibility(View.GONE);
            bp = (Bitmap) info.get("image");
            if (bp == null) {
                bp = BitmapUtil.getFileBitmap((String) info.get("pic"));
                info.put("image", bp);
            }
            pictureImageView.setImageBitmap(bp);
            break;
        case 3:
            type_desc = "发布文字:";
            img_layout.setVisibility(View.GONE);
            belowTextView.setVisibility(View.VISIBLE);
            break;
        case 4:
            type_desc = "发布地理位置:";
            img_layout.setVisibility(View.GONE);
            belowTextView.setVisibility(View.VISIBLE);
            break;
        case 6:
        case 7:
            type_desc = "转发:";
            img_layout.setVisibility(View.GONE);
            break;
        }
        // Non-repost rows show the optional "loc" line above and the type label plus desc in the
        // middle. For example, type "3", empty loc and desc "hi" hide the top line and set the
        // middle text to "发布文字:hi".
        if (!type.equals("6") && !type.equals("7")) {
            if (!TextUtils.isEmpty(address)) {
                above_textview.setVisibility(View.VISIBLE);
                above_textview.setText(address);

            } else {
                above_textview.setVisibility(View.GONE);
            }
            midleTextView.setText(type_desc + desc);
        } else {// 转发
            // Type 6 prefixes desc with the getShareType label for "cid" and shows "title"; type 7
            // prefixes desc with a link label and shows "LINK".
            above_textview.setVisibility(View.VISIBLE);
            if (type.equals("6")) {// 转发第一种
                above_textview.setText(getShareType((String) info.get("cid")) + desc);
                midleTextView.setText((String) info.get("title"));
            } else if (type.equals("7")) {// 转发第二种
                above_textview.setText("分享链接：" + desc);
                midleTextView.setText((String) info.get("LINK"));
            }
        }
        // When "time" is absent, the below text keeps the layout's default.
        if (time != null) {
            belowTextView.setText(time);
        }
        return convertView;
    }

    /**
     * Requires "filesize" and "state" as integer strings; a missing "uploadlength" counts as 0,
     * and a missing "desc" becomes an empty title.
     */
    private View initUploadVideoData(int childPosition) {
        View convertView = inflater.inflate(R.layout.camera_upload_list_item, null);
        HashMap<String, Object> info = videolist.get(childPosition);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageView delete = (ImageView) convertView.findViewById(R.id.head_imageview);
        addMoveListener(delete, info);
        ImageView button = (ImageView) convertView.findViewById(R.id.pause);
        ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.upload_progressbar);
        String ctime = (String) info.get("time");
        time.setText(ctime);
        String title = (String) info.get("desc") == null ? "" : (String) info.get("desc");
        name.setText("发布视频：" + title);
        // The bar's maximum is the file size and its progress is the uploaded length; for example,
        // "1000" and "250" fill a quarter of it.
        pb.setMax(Integer.parseInt((String) info.get("filesize")));
        int uploadsize = (String) info.get("uploadlength") == null ? 0 : Integer.parseInt((String) info.get("uploadlength"));
        pb.setProgress(uploadsize);
        int state = Integer.parseInt((String) info.get("state"));
        // State -1 shows the start icon and state 0 shows pause; any other state keeps the
        // layout's default icon.
        if (state == -1) {// 未启动
            button.setImageResource(R.drawable.upload_go_selector);
        } else if (state == 0) {// 为上传中
            button.setImageResource(R.drawable.upload_pause_selector);
        }
        button.setOnClickListener(new ClickEvent(info, button));
        return convertView;
    }

    /**
     * Bound to one row's map and its button, so a click acts on that row's task.
     */
    class ClickEvent implements View.OnClickListener {
        ImageView button;
        HashMap<String, Object> info;

        public ClickEvent(HashMap<String, Object> info, ImageView button) {
            this.button = button;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Called before the state is checked, and it needs the activity's binder to be
            // connected.
            ctx.binder.setTaskUploadState(true, info);
            int state = Integer.parseInt((String) info.get("state"));
            // -1 starts the task, switches to the pause icon and sets state "0"; 0 stops it and
            // sets state "-1". The next updateVideoList poll overwrites this value from the
            // binder.
            switch (state) {
            case -1:// 未启动
                ctx.binder.startUploadTask(info, false);
                button.setImageResource(R.drawable.upload_pause_selector);
                info.put("state", String.valueOf(0));
                break;
            case 0:// 为上传中
                ctx.binder.stopUploadTask(info);
                info.put("state", String.valueOf(-1));
                button.setImageResource(R.drawable.upload_go_selector);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come straight from the two lists, so both must have been set.
        return groupPosition == 0 ? uploadlist.size() : videolist.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return group.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Unlike child rows, group headers reuse convertView when it is given.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.upload_parent_item, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(getGroup(groupPosition).toString());
        ImageView image = (ImageView) convertView.findViewById(R.id.tubiao);
        title.setText(group[groupPosition]);
        // The arrow drawable follows the group's expanded state.
        if (isExpanded) {
            image.setBackgroundResource(R.drawable.upload_list_down);
        } else {
            image.setBackgroundResource(R.drawable.upload_list_up);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Outside edit mode the icon is hidden and no listener is attached.
     */
    private void addMoveListener(ImageView delete, final HashMap<String, Object> info) {
        if (isMove) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ctx).setMessage("是否要删除！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows with "sign" "v" are videos: the task is stopped, state is set
                            // to -1 and the row leaves videolist; any other row leaves uploadlist.
                            // Both kinds are then deleted from the DAO, and the shared lists mean
                            // the activity sees the removal too.
                            if (((String) info.get("sign")).equals("v")) {
                                ctx.binder.stopUploadTask(info);
                                info.put("state", String.valueOf(-1));
                                videolist.remove(info);
                            } else {
                                uploadlist.remove(info);
                            }
                            uploadDao.deleteById(info);
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", null).create().show();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the cid values 1, 2, 0, 9 and 4 to share labels; any other cid yields an empty prefix.
     */
    private String getShareType(String cid) {
        String type = "";
        if (cid.equals("1"))
            type = "分享来自乐视的电影：";
        else if (cid.equals("2"))
            type = "分享来自乐视的电视剧：";
        else if (cid.equals("0"))
            type = "分享来自乐视的直播：";
        else if (cid.equals("9"))
            type = "分享来自乐视的音乐：";
        else if (cid.equals("4"))
            type = "分享来自乐视的资讯：";
        return type;
    }

    /**
     * The caller must call notifyDataSetChanged afterwards for the rows to reflect the change, as
     * the activity does.
     */
    public void changeState(boolean state) {
        isMove = state;
    }
}
