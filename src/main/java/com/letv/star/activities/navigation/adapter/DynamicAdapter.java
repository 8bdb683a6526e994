/*
 * Binds feed rows, each a HashMap of string fields, into recycled dynamic_item views. getView
 * inflates a row once and caches its child views in a ViewHolder, then initData fills the text,
 * time, avatar and optional video or picture thumbnail. Each image view gets its URL as a tag.
 * Images load through the shared AsynTaskManager unless the list reports busy, in which case
 * placeholders are shown. DynamicActivity later requeues loads from those tags.
 */
package com.letv.star.activities.navigation.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.util.DateUtil;
import com.letv.star.util.LogUtil;

import java.util.HashMap;

public class DynamicAdapter extends BaseListAdapter {

    /**
     * Holds a row's child views so reused rows skip findViewById. It is filled only in getView's
     * inflate branch.
     */
    class ViewHolder {
        TextView aboveTextView;
        TextView midleTextView;
        TextView belowTextView;
        ImageView iconImageView;
        FrameLayout imageLayout;
        FrameLayout vedioLayout;
        ImageView vedioImageView;
        ImageView pictureImageView;
    }

    public DynamicAdapter(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored as the view tag. A reused row's tag is that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.dynamic_item, null);
            viewHolder.aboveTextView = (TextView) convertView
                    .findViewById(R.id.above_textview);
            viewHolder.midleTextView = (TextView) convertView
                    .findViewById(R.id.midle_textview);
            viewHolder.belowTextView = (TextView) convertView
                    .findViewById(R.id.below_textview);
            viewHolder.iconImageView = (ImageView) convertView
                    .findViewById(R.id.icon_imageview);
            viewHolder.imageLayout = (FrameLayout) convertView
                    .findViewById(R.id.image_layout);
            viewHolder.pictureImageView = (ImageView) convertView
                    .findViewById(R.id.picture_imageview);
            viewHolder.vedioImageView = (ImageView) convertView
                    .findViewById(R.id.vedio_imageview);
            viewHolder.vedioLayout = (FrameLayout) convertView
                    .findViewById(R.id.vedio_image_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initData(position, viewHolder);
        return convertView;
    }

    private void initData(int position, ViewHolder holder) {
        // datasArrayList is inherited, and position must be within it.
        final HashMap<String, Object> itemMap = datasArrayList.get(position);
        String otherUserName = (String) itemMap.get("ounick");
        String desc = (String) itemMap.get("desc");
        // The name and text show as name:desc, so Tom and hi give Tom:hi. If either is missing,
        // the view keeps what it held, which for a reused row is the previous item's text.
        if (otherUserName != null && desc != null) {
            String midleString = otherUserName + ":" + desc;
            holder.midleTextView.setText(midleString);
        }
        String tldesc = (String) itemMap.get("tldesc");
        String timeStamp = (String) itemMap.get("time");
        // The string timestamp is formatted by DateUtil.getTimeStr; a missing one leaves the prior
        // text.
        if (timeStamp != null) {
            String time = DateUtil.getTimeStr(timeStamp);
            holder.belowTextView.setText(time);
        }
        String iconUrl = (String) itemMap.get("oupic");
        // The URL tag is set before any load so the view can be reloaded from it later. When busy,
        // the default avatar is shown. When idle, the avatar loads only in the initial state;
        // otherwise the view keeps its current image until it is requeued.
        if (iconUrl != null) {
            holder.iconImageView.setTag(iconUrl);
            if (isBusy()) {
                holder.iconImageView
                        .setImageResource(R.drawable.icon_person_default);
            } else {
                if (isInitState()) {
                    AsynTaskManager.getInstance().execute(
                            new LoadCacheImageTask(), holder.iconImageView);
                }
            }
        }
        String cat = (String) itemMap.get("tlcat");
        String imgUrl = (String) itemMap.get("url");
        // Both image views get the URL tag, null included, so a reused row never keeps the
        // previous item's URL.
        holder.vedioImageView.setTag(imgUrl);
        holder.pictureImageView.setTag(imgUrl);
        if (cat != null) {
            LogUtil.log("isbusy:" + isBusy());
            // tlcat "1" or "6" shows the video frame, "2" shows the picture, and anything else or
            // null hides the image area.
            if ("1".equals(cat) || "6".equals(cat)) {
                holder.aboveTextView.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.pictureImageView.setVisibility(View.GONE);
                holder.vedioLayout.setVisibility(View.VISIBLE);
                // An empty URL starts no load and leaves whatever image the view already held.
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (isBusy()) {
                        holder.vedioImageView
                                .setImageResource(R.drawable.default_load_h);
                    } else {
                        AsynTaskManager.getInstance().execute(
                                new LoadCacheImageTask(), holder.vedioImageView);
                    }
                }
            } else if ("2".equals(cat)) {
                holder.aboveTextView.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.pictureImageView.setVisibility(View.VISIBLE);
                holder.vedioLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (isBusy()) {
                        holder.pictureImageView
                                .setImageResource(R.drawable.default_load_h);
                    } else {
                        AsynTaskManager.getInstance().execute(
                                new LoadCacheImageTask(), holder.pictureImageView);
                    }
                }
            } else {
                // Other categories hide the image area; aboveTextView's visibility is decided
                // below from tldesc.
                holder.imageLayout.setVisibility(View.GONE);
                holder.belowTextView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.belowTextView.setVisibility(View.VISIBLE);
        }
        // This runs after the category branches, so a non-empty tldesc shows the above text even
        // where those branches hid it.
        if (!TextUtils.isEmpty(tldesc)) {
            holder.aboveTextView.setText(tldesc);
            holder.aboveTextView.setVisibility(View.VISIBLE);
        } else {
            holder.aboveTextView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a reused row opens the profile of its current
        // item. A missing ouid does nothing.
        holder.iconImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String friendId = (String) itemMap.get("ouid");
                if (friendId != null) {
                    Intent intent = new Intent(context, PersonInfoActivity.class);
                    intent.putExtra("ouid", friendId);
                    context.startActivity(intent);
                }
            }
        });
    }
}
