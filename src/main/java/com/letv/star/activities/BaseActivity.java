/*
 * Base screen for the app's activities: it hides the title bar and sets a repeating background
 * before the parent onCreate runs, and holds paging counters and list fields that subclasses
 * share.
 */
package com.letv.star.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.ClearActivity;
import com.letv.star.util.PageBean;

public class BaseActivity extends ClearActivity {
	
	
	public int curPage = 1, pageSize = 10, totalSize = 0, oldPosition;
	
	public View loadbt;
	
	public PageBean page;

	public ListView lv;
	
	public boolean hasFoot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.all_bg_repeat);
		super.onCreate(savedInstanceState);
	}
	
	
}
