/*
 * Stand-in for the native player library's MediaController: the playback control bar.
 * Written for this project from its callers; not the vendor's code.
 * It is the system android.widget.MediaController; the channel type is only kept.
 */
package com.media;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	private boolean mIsLive = false;

	public MediaController(Context context) {
		super(context);
	}

	/** 频道类型: true = 直播 */
	public void setChnelType(boolean isLive) {
		mIsLive = isLive;
	}
}
