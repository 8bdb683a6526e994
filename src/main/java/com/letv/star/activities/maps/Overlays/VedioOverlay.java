/*
 * Shows markers and, on a tap or a focus change, pans the map to the marker, places a popup above
 * it and fills the popup from the data map whose index is the marker's snippet. The entry's type
 * picks the layout: types 1, 2 and 6 show nick with an image taken from desc, type 3 shows nick
 * and desc as text, type 4 shows nick and opens PersonInfoActivity on click, and any other type
 * hides the popup. A tap does the popup work and then sends the snippet to the handler of the
 * hosting MapHomeActivity. Data must be set through setDatas before markers are focused.
 */
package com.letv.star.activities.maps.Overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.util.DateUtil;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VedioOverlay extends ItemizedOverlay<OverlayItem> implements ItemizedOverlay.OnFocusChangeListener, View.OnClickListener{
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

	public VedioOverlay(Drawable marker, MapView mapView,  
	Context context) {  
	    this(marker, mapView, context,null,null);  
	} 
	public VedioOverlay( Drawable marker, MapView mapView, Context context,View popView,MapController mapCtrl) {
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
			// Does the same popup work as a focus change, then sends the snippet to the activity,
			// whose context must be a MapHomeActivity or the cast throws.
			setViewContent(item);
			Message msg = new Message();
			msg.what = 1120;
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
		
		
		if (null != newFocus && (null != mMapCtrl)) {
			MapView.LayoutParams lpTemp = (MapView.LayoutParams) mPopView.getLayoutParams();      
			lpTemp.x = layout_x;
			lpTemp.y = layout_y;
			
			point = newFocus.getPoint();
			lpTemp.point = point;

			mMapCtrl.animateTo(point);

			// The popup is made visible before it is filled, because setViewContent may hide it
			// again for an unknown type, and that choice must be the one that stays.
			mPopView.setVisibility(View.VISIBLE);
			setViewContent(newFocus.getSnippet());

			mMapView.updateViewLayout(mPopView, lpTemp);      

			selectItem = newFocus;
		}else {
			hidePopView();
		}	
		
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	/**
	 * 设置列表数据
	 * 当点击Marker时显示指定列表项的数据信息
	 * @param arrayList
	 */
	public void setDatas(List<HashMap<String, Object>> arrayList) {
		datasArrayList =arrayList;
	}
	private void setViewContent(String snippet){
		// Does nothing for a null or empty snippet or a null list; otherwise the snippet must
		// parse as an int within the list's range, or this throws.
		if (null!= snippet && !("".equals(snippet))&&datasArrayList!=null) {
			TextView above_textView = (TextView) mPopView.findViewById(R.id.above_textview);
			TextView below_textView = (TextView) mPopView.findViewById(R.id.below_textview);
			ImageView icon_imageView = (ImageView) mPopView.findViewById(R.id.icon_imageview);
			ImageView play_imageview = (ImageView) mPopView.findViewById(R.id.play_imageview);
			ImageView start_imageview = (ImageView) mPopView.findViewById(R.id.start_imageview);
			FrameLayout pic_layout = (FrameLayout) mPopView.findViewById(R.id.pic_layout);
			RelativeLayout content_layout = (RelativeLayout) mPopView.findViewById(R.id.content_layout);
			LinearLayout icon_layout = (LinearLayout) mPopView.findViewById(R.id.icon_layout);
			
			
			int currenIndex = Integer.valueOf(snippet);
			HashMap<String, Object> info = datasArrayList.get(currenIndex);
			if (info != null) {
				String nick = (String) datasArrayList.get(currenIndex).get("nick");
				String time = (String) datasArrayList.get(currenIndex).get("time");
				if (time != null) {
					// The raw time string is turned into display text by DateUtil before it is
					// shown.
					time = DateUtil.getTimeStr(time);
				}
				String path = (String) datasArrayList.get(currenIndex).get("pic");
				String desc = (String) datasArrayList.get(currenIndex).get("desc");
				final String tlid = (String) datasArrayList.get(currenIndex).get("tlid");
				final String tluid = (String) datasArrayList.get(currenIndex).get("tluid");
				String style = (String) datasArrayList.get(currenIndex).get("type");

				mPopView.setVisibility(View.VISIBLE);
			
				// The path is stored in the view's tag before the view is handed to the load task.
				if(path!=null){
					icon_imageView.setTag(path);
					AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), icon_imageView);
				}
			
				if (time != null) {
					below_textView.setText(time);
				}

				// tapping the popup opens the comments by default
				mPopView.setOnClickListener(null);
				// The comments screen needs both the entry id and the owner id, passed as tlid and
				// ouid. If either is missing, the popup stays unclickable unless type 4 sets its
				// own listener below.
				if (tluid != null && tlid != null) {
					mPopView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (tluid != null && tlid != null) {
								Intent intent =new Intent(context,CommentsActivity.class);
								intent.putExtra("tlid", tlid);
								intent.putExtra("ouid", tluid);
								context.startActivity(intent);
							}
						}
					});
				}

				// Both extra icons are reset here so that a previous entry's state does not carry
				// over, and the type branches below turn them on as needed.
				icon_layout.setVisibility(View.VISIBLE);
				play_imageview.setVisibility(View.GONE);
				start_imageview.setVisibility(View.GONE);
			
				// For these types desc holds an image path rather than text, and it is loaded into
				// the play icon. The start icon shows for types 1 and 6 but not for type 2.
				if ("1".equals(style)
						||"6".equals(style)
						||"2".equals(style)
				
						) {
					if (nick != null) {
						above_textView.setText(nick);
					}
					if (!TextUtils.isEmpty(desc)) {
						play_imageview.setVisibility(View.VISIBLE);
						play_imageview.setTag(desc);
						AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), play_imageview);
					}
					
					if ("2".equals(style)) {
						start_imageview.setVisibility(View.GONE);
					}else {						
						start_imageview.setVisibility(View.VISIBLE);
					}
					if (nick != null) {
						above_textView.setText(nick);
					}
					
				}else if ("3".equals(style)) {
					// Falls back to nick alone when either part is missing: nick "a" and desc "b"
					// give "a : b", but a null desc gives "a".
					String textDesc = nick;
					if (nick != null && desc != null) {
						textDesc = nick + " : " + desc;
					}
					above_textView.setText(textDesc);
				}else if ("4".equals(style)) {
					if (nick != null) {
						above_textView.setText(nick);
					}
					if (tluid != null) {
						// This replaces the comments listener set above, so a type 4 popup opens
						// the person screen for tluid instead.
						mPopView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent =new Intent(context,PersonInfoActivity.class);
								intent.putExtra("ouid", tluid);
								context.startActivity(intent);
							}
						});
					}
				}else {
					// Any other type hides the popup, even though the callers made it visible
					// first.
					mPopView.setVisibility(View.GONE);
				}
				
			}
		}
	}

	public void hidePopView(){
		if (null!= mPopView) {
			mPopView.setVisibility(View.GONE);
		}
	}
	/**
	 * Repeats the onFocusChanged steps for a tapped item, and with no controller it only hides the
	 * popup.
	 */
	private void setViewContent(OverlayItem newFocus){
		
		
		if (null != newFocus && (null != mMapCtrl)) {
			MapView.LayoutParams lpTemp = (MapView.LayoutParams) mPopView.getLayoutParams();      
			lpTemp.x = layout_x;
			lpTemp.y = layout_y;
			
			point = newFocus.getPoint();
			lpTemp.point = point;

			mMapCtrl.animateTo(point);

			mPopView.setVisibility(View.VISIBLE);
			setViewContent(newFocus.getSnippet());

			mMapView.updateViewLayout(mPopView, lpTemp);      

			selectItem = newFocus;
		}else {
			hidePopView();
		}	
		
	}
}
