package com.letv.star.activities.base.activities;

import android.app.Activity;

/**
 * The root Activity of BaseActivity (Guide, LetvStar) and ImageViewZoom. Those screens
 * use only the plain Activity API, so it adds nothing.
 */
public class ClearActivity extends Activity {

}
