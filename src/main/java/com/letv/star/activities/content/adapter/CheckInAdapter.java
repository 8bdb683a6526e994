/*
 * Binds each check-in row from the inherited list of maps, showing the "name" and "dist" strings
 * in a recycled row view. The choice marker is shown only on the row whose position equals the
 * number stored in the marker's tag. getView reuses the holder kept in the view's tag, sets the
 * marker, then initData fills the text.
 */
package com.letv.star.activities.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;

import java.util.HashMap;

/**
 * 签到页显示数据
 */
public class CheckInAdapter extends BaseListAdapter {

    public CheckInAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckinHolder holder;
        if (convertView == null) {

            holder = new CheckinHolder();
            convertView = inflater.inflate(R.layout.checkin_list_item, null);

            holder.addressname = (TextView) convertView.findViewById(R.id.addressName);
            holder.distace = (TextView) convertView.findViewById(R.id.distace);
            holder.choicebt = (ImageView) convertView.findViewById(R.id.choiceBt);

            convertView.setTag(holder);
        } else {
            holder = (CheckinHolder) convertView.getTag();
        }
        // the choice button's tag holds the selected position
        if (holder.choicebt.getTag() != null) {
            // The tag must be a String holding a decimal number, or parseInt throws. When the tag
            // is null, the marker keeps whatever visibility the recycled view last had.
            int choiceposition = Integer.parseInt((String) holder.choicebt.getTag());
            if (choiceposition == position) {
                holder.choicebt.setVisibility(View.VISIBLE);
            } else {
                holder.choicebt.setVisibility(View.INVISIBLE);
            }
        }

        initData(position, holder);


        return convertView;
    }

    private void initData(int position, CheckinHolder holder) {
        // position must be inside datasArrayList. Both values are cast to String, so a value of
        // any other type throws ClassCastException.
        HashMap<String, Object> map = datasArrayList.get(position);
        String name = (String) map.get("name");
        String dist = (String) map.get("dist");

        holder.addressname.setText(name);
        holder.distace.setText(dist);

    }

    public class CheckinHolder {

        TextView addressname;
        TextView distace;
        public ImageView choicebt;
    }

}
