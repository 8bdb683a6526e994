/*
 * Stand-in for the native player library's VideoView: a view that plays one video URI.
 * Written for this project from its callers; not the vendor's code.
 * It is the system android.widget.VideoView (prepared/completion/error listeners, start, seekTo,
 * stopPlayback ... come from there). The loading-percent listener is fed from the player's
 * buffering info: 0 when buffering starts, 100 when it ends.
 */
package com.media;

import android.content.Context;
import android.media.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	private NativePlayer.OnLoadingPerListener mOnLoadingPerListener;

	public VideoView(Context context) {
		super(context);
		setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mOnLoadingPerListener == null) {
					return false;
				}
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mOnLoadingPerListener.onLoadingPer(mp, 0);
					return true;
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mOnLoadingPerListener.onLoadingPer(mp, 100);
					return true;
				}
				return false;
			}
		});
	}

	/** 视频标题 */
	public void setVideoTitle(String title) {
	}

	/** 加载进度监听 */
	public void setOnLoadingPerListener(NativePlayer.OnLoadingPerListener listener) {
		mOnLoadingPerListener = listener;
	}
}
