package com.letv.star.activities.timeline.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 查看位置页面上那条内容的位置标记（ViewPositionActivity）。
 * 标记的底部中点在位置上，只显示，不响应点击。
 */
public class PositionOverlay extends ItemizedOverlay<OverlayItem> {
	private Context context;
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

	public PositionOverlay(Drawable marker, Context context) {
		super(boundCenterBottom(marker));
		this.context = context;
		populate();
	}

	/**
	 * 增加标记
	 */
	public void addOverlay(OverlayItem overlay) {
		mapOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}
}
