/*
 * Shows an album's detail page entirely from intent extras: url, params and parser all return
 * null, and the data comes from the "data" map and the "average" string. initData takes the
 * "single" string map for the cid and display fields and the "vids" list for the first video, then
 * displayChanelDetails fills the image, title and SquareChanelLayout4 labels. Clicking item
 * position 5 in that layout plays the first vid with the album's cid and title.
 */
package com.letv.star.activities.square;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.SquareChanelLayout4;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 专辑详情页
 */
@SuppressWarnings("rawtypes")
public class AlbumDetailActivity extends BaseLoadingActivity implements
		BaseFeedLayout.OnItemClickListener {
	private HashMap<String, Object> info;
	private SquareChanelLayout4 chanellayout4;
	private ImageView bigImg;
	private TextView tvdesc;
	private String imgUrl;
	private String title;
	private String averageRating;
	private String cid;
	private ArrayList<String> vids;
	private String vid;

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.album_detail_layout);
		initFindViews();
		hideTopRight(true);
	}

	private void initFindViews() {
		bigImg = (ImageView) findViewById(R.id.bigImg);
		chanellayout4 = (SquareChanelLayout4) findViewById(R.id.chanelLayout4);
		chanellayout4.setOnItemClickListener(this);
		tvdesc = (TextView) findViewById(R.id.desc);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			info = (HashMap<String, Object>) intent
					.getSerializableExtra("data");
			String average = intent.getStringExtra("average");
			averageRating = average;
			// When "data" is present, it must hold a "single" map and a non-empty "vids" list, or
			// the next lines throw; only vids.get(0) is ever played.
			if (info != null) {
				HashMap<String, String> singlemap = (HashMap<String, String>) info
						.get("single");
				cid = singlemap.get("cid");
				vids = (ArrayList<String>) info.get("vids");
				vid = vids.get(0);
				displayChanelDetails(singlemap);
			}
		}
	}

	/** 显示相关数据 **/
	public void displayChanelDetails(Map<String, String> info) {
		imgUrl = info.get("img");
		// The image URL is stored as the view's tag before the view is handed to
		// LoadCacheImageTask.
		bigImg.setTag(imgUrl);
		AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), bigImg);

		title = info.get("name");
		setTopSTitle(title);

		String years = info.get("rdate");
		// Keeps only the part before the first dash, e.g. "2010-05-01" becomes "2010"; a value
		// without a dash is shown unchanged.
		if (years != null && years.contains("-")) {
			years = years.substring(0, years.indexOf("-"));
		}
		String director = info.get("director");
		LogUtil.log("displayChanelDetails", "director&&" + director);
		String actor = info.get("actor");
		String desc = info.get("desc");
		String duration = info.get("duration");

		chanellayout4.setVisibility(View.VISIBLE);
		chanellayout4.setName(title);
		chanellayout4.setYear("年份：" + years);
		chanellayout4.setLength("时间：" + ToolUtil.tansferMinitute(duration));
		chanellayout4.setDirector("导演：" + director);
		chanellayout4.setActor("主演：" + actor);
		chanellayout4.setImageViewPic(imgUrl);

		// 打分处理
		chanellayout4.setRating(averageRating);
		chanellayout4.setAverageRating(averageRating);
		tvdesc.setText("   " + desc);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return null;
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public void onItemClick(View v, int position) {
		// Only position 5 acts; every other click is ignored.
		switch (position) {
		case 5: // 播放

			play(vid);
			break;
		default:
			break;
		}
	}

	public void play(String vid) {
		ToolUtil.playSquareVedio(this, cid, vid, "0", title);
	}

}
