package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.letv.star.R;

/**
 * MyImageView is the picture / video frame of feed and chat rows (id v_pic,
 * receiver_v_pic). Until LoadTimeLineCacheImageTask sets the real bitmap, setDefaultBitmap shows a
 * placeholder with the picture's proportions, taken from its "W*H" size, so the row keeps its
 * height when the picture arrives.
 */
public class MyImageView extends ImageView {
	/**
	 * 占位图长边(dp)
	 */
	private static final int DEFAULT_SIDE = 120;
	private static final int DEFAULT_BG = 0xffe5e5e5;
	private boolean isVideo = false;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 视频截图用视频的默认图
	 */
	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * 按图片尺寸("宽*高")显示默认图，没有尺寸时直接显示默认图
	 */
	public void setDefaultBitmap(String imgSize) {
		int res = isVideo ? R.drawable.default_load_h : R.drawable.default_load;
		if (TextUtils.isEmpty(imgSize)) {
			setImageResource(res);
			return;
		}
		String[] size = imgSize.split("\\*");
		int w = Integer.parseInt(size[0]);
		int h = Integer.parseInt(size[1]);
		float scale = DEFAULT_SIDE * getResources().getDisplayMetrics().density / Math.max(w, h);
		int bw = Math.max(1, (int) (w * scale));
		int bh = Math.max(1, (int) (h * scale));
		Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(DEFAULT_BG);
		// 默认图居中画在占位图上
		Drawable d = getResources().getDrawable(res);
		int dw = Math.min(d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : bw, bw);
		int dh = Math.min(d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : bh, bh);
		int left = (bw - dw) / 2;
		int top = (bh - dh) / 2;
		d.setBounds(left, top, left + dw, top + dh);
		d.draw(canvas);
		setImageBitmap(bmp);
	}
}
