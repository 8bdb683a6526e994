/*
 * A transparent picker for one of six publish actions that returns the user's choice to the
 * calling activity and then closes. Each action image sets RESULT_OK with an "operate" extra
 * holding the clicked view's id. A click on the top layout matches no case, so the activity closes
 * without setting a result.
 */
package com.letv.star.activities.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.star.R;

public class TimeLinePublishShowActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout topRelativeLayout;
	private ImageView publish_show_take_photo_imageview;
	private ImageView publish_show_vedio_imageview;
	private ImageView publish_show_text_imageview;
	private ImageView publish_show_local_photo_imageview;
	private ImageView publish_show_local_vedio_imageview;
	private ImageView publish_show_location_imageview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout is inflated with it.
		setTheme(R.style.Transparent);
		setContentView(R.layout.timline_publish_show_item);
		topRelativeLayout = (RelativeLayout) findViewById(R.id.top_layout);
		publish_show_take_photo_imageview = (ImageView) findViewById(R.id.publish_show_take_photo_imageview);
		publish_show_vedio_imageview = (ImageView) findViewById(R.id.publish_show_vedio_imageview);
		publish_show_text_imageview = (ImageView) findViewById(R.id.publish_show_text_imageview);
		
		publish_show_local_photo_imageview = (ImageView) findViewById(R.id.publish_show_local_photo_imageview);
		publish_show_local_vedio_imageview = (ImageView) findViewById(R.id.publish_show_local_vedio_imageview);
		publish_show_location_imageview = (ImageView) findViewById(R.id.publish_show_location_imageview);
		// The top layout shares this listener, so a tap outside the icons also reaches onClick and
		// closes the screen.
		topRelativeLayout.setOnClickListener(this);
		publish_show_take_photo_imageview.setOnClickListener(this);
		publish_show_vedio_imageview.setOnClickListener(this);
		publish_show_text_imageview.setOnClickListener(this);
		publish_show_local_photo_imageview.setOnClickListener(this);
		publish_show_local_vedio_imageview.setOnClickListener(this);
		publish_show_location_imageview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.publish_show_vedio_imageview:
			// The extra is the resource id itself, so the caller must compare it with the same
			// R.id constants.
			intent.putExtra("operate", R.id.publish_show_vedio_imageview);
			setResult(Activity.RESULT_OK, intent);
			break;
		case R.id.publish_show_take_photo_imageview:
			intent.putExtra("operate", R.id.publish_show_take_photo_imageview);
			setResult(Activity.RESULT_OK, intent);
			break;
			
		case R.id.publish_show_text_imageview:
			intent.putExtra("operate", R.id.publish_show_text_imageview);
			setResult(Activity.RESULT_OK, intent);
			break;
			
		case R.id.publish_show_local_vedio_imageview:
			intent.putExtra("operate", R.id.publish_show_local_vedio_imageview);
			setResult(Activity.RESULT_OK, intent);
			break;
			
		case R.id.publish_show_local_photo_imageview:
			intent.putExtra("operate", R.id.publish_show_local_photo_imageview);
			setResult(Activity.RESULT_OK, intent);
			break;
			
		case R.id.publish_show_location_imageview:
			intent.putExtra("operate", R.id.publish_show_location_imageview);
			setResult(Activity.RESULT_OK, intent);
			break;
		}
		// Runs for every click, including the top layout, where no result has been set.
		finish();
	}
	
}
