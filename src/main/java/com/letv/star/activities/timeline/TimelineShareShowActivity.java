/*
 * A transparent menu of channel categories; each image opens the matching channel screen and then
 * closes the menu. Each click maps to a channel id string, following the code table in onClick.
 * goToChanelContent sends "0" to TVListActivity and any other id to SquareChanelContentActivity
 * with a "cid" extra. A click on the top layout opens nothing and only closes the menu.
 */
package com.letv.star.activities.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.star.R;
import com.letv.star.activities.square.SquareChanelContentActivity;
import com.letv.star.activities.square.TVListActivity;

public class TimelineShareShowActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout topRelativeLayout;
	private ImageView share_show_zhibo_imageview;
	private ImageView share_show_catton_imageview;
	private ImageView share_show_film_imageview;
	private ImageView share_show_drama_imageview;
	private ImageView share_show_sports_imageview;
	private ImageView share_show_movies_imagView;
	private ImageView share_show_music_imageview;
	private ImageView share_show_entertain_imageview;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout is inflated with it.
		setTheme(R.style.Transparent);
		setContentView(R.layout.timline_share_show_item);
		topRelativeLayout = (RelativeLayout) findViewById(R.id.top_layout);
		share_show_zhibo_imageview = (ImageView) findViewById(R.id.share_show_zhibo_imageview);
		share_show_catton_imageview = (ImageView) findViewById(R.id.share_show_catton_imageview);
		share_show_film_imageview = (ImageView) findViewById(R.id.share_show_film_imageview);
		share_show_drama_imageview = (ImageView) findViewById(R.id.share_show_drama_imageview);
		share_show_sports_imageview = (ImageView) findViewById(R.id.share_show_sports_imageview);
		
		share_show_movies_imagView = (ImageView) findViewById(R.id.share_show_movies_imageview);
		share_show_music_imageview = (ImageView) findViewById(R.id.share_show_music_imageview);
		share_show_entertain_imageview = (ImageView) findViewById(R.id.share_show_entertain_imageview);
		
		// The top layout shares this listener but matches no case, so it only closes the menu.
		topRelativeLayout.setOnClickListener(this);
		share_show_zhibo_imageview.setOnClickListener(this);
		share_show_catton_imageview.setOnClickListener(this);
		share_show_film_imageview.setOnClickListener(this);
		share_show_drama_imageview.setOnClickListener(this);
		share_show_sports_imageview.setOnClickListener(this);
		share_show_movies_imagView.setOnClickListener(this);
		share_show_music_imageview.setOnClickListener(this);
		share_show_entertain_imageview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//0 : 直播		1 -> 电影	2 -> 电视剧	3 -> 动漫	4 -> 综艺	9 -> 音乐	11 -> 微电影	12 -> 体育
		switch (v.getId()) {
		case R.id.share_show_zhibo_imageview:
			// Id "0" opens the live list; every other case passes its id to the channel content
			// screen.
			goToChanelContent("0");
			break;
			
		case R.id.share_show_sports_imageview:
			goToChanelContent("12");
			break;
			
		case R.id.share_show_drama_imageview:
			goToChanelContent("2");
			break;
			
		case R.id.share_show_film_imageview:
			goToChanelContent("1");
			break;
			
		case R.id.share_show_catton_imageview:
			goToChanelContent("3");
			break;
			
		case R.id.share_show_music_imageview:
			goToChanelContent("9");
			break;
			
		case R.id.share_show_entertain_imageview:
			goToChanelContent("4");
			break;
		case R.id.share_show_movies_imageview:
			goToChanelContent("11");
			break;

		}
		// Runs after the target activity is started, so the menu is gone when the user returns; it
		// also runs for clicks that started nothing.
		this.finish();
	}
	
	public void goToChanelContent(String cid){
		Intent intent = new Intent();
		// All callers here pass string literals, so cid is never null; TVListActivity gets no cid
		// extra.
		if(cid.equals("0")){
			intent.setClass(this, TVListActivity.class);
		}else {
			intent.setClass(this, SquareChanelContentActivity.class);
			intent.putExtra("cid", cid);
		}
		startActivity(intent);
	}
	
}
