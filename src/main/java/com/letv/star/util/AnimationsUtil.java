/*
 * Builds animations in code instead of from resources.
 */
package com.letv.star.util;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 代码生成的动画。
 */
public class AnimationsUtil {

	/**
	 * 以自身中心放大到 1.5 倍的动画
	 * @param duration 毫秒
	 */
	public static Animation getMaxAnimation(int duration) {
		// The pivot values 0.5 relative to the view itself put the scale centre in the middle, so
		// the view grows evenly on all sides.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		return animation;
	}
}
