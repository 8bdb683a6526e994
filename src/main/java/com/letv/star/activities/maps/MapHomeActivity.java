/*
 * Shows a map of nearby content: it centers on the device position, asks a server for the items
 * inside the visible map area, and pins them with a shared popup view plus a marker for the user.
 * Location lookup, the network request and cache file access run off the main thread and report
 * back through integer message codes to one Handler, which does the view updates and drops
 * messages once the activity is finishing or destroyed. The first location fix triggers the first
 * span computation and request; later requests follow each touch release on the map. Responses
 * fill the shared datas list and the results map that onPause writes to a cache file.
 */
package com.letv.star.activities.maps;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.maps.Overlays.MyOverlay;
import com.letv.star.activities.maps.Overlays.VedioOverlay;
import com.letv.star.activities.maps.util.MapUtil;
import com.letv.star.activities.socialcircle.findfriends.NearListActivity;
import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.FileUtil;
import com.letv.star.util.LocationUtil;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapActivity;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.MyLocationOverlay;
import com.sydedex.mapapi.OverlayItem;
import com.sydedex.mapapi.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @explain 控制器层,主地图 
 */
public class MapHomeActivity extends MapActivity implements View.OnClickListener,
AsyncPostRunner.RequestListener, View.OnTouchListener {
	/**
	 * TAG
	 */
	private final static String TAG = "MapHomeActivity";

	/**
	 * 主界面中的显示中心MapView
	 */
	private MapView mMapView = null;

	/**
	 * 数据List
	 */
	private List<HashMap<String, Object>> datas = Collections
	.synchronizedList(new ArrayList<HashMap<String, Object>>());

	/**
	 * 中心点
	 */
	private MyLocationOverlay me = null;
	
	/**
	 * 请求参数中的经纬度
	 */
	private double latitude = 0;
	/**
	 * Request center and half-spans in degrees, filled by getLatLonSpan and sent by getDataParams.
	 */
	private double longitude = 0;
	private double latitudeDelta = 0;
	private double longitudeDelta = 0;
	/**
	 * Set once the first location fix has started a request; guards against repeating that first
	 * request and decides whether a missing GPS shows the error toast.
	 */
	private boolean isLoadedData = false;

	/**
	 * 屏幕宽度
	 */
	int screenWidth = 0;

	/**
	 * 屏幕密度
	 */
	private float density;

	/**
	 * sydedex  标签列表
	 */
	VedioOverlay vedioOverlay = null;
	
	/**
	 * 当前实例
	 */
	public static MapHomeActivity myself = null;

	/**
	 * 获取初步cache标记
	 */
	private boolean isCachedData = false;

	/**
	 * 重新刷新次数标记
	 */
	private int refreshCount = 0;

	/**
	 * 限制刷新次数
	 */
	private static final int REFRESHCOUNTLIMIT = 3;

	/**
	 * Set in onDestroy so that the handler ignores messages that arrive after the activity is
	 * gone.
	 */
	private boolean isFinished = false;

	/**
	 * cache数据
	 */
	protected HashMap<String, Object> results;
	
	/**
	 * 地图控制缩放类，平移及动画效果
	 */
	private MapController mMapController;
	
	/**
	 * 进度显示
	 */
	protected LinearLayout progressLinearLayout;
	
	/**
	 * 标题Title
	 */
	private TextView titleTextView;
	
	/**
	 * 标题右边button
	 */
	private TextView rightTextView;

	/**
	 * 标题左边button
	 */
	private TextView leftTextView;
	
	/**
	 * 选择展示位置bar
	 */
	protected RadioGroup displayRadioGroup;
	
	/**
	 * 选择展示位置Layout
	 */
	protected LinearLayout displayLinearLayout;
	
	/**
	 * 点击选择展示位置
	 */
	private ImageView displayTextView;
	
	/**
	 * 导航布局
	 */
	protected NavigationLinearLayout navigationLinearLayout;
	
	/**
	 * One popup view, inflated once and handed to every VedioOverlay built by loadingSucess.
	 */
	protected View vedioPopView;
	
	private RelativeLayout midleLayout;
	
	private ThreeViewFlow viewFlow;
	
	/**
	 * True after the user releases a touch on the map: the request center then comes from the
	 * visible map corners instead of the device location.
	 */
	private boolean isTouched = false;
	
	RelativeLayout rightTitleLayout;

	RelativeLayout leftTitleLayout;
	
	/**
	 * Last position used for centering, written by the location thread; myLocation keeps the same
	 * fix for the self marker.
	 */
	private Location location;

	private Location myLocation;

	/**
	 * Marker for the user's own position, rebuilt by showCenter when null.
	 */
	private MyOverlay selfOverlay;
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Looks up the title bar, display panel and flow views, then builds the map and popup. It must
	 * run after density is set in onCreate, because the two title size setters multiply by it.
	 */
	protected void initView() {
		titleTextView = (TextView) findViewById(R.id.ttvl_titleTextView);
		titleTextView.setOnClickListener(this);
		titleTextView.setText(R.string.navigat_nearby);
		leftTextView = (TextView) findViewById(R.id.ttvl_leftTabButton);
		rightTitleLayout = (RelativeLayout) findViewById(R.id.ttvl_rightlayout);
		leftTitleLayout = (RelativeLayout) findViewById(R.id.ttvl_leftlayout);
		leftTextView.setOnClickListener(this);
		rightTextView = (TextView) findViewById(R.id.ttvl_rightTabButton);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setBackgroundResource(R.drawable.icon_loaction_selector);
		rightTextView.setOnClickListener(this);
		rightTitleLayout.setOnClickListener(this);
		leftTitleLayout.setOnClickListener(this);
		progressLinearLayout = (LinearLayout) findViewById(R.id.loading_linearlayout);
		progressLinearLayout.setVisibility(View.GONE);
		displayTextView = (ImageView) findViewById(R.id.display_button);
		displayTextView.setOnClickListener(this);
		displayRadioGroup = (RadioGroup) findViewById(R.id.display_radiogroup);
		displayRadioGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				// The radioButton3 case has no break, so after starting LayerOperateActivity it
				// also runs the default branch and hides the panel.
				switch (checkedId) {
				case R.id.radioButton3:
					startActivityForResult(new Intent(MapHomeActivity.this, LayerOperateActivity.class), 65537);
				default:
					Animation animation = AnimationUtils.loadAnimation(MapHomeActivity.this,
							R.anim.popup_to_bottom);
					displayLinearLayout.setVisibility(View.GONE);
					displayLinearLayout.startAnimation(animation);
					break;
				}
			}
		});
		// Assigned after the listener above; the listener only reads it when a button is checked
		// later.
		displayLinearLayout = (LinearLayout) findViewById(R.id.display_linearlayout);
		initMapView();
		initVediewPopview();
		leftTextView.setBackgroundResource(R.drawable.navigation_selector);
		setTopLeftTextLength(35, 27);
		setTopRightTextLength(35, 30);
		// The middle layout is forced to exactly one screen width, e.g. 480 px on a 480 px wide
		// display.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.FILL_PARENT);
		midleLayout = (RelativeLayout) this.findViewById(R.id.midle_layout);
		midleLayout.setLayoutParams(params);
		viewFlow = (ThreeViewFlow) findViewById(R.id.viewflow_layout);
		viewFlow.isOnInterceptTouch = false;
		navigationLinearLayout = (NavigationLinearLayout) this.findViewById(R.id.navigation_layout);
	}

	/**
	 * 顶部左边Title按钮控制
	 * @param width
	 * @param height
	 */
	protected void setTopLeftTextLength(int width, int height) {
		// Converts the dp arguments to pixels with the screen density, e.g. width 35 and height 27
		// at density 1.5 give 52 by 40 px after truncation.
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relp.height = (int) (height * density);
		relp.width = (int) (width * density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftTextView.setLayoutParams(relp);
	}

	protected void initData() {
		
	}

	/**
	 * 初识化地图和显示标签
	 */
	private void initMapView() {
		// Starts from the last known location, or a fixed fallback point when there is none, and
		// ends by starting a fresh location lookup.
		mMapView = (MapView) findViewById(R.id.MapView01);

		location = LocationUtil.getLastKnownLocation(this);
		GeoPoint geoPoint = null;
		if (location == null) {
			geoPoint = LocationUtil.getPoint(23.166666, 113.233333);
		} else {
			geoPoint = LocationUtil.getPoint(location);
		}
		//设置中心点
		mMapView.getController().setCenter(geoPoint);
		//设置缩放比例
		mMapView.getController().setZoom(11);
		//设置监听zoom控制组件
		mMapView.setBuiltInZoomControls(true);
		//关闭街景
		mMapView.setStreetView(false);
		// The zoom of 11 set above is replaced by 16 here, so the map opens at zoom 16.
		mMapController = mMapView.getController();
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		mMapView.setOnTouchListener(this);
		mMapView.setBuiltInZoomControls(true);
		mMapController.setZoom(16);
	    Drawable marker = this.getResources().getDrawable(R.drawable.home);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		locatCurrentPostion();
	}

	/**
	 * 顶部右边Title按钮控制
	 * @param width
	 * @param height
	 */
	protected void setTopRightTextLength(int width, int height) {
		// Same dp to pixel conversion as the left button, but aligned to the parent's right edge.
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relp.height = (int) (height * density);
		relp.width = (int) (width * density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTextView.setLayoutParams(relp);
	}
	
	/**
	 * 获取地图中心点和偏移值
	 */
	private void getLatLonSpan() {
		// Derives the request area from the map's top-left and bottom-right corners in
		// microdegrees. Example: corner latitudes 40,000,000 and 39,900,000 give a span of 0.1
		// degree, halved to 0.05; when the map was touched the center latitude is (39,900,000 +
		// 40,000,000) / 2E6 = 39.95.
		DisplayMetrics DM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		Projection proj = mMapView.getProjection();
		// The bottom-right corner comes from the MapView's own size, so the span follows the
		// visible map rather than the full screen; before the first layout the screen size stands in.
		GeoPoint loc = mMapView.getWidth() > 0 ? proj.fromPixels(mMapView.getWidth(), mMapView.getHeight())
				: proj.fromPixels(DM.widthPixels, DM.heightPixels);
		// 获取地图右下角经纬度
		int rightXDelta = loc.getLatitudeE6();
		int rightYDelta = loc.getLongitudeE6();
		loc = proj.fromPixels(0, 0);
		// 获取地图左上角经纬度
		int leftXDelta = loc.getLatitudeE6();
		int leftYDelta = loc.getLongitudeE6();

		// 获取地图纬度偏移
		latitudeDelta = Math.abs(rightXDelta - leftXDelta) / 1E6;
		// 获取地图经度偏移
		longitudeDelta = Math.abs(rightYDelta - leftYDelta) / 1E6;

		// Halved so that the values are distances from the center to the edges, which is what the
		// request sends as offsets.
		latitudeDelta = latitudeDelta / 2;
		longitudeDelta = longitudeDelta / 2;

		// 中心点
		if (isTouched) {
			latitude = (rightXDelta + leftXDelta) / 2E6;
			longitude = (rightYDelta + leftYDelta) / 2E6;
		} else {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}
	}


	/**
	 * 切换卫星图或显示缩放控件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// S toggles satellite mode and Z shows the zoom controls; both report the key as handled,
		// and every other key goes to the superclass.
		boolean success = true;
		if (keyCode == KeyEvent.KEYCODE_S) {
			mMapView.setSatellite(!mMapView.isSatellite());
		} else if (keyCode == KeyEvent.KEYCODE_Z) {
			mMapView.displayZoomControls(true);
		} else {
			success = super.onKeyDown(keyCode, event);
		}
		return success;
	}
	
	/**
	 * 检查视频地址，无效时提示
	 * @param position
	 */
	private void playVedio(int position) {
		// Shows the error dialog when the item at this position has no video URL or its URL
		// contains "mov", unless the activity is finishing.
		String vedioUrl = (String) datas.get(position).get("gps_video_url");
		if ((vedioUrl == null || vedioUrl.contains("mov")) && !this.isFinishing()) {
			DialogUtil.getSingleInstance()
			.createDialog(this,
					R.string.dialog_vedio_url_error)
					.show();
		}
	}

	/**
	 * 异步请求数据
	 */
	protected void asynLoadingData() {
		// A new runner is created per call; its outcome arrives in onComplete, onError or
		// onException with this activity as listener.
		new AsyncPostRunner().request(this, getUrl(), getDataParams(), this, getAnalyzeJsonImpl());
	}
	
	/**
	 * Runs the location lookup on a worker thread and answers through the handler: 1106 when GPS
	 * is off before the first load or no location is found, 1107 with the Location otherwise. The
	 * progress bar shown here is hidden by either message.
	 */
	private void locatCurrentPostion() {
		showProgressBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!LocationUtil.isOpenGps(MapHomeActivity.this) && !isLoadedData) {
					handler.sendEmptyMessage(1106);
				} else {
					location = LocationUtil.getLocation();
					myLocation = location;
					Message msg = new Message();
					if (location == null) {
						msg.what = 1106;
					} else {
						msg.what = 1107;
						msg.obj = location;
					}
					handler.sendMessage(msg);
				}			
			}
		}).start();
	}
	
	public void showProgressBar() {
		progressLinearLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		progressLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * The left button toggles the flow between screens 0 and 1; the right button drops the touched
	 * state so the next span is centered on a fresh device fix.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.display_button:
			showDisplayLayout();
			break;
		case R.id.ttvl_leftTabButton:
		case R.id.ttvl_leftlayout:
			if (viewFlow != null) {
				if (viewFlow.getCurrentScreen() == 1) {
					viewFlow.snapToScreen(0);
				} else {
					viewFlow.snapToScreen(1);
				}
			}
			
			break;
		case R.id.ttvl_rightTabButton:
		case R.id.ttvl_rightlayout:
			isTouched = false;
			locatCurrentPostion();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取附近内容请求参数
	 */
	public ArrayList<NameValuePair> getDataParams() {
		// offsety carries the latitude half-span and offsetx the longitude half-span, both in
		// degrees as computed by getLatLonSpan.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("lon", String.valueOf(longitude)));
		params.add(new BasicNameValuePair("offsety", String.valueOf(latitudeDelta)));
		params.add(new BasicNameValuePair("offsetx", String.valueOf(longitudeDelta)));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return params;
	}
	
	/**
	 * 获取json解析实例
	 * 
	 */
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	/**
	 * 获取附近内容地址
	 */
	public String getUrl() {
		// Joins the base address with the near-content path through Url.getUrl.
		String url = Url.getUrl("https://api.example/index.php?r=", "content/near");
        return url;
	}

	/**
	 * 数据加载成功，添加标签
	 */
	public void loadingSucess() {
		// 添加视频标签
		Drawable vedioMark = this.getResources().getDrawable(R.drawable.icon_pin);
		// A new overlay replaces the previous one on each successful load, holding the current
		// datas list.
		vedioOverlay = new VedioOverlay(vedioMark, mMapView, this, vedioPopView, mMapController);
		vedioOverlay.setDatas(datas);
		this.getResources().getDrawable(R.drawable.broadcast_landmark);
		// i counts every entry, including skipped ones, so each pin's snippet is its index in
		// datas; e.g. if entry 2 has no coordinates, the next pin is tagged "3".
		int i = 0;
		for (HashMap<String, Object> item : datas) {
			if (item.get("lat") == null || item.get("lon") == null) {
				i++;
				continue;
			} else {
				// Coordinates arrive as decimal strings and are scaled to microdegrees, e.g.
				// "116.4" becomes 116,400,000.
				Double lng = new Double(Double.valueOf((String) item.get("lon")) * 1E6);
				Double lat = new Double(Double.valueOf((String) item.get("lat")) * 1E6);
				GeoPoint loc = new GeoPoint(lat.intValue(), lng.intValue());
				OverlayItem overlayitem = new OverlayItem(loc, "", String.valueOf(i));
				vedioOverlay.addOverlay(overlayitem);
			}
			
			i++;
		}
		
		// Clearing first removes the previous pin overlay and the self marker; showCenter at the
		// end appends the self marker again after the pins.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(vedioOverlay);
		mMapView.postInvalidate();
		// If the first location fix has not yet started a request, for example when pins came from
		// the cache, a new lookup is started one second later.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (!isLoadedData) {
            		locatCurrentPostion();
            	} 
            }
        }, 1000);
		showCenter();
	}
	
	/**
	 * 更新标签
	 */
	private void refreshOverlay() {
		// Rebuilds the overlay list with the current pins, then refreshMapSelf adds the self
		// marker back.
		mMapView.getOverlays().clear();
		if (vedioOverlay != null) {			
			mMapView.getOverlays().add(vedioOverlay);
		}
		refreshMapSelf();
		mMapView.postInvalidate();
	}
 
	/**
	 * 用于子类调用数据完成后处理的
	 * @param result 额外的数据,一般为null
	 */
	public void loadingDataSucess(HashMap<String, Object> result) {
		
	}

	private void markTaggerEvent(String index) {
		if (index != null && !"".equals(index)) {
			HashMap<String, Object> map = datas.get(Integer.valueOf(index));
		}
	}

	/**
	 * 回传处理
	 */
	@Override
	public void onComplete(Object response) {
		// Replaces datas with the response's "list" and trims it from the end to at most 200
		// entries, e.g. 250 items lose the last 50. results stores "state" and a copy of the list
		// in the same shape that getDataInfoCache reads back.
		datas = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) response)
		.get("list");
		int dataSize = datas.size();
		while (dataSize > 200) {
			datas.remove(dataSize-1);
			dataSize = datas.size();
		}
		results = new HashMap<String, Object>();
		results.put("state", "yes");
		results.put("data", new ArrayList<HashMap<String, Object>>(datas));
		Message message = new Message();
		message.what = 801;
		handler.sendMessage(message);
	}

	@Override
	public void onError(String code) {
		// A non-empty code is mapped to its message text, otherwise a generic error string is
		// used; the handler passes it to loadingException as message 802.
		String errorCode = "";
		if (!TextUtils.isEmpty(code)) {
			errorCode = ErrorCodeMessage.getSingleton().getMessage(code);
		} else {
			errorCode = getResources().getString(R.string.dialog_data_error);
		}
		Message message = new Message();
		message.obj = errorCode;
		message.what = 802;
		handler.sendMessage(message);
	}

	@Override
	public void onException(Exception e) {
		// Sends 802 with no text, which loadingException turns into the generic data error dialog.
		Message message = new Message();
		message.what = 802;
		handler.sendMessage(message);
	}
    @Override
    protected void onResume() {
    	super.onResume();
		// Each return to the screen redraws the pins and marker and shows flow screen 1.
		refreshOverlay();
		
		if (viewFlow != null && viewFlow.getCurrentScreen() != 1) {
			viewFlow.snapToScreen(1);
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_home_layout);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Density must be read before init, because initView sizes the title buttons with it.
		density = metrics.density;
		init();
		myself = this;
	}
	
	private void init() {
		initView();
		initData();
		((LetvApplication) getApplication()).registActivity(getClassName(), this, true);
	}
	
	/**
	 * Runs on the thread that created the activity, so every view change coming from a worker
	 * thread or network callback passes through here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (isFinished || isFinishing()) {
				return;
			}
			
			switch (msg.what) {
			// 821 only starts a request; 801 shows loaded pins; 802 reports an error with an
			// optional message text in msg.obj.
			case 821:
				asynLoadingData();
				break;
			case 801:
				progressLinearLayout.setVisibility(View.GONE);
				loadingSucess();
				break;
			case 802:
				progressLinearLayout.setVisibility(View.GONE);
				String errorMessage = (String) msg.obj;
				loadingException(errorMessage);
				break;
			case 1106:
				progressLinearLayout.setVisibility(View.GONE);
				Toast.makeText(MapHomeActivity.this,
						R.string.gps_get_current_location_error, Toast.LENGTH_SHORT).show();
				break;
			// On a fix, centers the map, and only for the first fix computes the span and sends
			// the request. The self marker is dropped and set to null so that refreshMapSelf
			// builds it again at the new position.
			case 1107:
				progressLinearLayout.setVisibility(View.GONE);
				if (msg.obj != null) {
					mMapView.getController().setCenter(LocationUtil.getPoint((Location) msg.obj));
					if (!isLoadedData) {
						getLatLonSpan();
						asynLoadingData();
						isLoadedData = true;
					}
					mMapView.getOverlays().remove(selfOverlay);
					selfOverlay = null;
					refreshMapSelf();
				}
				break;
			case 1108:
				progressLinearLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LayerOperateActivity returns a pixel rectangle; both corners are converted to geographic
		// points and shown in a toast. Missing extras default to -1.
		if (resultCode == RESULT_OK && requestCode == 65537) {
			int left = data.getIntExtra("left", -1);
			int top = data.getIntExtra("top", -1);
			int right = data.getIntExtra("right", -1);
			int bottom = data.getIntExtra("bottom", -1);
			
			Projection proj = mMapView.getProjection(); 
	    	GeoPoint loc = proj.fromPixels(left, top);
			double firstLatitude = loc.getLatitudeE6() / 1E6;
			double firstLongitude = loc.getLongitudeE6() / 1E6;
			
			loc = proj.fromPixels(right, bottom);
			double secondLatitude = loc.getLatitudeE6() / 1E6;
			double secondLongitude = loc.getLongitudeE6() / 1E6;
			Toast.makeText(MapHomeActivity.this, new StringBuilder("增加关注区域, 第一个点   维度：").append(firstLatitude)
					.append("  经度：").append(firstLongitude)
					.append("   第二个点   维度：").append(secondLatitude)
					.append(" 经度：").append(secondLongitude).toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Writes the results map to the cache file on a background thread while isCachedData is
		// false.
		if (!isCachedData) {
			cacheDataInfo();
		}
		DialogUtil.getSingleInstance().dismiss();
	}

	/**
	 * 展示位置控制
	 */
	private void showDisplayLayout() {
		// Toggles the display panel, sliding it out toward the bottom or in from the top.
		if (displayLinearLayout.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(MapHomeActivity.this,
					R.anim.popup_to_bottom);
			displayLinearLayout.setVisibility(View.GONE);
			displayLinearLayout.startAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(MapHomeActivity.this,
					R.anim.pop_from_top);
			displayLinearLayout.setVisibility(View.VISIBLE);
			displayLinearLayout.startAnimation(animation);
		}
	}
	
	private void initVediewPopview() {
		
		// Created only once; it is attached to the map hidden with no geographic position and
		// later placed by the video overlay.
		if (vedioPopView == null) {
			vedioPopView = getLayoutInflater().inflate(R.layout.pw_vedio_layout, null);
			mMapView.addView(vedioPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM | Gravity.CENTER));
			vedioPopView.setVisibility(View.GONE);
		}
	}
	
	private void showCenter() {
		if (myLocation != null) {
			// The self marker is built at the first known position and again after each new fix
			// (message 1107 drops the old one), and reused on the redraws between.
			if (selfOverlay == null) {
				// Scales the fix to microdegrees, e.g. latitude 39.95 becomes 39,950,000.
				Double lat = new Double(Double.valueOf(myLocation.getLatitude()) * 1E6);
				Double lng = new Double(Double.valueOf(myLocation.getLongitude()) * 1E6);
				GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
				Drawable holo = this.getResources().getDrawable(R.drawable.me_landmark);
				holo.setBounds(0, 0, holo.getIntrinsicWidth(), holo.getIntrinsicHeight());
				selfOverlay = new MyOverlay(holo, point, this);
				OverlayItem overlayitem = new OverlayItem(point, "", "");
				selfOverlay.addOverlay(overlayitem);
			} 
			mMapView.getOverlays().add(selfOverlay);
			mMapView.postInvalidate();
		}
	}
	
	/**
	 * 请求数据错误处理
	 * @param errorMessage
	 */
	public void loadingException(String errorMessage) {
		// "refresh" retries the request while refreshCount is at most 3, so counts 0 to 3 allow
		// four retries and then stop. One specific server message closes this screen and opens the
		// login screen; any other text is shown in a dialog, and null shows the generic error.
		if (errorMessage != null) {
			if ("refresh".equals(errorMessage)) {
				if (refreshCount <= REFRESHCOUNTLIMIT) {
					refreshCount++;
					asynLoadingData();
				}
			} else if ("提供的Access Grant是无效的、过期的或已撤销的".equals(errorMessage)) {
				if (!this.isFinishing()) {
					Toast.makeText(getApplicationContext(), R.string.dialog_data_error, Toast.LENGTH_SHORT).show();
				}
				finish();
				startActivity(new Intent(this, BeginLoginActivity.class));
			} else {
				if (!this.isFinishing()) {
					DialogUtil.getSingleInstance()
					.createDialog(this,
							errorMessage)
							.show();
				}
			}
		} else {
			if (!this.isFinishing()) {
				DialogUtil.getSingleInstance()
				.createDialog(this,
						R.string.dialog_data_error)
						.show();
			}
		}
	}

	/**
	 * Used both as the registration key and as the cache file name, so subclasses get their own
	 * cache files.
	 */
	protected String getClassName() {
		return getClass().getName();
	}
	
	/**
	 * 进行缓存
	 */
	protected void cacheDataInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stores results under a fixed directory with the file name built from the class
				// name plus ".data".
				FileUtil.setMapData(results, "/letvstart/listinfo/", getClassName() + ".data");
			}
		}).start();
	}
	
	/**
	 * 读取cache
	 */
	@SuppressWarnings("unchecked")
	protected void getDataInfoCache() {
		// Reads the cache on a worker thread: cached items are appended to datas, the
		// loadingDataSucess hook gets the whole map, then 801 is sent if any items exist and 802
		// with no text otherwise.
		progressLinearLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				if (results != null) {
					results.clear();
				}
				results = (HashMap<String, Object>) FileUtil.GetMapData("/letvstart/listinfo/", getClassName() + ".data");
				if ("yes".equals(results.get("state"))) {
					ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) results
					.get("data");
					if (arrayList != null) {
						datas.addAll(arrayList);
					}

					loadingDataSucess(results);
				}

				if (datas != null && datas.size() > 0) {
					handler.sendEmptyMessage(801);
				} else {
					handler.sendEmptyMessage(802);

				}
			};
		}).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// datas is nulled here. Handler messages that arrive later are ignored because
		// isFinished is set.
		isFinished = true;
		// Only clears the static reference if it still points at this instance, so a newer
		// instance keeps its own.
		if (myself == this) {
			myself = null;
		}
		if (datas != null) {
			datas.clear();
			datas = null;
		}
		if (results != null) {
			results.clear();
		}
	}
	
	private void startNearActivity() {
		// Passes the current center and half-spans to the nearby list screen.
		Intent intent = new Intent(this, NearListActivity.class);
		intent.putExtra("lat", latitude);
		intent.putExtra("lon", longitude);
		intent.putExtra("offsetx", latitudeDelta);
		intent.putExtra("offsety", longitudeDelta);
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Each finger release recomputes the span from the visible map and requests its items.
		// Returning false lets the map still handle the gesture itself.
		case MotionEvent.ACTION_UP:
				isTouched = true;
				getLatLonSpan();
				asynLoadingData();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Copies the current location into CurrentUser as strings, lets MapUtil draw the broadcast
	 * marker when the user is in broadcast mode, then re-adds the self marker.
	 */
	private void refreshMapSelf() {
		if (location != null) {
			CurrentUser.latitude = String.valueOf(location.getLatitude());
			CurrentUser.longitude = String.valueOf(location.getLongitude());
			if (CurrentUser.isBroadcastType) {
				MapUtil.refreshMapSelf(this, mMapView);
			}
		}
		if (myLocation != null)
		showCenter();
	}
	
}
