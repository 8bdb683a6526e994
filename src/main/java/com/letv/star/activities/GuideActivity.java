/*
 * Shows a first-run guide as four full-screen pictures in a swipeable Workspace, with a row of
 * indicator images in mark_linear that follows the current screen. The Workspace reports each
 * screen change to SetScreenImage, which moves the highlighted indicator. Tapping the fourth
 * picture ends the guide: when started with the "ver" extra it just closes, otherwise it opens
 * LetvStarActivity and stores app_first_start as "1".
 */
package com.letv.star.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.letv.star.LetvApplication;
import com.letv.star.LetvStarActivity;
import com.letv.star.R;
import com.letv.star.custom.view.Workspace;
import com.letv.star.custom.view.Workspace.OnScreenChangedListener;
import com.letv.star.util.files.PreferenceUtil;

public class GuideActivity extends BaseActivity implements OnClickListener {
	
	Workspace workspace ;
	
	LinearLayout linearLayout;
	
	int lastIndex = 0;
	
	int screenWidth = 0;

	private ImageView firstImageView,secondImageView,thirdImageView,fourthImageView;
	
	boolean isVersionInfo = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		workspace = (Workspace)findViewById(R.id.guide_workspace);
		firstImageView = new ImageView(this);
		secondImageView = new ImageView(this);
		thirdImageView = new ImageView(this);
		fourthImageView = new ImageView(this);

		// Each picture is sized to the display width so the Workspace shows exactly one per
		// screen, and FIT_XY stretches the image to fill that box.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams lp = new LayoutParams(screenWidth, LayoutParams.FILL_PARENT);
		fourthImageView.setOnClickListener(this);
		firstImageView.setScaleType(ScaleType.FIT_XY);
		firstImageView.setLayoutParams(lp);
		secondImageView.setScaleType(ScaleType.FIT_XY);
		secondImageView.setLayoutParams(lp);
		thirdImageView.setScaleType(ScaleType.FIT_XY);
		thirdImageView.setLayoutParams(lp);
		fourthImageView.setScaleType(ScaleType.FIT_XY);
		fourthImageView.setLayoutParams(lp);
		try {
			firstImageView.setImageResource(R.drawable.guide_first);
			secondImageView.setImageResource(R.drawable.guide_second);
			thirdImageView.setImageResource(R.drawable.guide_third);
			fourthImageView.setImageResource(R.drawable.guide_fourth);
			workspace.addView(firstImageView);
			workspace.addView(secondImageView);
			workspace.addView(thirdImageView);
			workspace.addView(fourthImageView);
		} catch (OutOfMemoryError e) {
			// If decoding the pictures runs out of memory, the app's cached memory is cleared and
			// the guide closes instead of crashing.
			LetvApplication.getContext().clearStanderMemory();
			finish();
			System.gc();
		}
		workspace.setOnScreenChangedListener(new OnScreenChangedListener() {
			
			@Override
			public void OnScreenChanged(int childCount, int screenIndex) {
				SetScreenImage(screenIndex);				
			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.mark_linear);
		isVersionInfo = getIntent().getBooleanExtra("ver", false);
	}
	
	/**
	 * Indicator children are indexed like the screens, so index must be below linearLayout's child
	 * count. Moving from screen 0 to 2 sets child 0 to over and child 2 to on, while repeating the
	 * same index only reapplies on.
	 */
	private void SetScreenImage(int index){
		if (lastIndex != index) {
			((ImageView)linearLayout.getChildAt(lastIndex)).setImageResource(R.drawable.over);
		}
		ImageView iv = (ImageView )linearLayout.getChildAt(index);
		iv.setImageResource(R.drawable.on);
		lastIndex = index;
	}

	@Override
	public void onClick(View v) {
		// Only the fourth picture has this listener, so this is the guide's final tap.
		if (v.getId() == fourthImageView.getId()) {				
					if (isVersionInfo) {
						finish();
					}else{
						startActivity(new Intent(this,LetvStarActivity.class));
						PreferenceUtil.setGlobalInfo(this,"app_first_start", "1");
						finish();
					}
		}
		
	}
}
