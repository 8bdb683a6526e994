/*
 * Stand-in for the native player library's MediaController: the playback control bar.
 * Written for this project from its callers; not the vendor's code.
 * It is the system android.widget.MediaController; the channel type changes nothing.
 */
package com.media;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}

	/** 频道类型: true = 直播 */
	public void setChnelType(boolean isLive) {
	}
}
