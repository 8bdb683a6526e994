/*
 * Stand-in for the native player library's NativePlayer: the library's MediaPlayer.
 * Written for this project from its callers; not the vendor's code.
 * No decoder is bundled here: it is the system android.media.MediaPlayer unchanged.
 */
package com.media;

import android.media.MediaPlayer;

public class NativePlayer extends MediaPlayer {

	public NativePlayer() {
		super();
	}

	/**
	 * 加载进度回调: percent 100 = loaded, anything below = still loading.
	 */
	public interface OnLoadingPerListener {
		void onLoadingPer(MediaPlayer mp, int percent);
	}
}
