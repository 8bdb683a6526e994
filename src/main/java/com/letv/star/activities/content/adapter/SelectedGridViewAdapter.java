/*
 * Shows a grid of selected users' avatars padded with placeholder cells. getCount reports at least
 * nine cells and otherwise pads the count to a multiple of three. getView fills the cells past the
 * real data with a placeholder image.
 */
package com.letv.star.activities.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.util.AsyncImageLoader;

import java.util.HashMap;

public class SelectedGridViewAdapter extends BaseListAdapter {

    public SelectedGridViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = datasArrayList.size();
        if (count < 9) {
            count = 9;
        } else {
            // Examples: 9 items give (3+1)*3 = 12, 10 give 12, 11 give 12, and 12 give 15. A count
            // that is already a multiple of three still gains a full empty row of three cells.
            count = (count / 3 + 1) * 3;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderView holderView;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_imageview, null);
            holderView = new HolderView();
            holderView.imageView = (ImageView) convertView.findViewById(R.id.item_imageview);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        int size = datasArrayList.size();
        // Cells from size up to getCount()-1 are padding and show the placeholder drawable.
        if (position >= size) {
            // ImageView多余的部分设置为之前设定的图片
            holderView.imageView.setImageResource(R.drawable.selected_gridview_item);
        } else {
            HashMap<String, Object> hashMap = datasArrayList.get(position);
            String picUrl = (String) hashMap.get("pic");
            // The URL is set as the tag before loading, since only the ImageView is passed to
            // loadDrawable.
            holderView.imageView.setTag(picUrl);
            if (picUrl == null || "".equals(picUrl)) {
                holderView.imageView.setImageResource(R.drawable.default_head);
            } else {
                // A new AsyncImageLoader is created on each bind of a cell that has a URL.
                AsyncImageLoader imageLoader = new AsyncImageLoader();
                imageLoader.loadDrawable(holderView.imageView);
            }
        }
        return convertView;
    }

    class HolderView {
        ImageView imageView;
    }

}
