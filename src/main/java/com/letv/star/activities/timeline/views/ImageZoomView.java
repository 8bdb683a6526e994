package com.letv.star.activities.timeline.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * The zoomed picture (ImageViewZoomActivity, LoadCacheImageZoomViewTask; id
 * zoomView): draws one bitmap fitted to the view and scaled / panned by an ImageZoomState, redrawn
 * whenever the state notifies. A picture smaller than the view stays centred; a larger one is kept
 * from leaving an empty edge.
 */
public class ImageZoomView extends View implements Observer {
	private Bitmap mBitmap;
	private ImageZoomState mState;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF mDst = new RectF();

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	/** Where the picture was last drawn (empty before it is); SimpleImageZoomListener drags by its size. */
	public RectF getShownRect() {
		return mDst;
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mState == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// 适应屏幕的比例 * 缩放倍数
		float scale = Math.min((float) w / bw, (float) h / bh) * mState.getmZoom();
		float dw = bw * scale;
		float dh = bh * scale;
		float left = clamp(w / 2f - mState.getmPanX() * dw, w, dw);
		float top = clamp(h / 2f - mState.getmPanY() * dh, h, dh);
		mDst.set(left, top, left + dw, top + dh);
		canvas.drawBitmap(mBitmap, null, mDst, mPaint);
	}

	/**
	 * 图片比视图小时居中，否则不露出空白
	 */
	private float clamp(float pos, int viewSize, float imageSize) {
		if (imageSize <= viewSize) {
			return (viewSize - imageSize) / 2f;
		}
		return Math.max(viewSize - imageSize, Math.min(0, pos));
	}
}
