/*
 * Shows one location on a map: initView builds the map screen, and initData reads the coordinates
 * and place name from the starting intent, centres the map there and drops a pin. The list-related
 * hooks of the base activity return null, so this screen supplies no URL, parameters, parser or
 * adapter.
 */
package com.letv.star.activities.timeline.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.base.activities.BaseMapActivity;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.LogUtil;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

@SuppressWarnings("deprecation")
public class ViewPositionActivity extends BaseMapActivity{
    
    private String address;
    private MapController mMapController;
    private MapView mMapView = null;
    public Double lon;
    public Double lat;

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.view_position_layout);
		setTopLeftDrawable(R.drawable.icon_back_bg);
		hideTopLeft(false);
		hideTopRight(true);
        mMapView = (MapView)findViewById(R.id.mapview);
        // initData relies on this controller being set before it centres and zooms the map.
        mMapController=mMapView.getController();
        mMapView.setBuiltInZoomControls(false);
        mMapView.setStreetView(true);
        mMapView.setEnabled(true);
        mMapView.setClickable(true);
	}
	
	@Override
	protected void initData() {
		Intent intent=getIntent();
		if(intent!=null){
			// GeoPoint expects coordinates in microdegrees
			lon=Double.valueOf(intent.getStringExtra("lon"))*1E6;
			lat=Double.valueOf(intent.getStringExtra("lat"))*1E6;
			LogUtil.log("lon",lon+"");
			LogUtil.log("lat",lat+"");
			address=intent.getStringExtra("loc");
			setTopTitle(address);
			 // GeoPoint takes latitude first, then longitude.
			 GeoPoint siteGeoPoint=new GeoPoint(lat.intValue(), lon.intValue());
			 mMapController.setCenter(siteGeoPoint);
	         mMapController.setZoom(17);
	         OverlayItem mOverlayItem = new OverlayItem(siteGeoPoint,address,"");
	         Drawable locationMark =getResources().getDrawable(R.drawable.icon_pin);
	         PositionOverlay itemOverlay = new PositionOverlay(locationMark,ViewPositionActivity.this);
	 
	         itemOverlay.addOverlay(mOverlayItem);
	         // The pin overlay joins the map's overlay list, and postInvalidate requests a redraw
	         // so it appears.
	         mMapView.getOverlays().add(itemOverlay);
	         mMapView.postInvalidate();
		}
	}

	@Override
	protected void initValueNameArray() {
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return null;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		return null;
	}


}
