/*
 * Renders a friend-selection list in which each row shows an avatar, a nickname, a marker when the
 * item's "selected" is "1", and a letter header above the first row of each pinyin group. Rows are
 * recycled through a ViewHolder kept in the view's tag. initData reads the map at the position and
 * the one before it to decide whether to show the header. Avatar loading goes to AsynTaskManager
 * with the ImageView whose tag holds the URL. While isBusy() is true, the default icon is shown
 * instead.
 */
package com.letv.star.activities.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.util.ToolUtil;

import java.util.HashMap;

public class SelectUserAdapter extends BaseListAdapter {

    /**
     * Header text used for the group whose letter is "#", in place of the "#" itself.
     */
    private static final String historySelectedUsers = "圈人记录";

    public SelectUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_friends_item, null);
            holder = new ViewHolder();
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
            holder.aboveTextView = (TextView) convertView.findViewById(R.id.above_textview);
            holder.operateButton = (ImageView) convertView.findViewById(R.id.operate_button);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(position, holder);

        return convertView;
    }

    private void initData(int position, ViewHolder holder) {

        int length = datasArrayList.size();
        // Positions at or past the list size leave the row as the recycled view had it.
        if (position < length) {
            HashMap<String, Object> itemMap = datasArrayList.get(position);
            holder.alpha.setVisibility(View.GONE);
            String picUrl = (String) itemMap.get("pic");
            // Only the ImageView, carrying this URL in its tag, is handed to the loading task.
            holder.iconImageView.setTag(picUrl);
            if (picUrl == null || "".equals(picUrl)) {
                holder.iconImageView.setImageResource(R.drawable.icon_person_default);
            } else {
                if (isBusy()) {
                    // When isBusy() is true no load starts, so the avatar stays on the default
                    // icon until the row is bound again.
                    holder.iconImageView.setImageResource(R.drawable.icon_person_default);
                } else {
                    AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.iconImageView);
                }
            }

            String name = (String) itemMap.get("nick");
            if (name != null && !"".equals(name)) {
                holder.aboveTextView.setText(name);
            } else {
                // An empty or missing nick is written as empty text so that a recycled row never
                // keeps the previous user's name.
                holder.aboveTextView.setText("");
            }
            String selected = (String) itemMap.get("selected");
            // Only the exact string "1" counts as selected; null or any other value hides the
            // marker.
            if ("1".equals(selected)) {
                holder.operateButton.setVisibility(View.VISIBLE);
            } else {
                holder.operateButton.setVisibility(View.GONE);
            }
            // show the alphabet header when the first letter differs from the previous item
            if (itemMap.get("pinyin") != null) {
                // The header shows when this item's letter differs from the previous item's. For
                // example, a previous "A" and a current "B" show "B", and two "A" items in a row
                // hide it. At position 0 previewStr stays empty, so the first row gets a header
                // unless currentStr is also empty.
                String currentStr = ToolUtil.getAlpha((String) itemMap.get("pinyin"));
            String previewStr = "";
            HashMap<String, Object> premap;
            if (position - 1 >= 0) {
                premap = datasArrayList.get(position - 1);
            } else {
                premap = null;
            }
            if (premap != null) {
                previewStr = ToolUtil.getAlpha((String) premap.get("pinyin"));
            }
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                // The "#" group is labelled with historySelectedUsers instead of the letter.
                if ("#".equals(currentStr)) {
                    holder.alpha.setText(historySelectedUsers);

                } else {
                    holder.alpha.setText(currentStr);
                }

            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            }else{
                // Items without a "pinyin" value never show a header.
                holder.alpha.setVisibility(View.GONE);
            }


        }

    }

    public class ViewHolder {

        ImageView iconImageView;
        String uerId;
        TextView aboveTextView;
        public ImageView operateButton;
        TextView alpha;
    }

}
