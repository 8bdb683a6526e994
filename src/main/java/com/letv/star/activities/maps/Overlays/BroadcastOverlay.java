/*
 * Keeps a list of map markers and, when the map focuses one, moves a popup view onto that marker's
 * point and loads an author image into it. Each marker's snippet is a decimal index into the data
 * list given by setDatas, so markers and data must be kept in step. A tap on a marker sends a
 * message carrying its snippet to the handler of the hosting MapHomeActivity, which must be the
 * context passed in. The popup and map controller are optional, and without a controller a focus
 * change only hides the popup.
 */
package com.letv.star.activities.maps.Overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.letv.star.R;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BroadcastOverlay extends ItemizedOverlay<OverlayItem> implements ItemizedOverlay.OnFocusChangeListener{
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
	private String desc = "";
	private String car_title = "";
	private int layout_x = 0;
	private int layout_y = -30;

	public BroadcastOverlay(Drawable marker, MapView mapView,  
	Context context) {  
	    // With no popup view and no controller, focus changes fall through to hidePopView, which
	    // then does nothing because the popup is null.
	    this(marker, mapView, context,null,null);  
	} 
	public BroadcastOverlay( Drawable marker, MapView mapView, Context context,View popView,MapController mapCtrl) {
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
		// Read after the super call has bottom-centred the marker, so a 40x60 marker has bounds
		// -20..20 by -60..0, giving layout_x 0 and layout_y -60: the popup is anchored at the
		// point and raised by the marker's height.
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
			// The context is cast to MapHomeActivity when the message is sent, so building this
			// overlay with any other context makes a tap throw ClassCastException.
			Message msg = new Message();
			msg.what = 1121;
			msg.obj = item.getSnippet();
			((MapHomeActivity)context).handler.sendMessage(msg);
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
		// Re-populating after each add makes the base class re-read size() and createItem(), so
		// the new marker is included.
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
		// Returns the live list, and adding to it directly skips the populate() call that
		// addOverlay makes.
		return mapOverlays;
	}
	public void setItemSelectDrawable(Drawable itemSelectDrawable) {
		this.itemSelectDrawable = itemSelectDrawable;
	}
	@Override
	public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		
		
		if (null != newFocus && (null != mMapCtrl)) {
			MapView.LayoutParams lpTemp = (MapView.LayoutParams) mPopView.getLayoutParams();      
			lpTemp.x = layout_x;
			lpTemp.y = layout_y;
			
			point = newFocus.getPoint();
			lpTemp.point = point;

			mMapCtrl.animateTo(point);


			// The snippet must parse as an int that indexes datasArrayList, or this throws; for
			// example, snippet "3" reads author_image from the fourth map.
			int currenIndex = Integer.valueOf(newFocus.getSnippet());
			String path = (String) datasArrayList.get(currenIndex).get("author_image");
		
			ImageView icon_imageView = (ImageView) mPopView.findViewById(R.id.icon_imageview);
			if(path!=null){
				icon_imageView.setTag(path);
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), icon_imageView);
			}else{
				// Clearing the tag and image keeps a picture from an earlier focused marker from
				// staying in the popup.
				icon_imageView.setTag(null);
				icon_imageView.setImageDrawable(null);
			}

			mPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// The updated params carry the geo point and the pixel offsets, so the popup is moved
			// before it is made visible.
			mMapView.updateViewLayout(mPopView, lpTemp);      
			mPopView.setVisibility(View.VISIBLE);

			selectItem = newFocus;
		}else {
			hidePopView();
		}	
		
	}
	/**
	 * 设置列表数据
	 * 当点击Marker时显示指定列表项的数据信息
	 * @param arrayList
	 */
	public void setDatas(List<HashMap<String, Object>> arrayList) {
		datasArrayList =arrayList;
	}
	public void hidePopView(){
		if (null!= mPopView) {
			mPopView.setVisibility(View.GONE);
		}
	}

}
