/*
 * Shows a full-screen TouchRectView and, when back is pressed, hands the view's four touch edges
 * to the calling activity as an OK result.
 */
package com.letv.star.activities.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.letv.star.activities.maps.views.TouchRectView;

public class LayerOperateActivity extends Activity {

	TouchRectView touchRectView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The view is kept in a field so exit can read its edges later.
		touchRectView = new TouchRectView(this);
		setContentView(touchRectView);
		
		
	}

	// Every key is consumed; back returns the selected rectangle to the caller.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return true;
	}
	
	private void exit() {
		Intent intent = new Intent();
		intent.putExtra("left", touchRectView.getTouchLeft());
		intent.putExtra("top", touchRectView.getTouchTop());
		intent.putExtra("right", touchRectView.getTouchRight());
		intent.putExtra("bottom", touchRectView.getTouchBottom());
		
		// The result is set before finish so that it reaches the caller's onActivityResult.
		setResult(RESULT_OK, intent);
		LayerOperateActivity.this.finish();
	}

}
