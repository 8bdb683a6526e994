/*
 * Shows a sectioned list of shared media content grouped by the "cid" category. For each row,
 * initData compares its cid with the previous row's to decide whether to show a category header
 * titled from the type array. displayContent then picks one of two image views by "isalbum" and
 * fills the title and detail lines according to the category. The header's "more" button calls
 * goToChanelContent, which opens a channel screen. Image loads go through AsynTaskManager and
 * start only when isBusy() is false and isInitState() is true.
 */
package com.letv.star.activities.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.square.SquareChanelContentActivity;
import com.letv.star.activities.square.TVListActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.statistics.SysUtil;
import com.letv.star.util.ToolUtil;

import java.util.HashMap;

public class ShareContentAdapter extends BaseListAdapter {

    private String yearAll = null;
    /**
     * Titles used by the switch in initData: cid 1, 2, 4, 9 and 0 map to indexes 0 to 4.
     */
    String[] type = {"电影", "电视剧", "资讯", "音乐", "直播"};
    int[] typeIndex = {1, 2, 4, 9};

    public ShareContentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.content_share_item, null);
            holder = new ViewHolder();

            holder.imgListHead = (ImageView) convertView.findViewById(R.id.icon_imageview);
            holder.imgListHead_h = (ImageView) convertView.findViewById(R.id.icon_imageview_other);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtSpecial = (TextView) convertView.findViewById(R.id.txtSpecial);
            holder.txtDirector = (TextView) convertView.findViewById(R.id.txtDirector);
            holder.txtActor = (TextView) convertView.findViewById(R.id.txtActor);
            holder.toplayout = (RelativeLayout) convertView.findViewById(R.id.share_title_layout);
            holder.typetitle = (TextView) convertView.findViewById(R.id.type_title);
            holder.more = (TextView) convertView.findViewById(R.id.more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(position, holder);

        return convertView;
    }

    protected void initData(int position, ViewHolder holder) {
        HashMap<String, Object> itemMap = datasArrayList.get(position);
        // Declared final so the "more" click listener can capture the row's cid.
        final String cid = (String) itemMap.get("cid");
        HashMap<String, Object> premap;
        // At position 0 preCid stays empty, so any non-empty cid differs from it and the first row
        // always gets a header.
        String preCid = "";
        if (position - 1 >= 0) {
            premap = datasArrayList.get(position - 1);
        } else {
            premap = null;
        }
        if (premap != null) {
            preCid = (String) premap.get("cid");
        }
        // show the category title only for the first item of each category
        if (!preCid.equals(cid)) {
            holder.toplayout.setVisibility(View.VISIBLE);

            String name = "";
            if (!TextUtils.isEmpty(cid)) {
                // A non-numeric cid makes parseInt throw. A cid outside 1, 2, 4, 9 and 0 leaves
                // the title empty; for example cid "4" gives type[2].
                int cidindex = Integer.parseInt(cid);
                switch (cidindex) {
                    case 1:
                        name = type[0];
                        break;
                    case 2:
                        name = type[1];
                        break;
                    case 4:
                        name = type[2];
                        break;
                    case 9:
                        name = type[3];
                        break;
                    case 0:
                        name = type[4];
                        break;
                }
            }
            holder.typetitle.setText(name);
        } else {
            holder.toplayout.setVisibility(View.GONE);
        }
        displayContent(itemMap, holder);
        // A new listener is set on each bind, replacing the one from the recycled view's earlier
        // item, so "more" opens the category of the row now shown.
        holder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToChanelContent(cid);
            }
        });

    }

    public void displayContent(HashMap<String, Object> info, ViewHolder holder) {
        String cid = "";

        String isablum = "";
        cid = (String) info.get("cid");

        isablum = (String) info.get("isalbum");


        String imgUrl = (String) info.get("img");

        if (!TextUtils.isEmpty(imgUrl)) {
            // Rows whose isalbum is "0" use imgListHead_h, sized 60x45 dp for cid "0" and 78x56 dp
            // otherwise, converted to pixels by the density. For example, at density 2.0, 60x45 dp
            // becomes 120x90 px.
            if (isablum.equals("0")) {
                if(cid.equals("0")){
                   RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams((int)(60 * SysUtil.getDensity(context)), (int)(45 * SysUtil.getDensity(context)));
                    holder.imgListHead_h.setLayoutParams(relp);
                }else{
                    RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams((int)(78 * SysUtil.getDensity(context)), (int) (56*SysUtil.getDensity(context)));
                    holder.imgListHead_h.setLayoutParams(relp);
                }
                holder.imgListHead_h.setTag(imgUrl);
                holder.imgListHead_h.setVisibility(View.VISIBLE);
                holder.imgListHead.setVisibility(View.GONE);
                // If isBusy() is false and isInitState() is also false, nothing is set, and the
                // recycled view keeps its previous image.
                if(isBusy()){
                    holder.imgListHead_h.setImageResource(R.drawable.default_load);
                }else if(isInitState()){
                    AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead_h);
                }
            } else {
                holder.imgListHead.setTag(imgUrl);
                holder.imgListHead_h.setVisibility(View.GONE);
                holder.imgListHead.setVisibility(View.VISIBLE);
                if(isBusy()){
                    holder.imgListHead.setImageResource(R.drawable.default_load_h);
                }else if(isInitState()){
                    AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead);
                }

            }
        } else {
            if (isablum.equals("0")) {
                holder.imgListHead.setVisibility(View.GONE);
                holder.imgListHead_h.setVisibility(View.VISIBLE);
                // With no URL the tag is cleared and the placeholder is set directly, so no load
                // is started.
                holder.imgListHead_h.setTag(null);
                holder.imgListHead_h.setImageResource(R.drawable.default_load);
            } else {
                holder.imgListHead_h.setVisibility(View.GONE);
                holder.imgListHead.setVisibility(View.VISIBLE);
                holder.imgListHead.setTag(null);
                holder.imgListHead.setImageResource(R.drawable.default_load_h);

            }

        }


        String title = "";
        title = (String) info.get("name");
        // An empty name leaves the text unchanged, so a recycled row can still show the previous
        // item's title; the detail lines below behave the same way.
        if (!TextUtils.isEmpty(title)) {
            holder.txtTitle.setText(title);
        }
        if (!TextUtils.isEmpty(cid)) {


            String years = "";
            years = (String) info.get("rdate");
            // Keeps only the text before the first "-", so "2010-05-01" becomes "2010".
            if (years.contains("-")) {
                int index = years.indexOf("-");
                years = years.substring(0,index);
            }
            String director = "";
            director = (String) info.get("director");
            String actor = "";
            actor = (String) info.get("actor");
            String duration="";
            duration=(String)info.get("duration");

            // All three detail lines are made visible first, and each category branch below hides
            // the ones it does not use.
            holder.txtDirector.setVisibility(View.VISIBLE);
            holder.txtSpecial.setVisibility(View.VISIBLE);
            holder.txtActor.setVisibility(View.VISIBLE);

            // Album rows show the year, director and lead actor, each with its label, and skip any
            // value that is empty.
            if (isablum.equals("1")) {
                if(!TextUtils.isEmpty(years)){
                    holder.txtSpecial.setText("年份：" + years);
                }
                if(!TextUtils.isEmpty(director)){
                    holder.txtDirector.setText("导演：" + director);
                }
                if(!TextUtils.isEmpty(actor)){
                    holder.txtActor.setText("主演：" + actor);
                }
            } else {
                // Non-album rows with cid "9" show only the raw actor text.
                if (cid.equals("9")) {
                    holder.txtDirector.setVisibility(View.GONE);
                    holder.txtSpecial.setVisibility(View.GONE);
                    holder.txtActor.setText(actor);
                } else if (cid.equals("4")||cid.equals("2")||cid.equals("1")) {

                    holder.txtDirector.setVisibility(View.GONE);
                    holder.txtSpecial.setVisibility(View.GONE);
                    // For cid 4, 2 and 1 the actor line shows the duration converted by
                    // ToolUtil.tansferMinitute, after the "时间：" label.
                    holder.txtActor.setText("时间："+ToolUtil.tansferMinitute(duration));

                } else if(cid.equals("0")){

                    // For cid "0" the year and actor are shown without labels. Any other non-album
                    // cid leaves all three lines visible with their previous text.
                    holder.txtDirector.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(years)){
                        holder.txtSpecial.setText(years);
                    }
                    if(!TextUtils.isEmpty(actor)){
                        holder.txtActor.setText(actor);
                    }

                }
            }

        }

    }

    public class ViewHolder {
        public TextView more;
        public RelativeLayout toplayout;
        public TextView typetitle;
        public ImageView imgListHead = null;
        public ImageView imgListHead_h = null;
        public TextView txtTitle = null;
        public TextView txtSpecial = null;
        public TextView txtDirector = null;
        public TextView txtActor = null;
    }

    /**
     * cid "0" opens TVListActivity with no extras. Any other cid, null included, opens
     * SquareChanelContentActivity with the cid passed as the "cid" extra.
     */
    public void goToChanelContent(String cid) {
        Intent intent = new Intent();
        if ("0".equals(cid)) {
            intent.setClass(context,TVListActivity.class);
        } else {
            intent.setClass(context, SquareChanelContentActivity.class);
            intent.putExtra("cid", cid);
        }
        context.startActivity(intent);
    }
}
