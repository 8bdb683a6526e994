package com.letv.star.activities.timeline.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.letv.star.activities.maps.Overlays.MyOverlay;

/**
 * 查看位置页面上那条内容的位置标记（ViewPositionActivity），和地图上“我”的标记一样：
 * 标记的底部中点在位置上，只显示，不响应点击。
 */
public class PositionOverlay extends MyOverlay {

	public PositionOverlay(Drawable marker, Context context) {
		super(marker, null, context);
	}
}
