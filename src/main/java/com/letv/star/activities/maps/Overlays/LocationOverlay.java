/*
 * Holds a list of location markers and reports a tap by passing the data map at the same index as
 * the tapped marker to a listener set through setOnTapEvent. Markers come in through addOverlay
 * and can be dropped all at once with clear, and both calls repopulate the base class. Unlike the
 * other two overlays it never shows the popup view: a focus change only hides it, when focus is
 * cleared or there is no map controller.
 */
package com.letv.star.activities.maps.Overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LocationOverlay extends ItemizedOverlay<OverlayItem> implements ItemizedOverlay.OnFocusChangeListener{
	private static final String TAG = "VedioOverlay";
	private Context context;
	private Drawable itemDrawable;
	private Drawable itemSelectDrawable;
	private Drawable marker;
	private OverlayItem selectItem,lastItem;
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
	private MapView mapView;
	private MapView mMapView;
	private View mPopView;
	private MapController mMapCtrl;
	private List<HashMap<String, Object>> datasArrayList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
	private GeoPoint point = null;
	private int layout_x = 0;
	private int layout_y = -30;
	private IOnTapEvent tapEvent;

	public LocationOverlay(Drawable marker, MapView mapView,  
	Context context) {  
	    this(marker, mapView, context,null,null);  
	} 
	public LocationOverlay( Drawable marker, MapView mapView, Context context,View popView,MapController mapCtrl) {
		// 确保执行populate()函数 
		super(boundCenterBottom(marker)); 
		this.marker = marker;
		this.context= context;
		populate();
		//设置选择之后的图标显示  
        this.itemDrawable = marker;
        itemSelectDrawable = marker;
        this.context = context; 

        setOnFocusChangeListener(this);
		// With the marker bottom-centred by the super call, a 40x60 marker gives layout_x 0 and
		// layout_y -60.
		layout_x = itemDrawable.getBounds().centerX();
		layout_y = -itemDrawable.getBounds().height();
		mMapView = mapView;
		mPopView = popView;
		mMapCtrl = mapCtrl;
	}
	/**
	 * 显示marker
	 * 
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow); 
		//重新设置位置，这里实在底部中点显示  
		boundCenterBottom(marker); 

	}
	/**
	 * 点击Marker
	 */
	@Override
	protected boolean onTap(int index) {
		OverlayItem item  = mapOverlays.get(index);
		if (item != null) {
			// Data is matched by list position, not by snippet, so datasArrayList must follow the
			// order in which markers were added. With no listener, no data or too short a list,
			// the tap is still consumed.
			if (null!=tapEvent&&null!=datasArrayList&&datasArrayList.size()> index) {
				tapEvent.onTop(datasArrayList.get(index));
			}
			return true;
		}
		return false;
	}
	/**
	 * 增加MapLocation
	 * 
	 * @param overlay
	 */
	public void addOverlay(OverlayItem overlay) {    
		mapOverlays.add(overlay);	
		populate();    	 
	}
	public void clear(){
		mapOverlays.clear();
		// Repopulating after the clear makes the base class re-read size(), which is now zero.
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
	public ArrayList<OverlayItem> getMapOverlays() {
		return mapOverlays;
	}
	public void setItemSelectDrawable(Drawable itemSelectDrawable) {
		this.itemSelectDrawable = itemSelectDrawable;
	}
	@Override
	public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		
		
		if (null == newFocus || (null == mMapCtrl)) {
			hidePopView();
		}	
		
	}
	/**
	 * 设置列表数据
	 * 当点击Marker时显示指定列表项的数据信息
	 * @param arrayList
	 */
	public void setDatas(List<HashMap<String, Object>> arrayList) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list affect
		// which map a tap reports.
		datasArrayList =arrayList;
	}
	public void hidePopView(){
		if (null!= mPopView) {
			mPopView.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置点击事件接口
	 * 
	 * @param onEvent
	 */
	public void setOnTapEvent(IOnTapEvent onEvent) {
		tapEvent = onEvent;
	}
	/**
	 * 点击Marker时的回调接口
	 * 
	 *
	 */
	public interface IOnTapEvent {
		/**
		 * 点击Marker时的回调接口
		 * 
		 * @param info
		 */
		public void onTop(HashMap<String, Object> info);
	}
}
