package com.letv.star.activities.maps.Overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 地图上“我”的位置标记（MapHomeActivity）。
 * 只显示，不响应点击。
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

	public MyOverlay(Drawable marker, GeoPoint point, Context context) {
		super(boundCenterBottom(marker));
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
