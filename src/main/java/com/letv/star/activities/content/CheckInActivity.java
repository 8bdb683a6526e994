/*
 * Lets the user pick a check-in place and passes it on. It first checks that GPS is on, then asks
 * LoadAddressTasker for the current fix, which reports back to this activity's handler as message
 * 1107 (success) or 1106 (failure). On success it centres the map, fills the address box and posts
 * the coordinates with the user token to the check-in endpoint. AsyncPostRunner's callbacks become
 * messages 801 or 802 on the same handler. The nearby places fill the list and the map pins, and
 * picking one overwrites the shared loc, lat and lon fields. doNext sends those fields and a
 * bitmap of the map either back to the caller or on to ContentActivity.
 */
package com.letv.star.activities.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.cameras.upload.LoadAddressTasker;
import com.letv.star.activities.content.adapter.CheckInAdapter;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.activities.maps.Overlays.LocationOverlay;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.LocationUtil;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapActivity;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.MyLocationOverlay;
import com.sydedex.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择签到位置：定位当前坐标，加载附近的地点并在地图上显示。
 */
public class CheckInActivity extends MapActivity implements View.OnClickListener,
		Handler.Callback, AsyncPostRunner.RequestListener, AdapterView.OnItemClickListener,
		LocationOverlay.IOnTapEvent {

	/**
	 * A "refresh" error triggers a retry while refreshCount is 0 through 3 before the increment,
	 * so the nearby list is requested again at most four times.
	 */
	private static final int REFRESHCOUNTLIMIT = 3;
	public static final int REQUEST_POSITON = 1;
	// 显示地图上的点集合数据
	private ArrayList<HashMap<String, Object>> datas;
	// 地图上的地址描述
	private EditText et;
	private ListView listview;
	private TextView rightTextView;
	private ImageView next;

	/** 附近地点的列表适配器. */
	private BaseListAdapter adapter;

	private TextView titleTextView;
	private TextView leftTextView;
	public static MapHomeActivity myself = null;
	private String loc;
	// 用于服务器接口请求的表单
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	// 请求服务器的数据 地址
	private String url = Url.getUrl("http://mobile.app.example/index.php?r=", "content/checkin");
	/**
	 * Built on this activity as its callback, so the location task and every network callback end
	 * up in the one switch in handleMessage, on the thread that created the activity.
	 */
	private Handler handler = new Handler(this);
	/**
	 * lat and lon are kept as strings because they travel as intent extras. They stay null until a
	 * place is picked, or until doNext copies them from the raw fix.
	 */
	private String lat;
	private String lon;
	// 刷新的次数
	private int refreshCount = 0;

	/**
	 * The last fix from message 1107; a "refresh" retry sends it again.
	 */
	private Location location;
	/** The progress bar. */
	protected ProgressBar progress;
	/** 地址失败的标志。 */
	private boolean isGetPostionError = false;
	/**
	 * Screen density from the display metrics, used to turn dp sizes into pixels for the title
	 * buttons.
	 */
	private float density;
	/**
	 * Set only in onPause, so the first onResume after creation does not run the GPS check a
	 * second time.
	 */
	private boolean isPause = false;
	/**
	 * 上传/分享 这里的标识
	 */
	private String cat = "1";
	/**
	 * curView is the row tapped now and preView the one tapped before; together they move the
	 * choice marker from row to row.
	 */
	private View curView = null;
	private View preView = null;

	private MapView mMapView = null;
	/**
	 * Created only when a non-empty nearby list arrives, so until then onItemClick skips all map
	 * updates.
	 */
	LocationOverlay locationOverlay = null;
	/**
	 * Each place picked from the list is appended here; the list only grows.
	 */
	private ArrayList<HashMap<String, Object>> locationDatas;
	private MapController mMapController;
	/**
	 * Kept so the device-location overlay can be stopped before it is replaced, and paused or
	 * resumed with the activity.
	 */
	private MyLocationOverlay myLocationOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义窗体及标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature was requested just above because Android accepts window features
		// only before setContentView.
		setContentView(R.layout.checkin_layout);
		// Density is read before init because initView sizes the title buttons with it.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		init();
	}

	private void init() {
		// Views must exist before initData, since openGPSSettings may hide the progress bar at
		// once.
		initView();
		initData();
	}

	private void initData() {
		// The adapter exists before any location request, so message 801 can always clear and fill
		// it.
		adapter = new CheckInAdapter(this);
		// A "cat" extra replaces the default "1"; doNext forwards it to ContentActivity.
		String catType = getIntent().getStringExtra("cat");
		if (catType != null) {
			cat = catType;
		}
		openGPSSettings();

	}

	protected void initView() {

		// 设置标题

		titleTextView = (TextView) findViewById(R.id.ttvl_titleTextView);
		titleTextView.setOnClickListener(this);
		titleTextView.setText(R.string.title_location_choice);

		// 设置左部分

		leftTextView = (TextView) findViewById(R.id.ttvl_leftTabButton);
		leftTextView.setBackgroundResource(R.drawable.upload_cancel_selector);
		leftTextView.setOnClickListener(this);

		// 设置右边

		rightTextView = (TextView) findViewById(R.id.ttvl_rightTabButton);
		rightTextView.setBackgroundResource(R.drawable.tab_next_selector);
		rightTextView.setOnClickListener(this);
		rightTextView.setVisibility(View.VISIBLE);

		progress = (ProgressBar) findViewById(R.id.progressBar);
		listview = (ListView) findViewById(R.id.list);
		et = (EditText) findViewById(R.id.edittext);
		next = (ImageView) findViewById(R.id.btNext);
		next.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();

		mMapView.setBuiltInZoomControls(false);
		mMapView.setStreetView(false);
		// initialize map view
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		listview.setOnItemClickListener(this);

		// Both buttons are 38 by 26 dp; at density 1.5 that is 57 by 39 pixels.
		setTopLeftTextLength(38, 26);
		setTopRightTextLength(38, 26);

	}

	protected void setTopLeftTextLength(int width, int height) {
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The cast truncates: 26 × 1.33 = 34.58 becomes 34 pixels.
		relp.height = (int) (height * density);
		relp.width = (int) (width * density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftTextView.setLayoutParams(relp);
	}

	protected void setTopRightTextLength(int width, int height) {
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relp.height = (int) (height * density);
		relp.width = (int) (width * density);
		relp.addRule(RelativeLayout.CENTER_VERTICAL);
		relp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTextView.setLayoutParams(relp);
	}

	/**
	 * 请求网络获取该坐标点附近的景点
	 * 
	 * @param location
	 */
	private void loadNearPlace(Location location) {
		// With a null location nothing is sent, so a "refresh" retry before any fix does nothing.
		if (location != null) {
			params.clear();
			params.add(new BasicNameValuePair("lat", location.getLatitude()
					+ ""));
			params.add(new BasicNameValuePair("lon", location.getLongitude()
					+ ""));
			params.add(new BasicNameValuePair("oauth_token",
					CurrentUser.token));
			// The reply comes back through onComplete, onError or onException below, which turn it
			// into message 801 or 802.
			new AsyncPostRunner().request(this, url, params, this,
					new AnalyzeJson4NewImple());
		}
	}

	/** 自动获取当前位置。 */
	private void locatCurrentPostion() {
		// Hidden again on 801, 802 or 1106. Success (1107) leaves it showing because the nearby
		// request follows.
		progress.setVisibility(View.VISIBLE);
		// 自动获取地址
		new LoadAddressTasker(this, handler).execute();
	}

	/**
	 * 显示我的位置，如果判断location为空，使用默认坐标
	 * 
	 * @param location
	 */
	public void diplayMyPosition(Location location) {

		GeoPoint geoPoint;
		if (location == null) {
			// Without a fix, the map falls back to this fixed coordinate.
			geoPoint = LocationUtil.getPoint(23.166666, 113.233333);
		} else {
			geoPoint = LocationUtil.getPoint(location);
		}

		// If there is no point, or no address is found for it, neither the text box nor the map
		// changes.
		if (geoPoint != null) {
			Address address = LocationUtil
					.getAddressbyGeoPoint(this, geoPoint);
			if (address != null) {
				// Street name then number, with a missing part treated as empty; a name with no
				// number gives just the name.
				et.setText((address.getThoroughfare() != null ? address.getThoroughfare() : "")
						+ (address.getSubThoroughfare() != null ? address.getSubThoroughfare() : ""));
				// 给自己的位置设置一个遮罩层
				mMapController.setCenter(geoPoint);
				mMapController.setZoom(16);

				// The old overlay is stopped first, so only one overlay keeps receiving location
				// updates.
				releaseMyLocationOverlay();
				MyLocationOverlay myoverlay = new MyLocationOverlay(this,
						mMapView);
				myoverlay.enableMyLocation();
				myLocationOverlay = myoverlay;
				mMapView.getOverlays().add(myoverlay);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; this screen draws no routes.
		return false;
	}

	/*************************************************************************
	 * 响应按键事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btNext: {
			// doNext reads the text box again itself, so this value is overwritten anyway.
			loc = et.getText().toString();
			doNext();
			break;
		}
		case R.id.ttvl_leftTabButton:
			onBackPressed();
			break;
		case R.id.ttvl_rightTabButton:
			doNext();
			break;
		default:
			break;
		}
	}

	public void doNext() {
		// After a failed fix, Next offers the retry dialog instead of leaving the screen.
		if (isGetPostionError) {
			showErrorDialog();
		} else {

			String action = getIntent().getAction();
			// A place picked from the list or a pin takes priority. Only when either coordinate is
			// still empty are both copied from the raw fix. With no fix either, the extras stay
			// null.
			if ((TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon))
					&& location != null) {
				lat = location.getLatitude() + "";
				lon = location.getLongitude() + "";
			}

			loc = et.getText().toString();
			if (TextUtils.isEmpty(loc)) {
				loc = "未知的位置信息";
			}

			// This action string means the activity was started for a result: the data goes back
			// to the caller. Otherwise ContentActivity is opened, with cat added.
			if ("com.letv.activities.content.CheckIn.result".equals(action)) {
				Intent intent = new Intent();
				intent.putExtra("name", loc);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("img",
						ImageUtil.createBitmapFromView(mMapView));
				setResult(Activity.RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this,
						com.letv.star.activities.content.ContentActivity.class);
				intent.putExtra("name", loc);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("img",
						ImageUtil.createBitmapFromView(mMapView));
				intent.putExtra("cat", cat);
				startActivity(intent);
			}
			// The activity finishes in both branches, so Back does not return to it.
			finish();
		}
	}

	/***************************************************************************
	 * 消息队列处理消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive while the activity is finishing are dropped.
		if (!isFinishing()) {
			switch (msg.what) {
			// 网络请求成功
			case 801:
				progress.setVisibility(View.GONE);
				// 从msg取出数据更新
				datas = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) msg.obj)
						.get("list");
				adapter.clear();
				// A missing or empty list still clears the old rows through notifyDataSetChanged.
				// The pins are not rebuilt, so locationOverlay keeps its previous value.
				if (datas != null && datas.size() > 0) {
					adapter.addAll((ArrayList<HashMap<String, Object>>) datas);
					listview.setAdapter(adapter);
					loadingSucess();
				} else {
					adapter.notifyDataSetChanged();
					Toast.makeText(this, "数据为空", Toast.LENGTH_SHORT).show();
				}
				break;
			// 网络请求返回错误提示
			case 802:
				progress.setVisibility(View.GONE);
				String error = (String) msg.obj;
				if (error != null) {
					// "refresh" resends the same location, within REFRESHCOUNTLIMIT.
					if ("refresh".equals(error)) {
						if (refreshCount <= REFRESHCOUNTLIMIT) {
							refreshCount++;
							loadNearPlace(location);
						}
					} else if ("提供的Access Grant是无效的、过期的或已撤销的".equals(error)) {
						if (!isFinishing()) {
							Toast.makeText(getApplicationContext(), R.string.dialog_data_error, Toast.LENGTH_SHORT).show();
						}

						// 强制登出
						finish();
						startActivity(new Intent(this,BeginLoginActivity.class));
					} else {
						if (!isFinishing()) {
							DialogUtil.getSingleInstance()
									.createDialog(this, error).show();
						}
					}
				} else {
					if (!isFinishing())
						DialogUtil.getSingleInstance()
								.createDialog(this, R.string.dialog_data_error)
								.show();
				}
				break;
			// 获取位置时出错
			case 1106:
				// This flag makes doNext show the retry dialog instead of moving on.
				isGetPostionError = true;
				progress.setVisibility(View.GONE);
				showErrorDialog();
				break;
			// 自动获取当前位置定位成功
			case 1107:
				// A successful fix clears any earlier failure flag before showing the position and
				// loading places.
				location = (Location) msg.obj;
				isGetPostionError = false;
				diplayMyPosition(location);
				loadNearPlace(location);
				break;
			default:
				break;
			}
		}
		// Returning false also lets the Handler's own handleMessage run; a plain Handler does
		// nothing there.
		return false;
	}

	@Override
	public void onComplete(Object response) {
		@SuppressWarnings("unused")
		HashMap<String, Object> obj = (HashMap<String, Object>) response;
		// Posted to the handler rather than applied directly, so the list and map change only
		// inside handleMessage.
		Message message = new Message();
		message.what = 801;
		message.obj = response;
		handler.sendMessage(message);
	}

	@Override
	public void onError(String code) {
		// 返回错误码解析
		String errorMsg;
		// An empty code gets the generic text; otherwise ErrorCodeMessage maps it. handleMessage
		// compares this mapped text with "refresh" and with the token message.
		if (!TextUtils.isEmpty(code)) {
			errorMsg = ErrorCodeMessage.getSingleton().getMessage(code);
		} else {
			errorMsg = getResources().getString(R.string.dialog_data_error);
		}
		Message msg = new Message();
		msg.obj = errorMsg;
		msg.what = 802;
		handler.sendMessage(msg);
	}

	@Override
	public void onException(Exception e) {
		// No obj is set, so handleMessage shows the generic data-error dialog.
		Message message = new Message();
		message.what = 802;
		handler.sendMessage(message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Trace: tap A with preView null, so preView becomes A. Tap B: A's marker is hidden and
		// preView becomes B. Tap B again: preView equals curView, is reset, then set back to B.
		curView = view;
		if (curView.getTag() != null) {
			CheckInAdapter.CheckinHolder holder = (CheckInAdapter.CheckinHolder) curView.getTag();
			holder.choicebt.setVisibility(View.VISIBLE);
			// The marker's tag holds the row position as a string; clearing it on the old row
			// unmarks that row.
			holder.choicebt.setTag(position + "");

			if (preView == curView) {
				preView = null;
			} else if (preView != null) {
				if (preView.getTag() != null) {
					CheckInAdapter.CheckinHolder holder1 = (CheckInAdapter.CheckinHolder) preView.getTag();
					holder1.choicebt.setVisibility(View.INVISIBLE);
					holder1.choicebt.setTag(null);
				}
			}
			preView = view;
		}

		// The row position indexes datas directly, since the adapter was filled from datas.
		HashMap<String, Object> map = datas.get(position);
		loc = (String) map.get("name");
		lon = (String) map.get("lon");
		lat = (String) map.get("lat");
		et.setText(loc);
		// 在地图上标出选中的地点
		if (locationOverlay != null) {
			releaseMyLocationOverlay();
			mMapView.getOverlays().clear();
			if (locationDatas == null) {
				locationDatas = new ArrayList<HashMap<String, Object>>();
			}
			locationDatas.add(map);

			// Degrees become integer microdegrees for GeoPoint; "113.233333" × 1E6 gives
			// 113233333.
			Double lng1 = Double.valueOf(((String) map.get("lon")))* 1E6;
			Double lat1 = Double.valueOf((String) map.get("lat"))* 1E6;
			GeoPoint loc = new GeoPoint(lat1.intValue(), lng1.intValue());

			OverlayItem overlayitem = new OverlayItem(loc, "", "");
			// Cleared first, so the overlay draws only the selected pin.
			locationOverlay.clear();
			locationOverlay.setDatas(locationDatas);
			locationOverlay.addOverlay(overlayitem);
			mMapView.getOverlays().add(locationOverlay);
			mMapController.setCenter(loc);
			mMapView.postInvalidate();
		}
	}

	/**
	 * 附近地点加载成功后加载数据到地图上。
	 */
	public void loadingSucess() {
		// One pin is added per place that has both coordinates. The pin's title is the list index
		// as text, and i also counts skipped rows, so titles match positions in datas: if only
		// rows 0 and 2 have coordinates, the pins are "0" and "2".
		Drawable locationMark = getResources().getDrawable(R.drawable.icon_pin);
		locationOverlay = new LocationOverlay(locationMark, mMapView, this,
				null, mMapController);
		locationOverlay.setDatas(datas);
		locationOverlay.setOnTapEvent(this);
		HashMap<String, Object> item;
		int i = 0;
		for (Iterator<HashMap<String, Object>> iterator = datas.iterator(); iterator
				.hasNext();) {
			item = iterator.next();
			if (item.get("lon") != null && item.get("lat") != null) {
				Double lng1 = Double.valueOf(((String) item.get("lon"))) * 1E6;
				Double lat1 = Double.valueOf((String) item.get("lat")) * 1E6;
				GeoPoint loc = new GeoPoint(lat1.intValue(), lng1.intValue());
				OverlayItem overlayitem = new OverlayItem(loc, "", i + "");
				locationOverlay.addOverlay(overlayitem);
			}
			i++;
		}

		// The device overlay is stopped and all overlays removed, leaving only the place pins.
		releaseMyLocationOverlay();
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(locationOverlay);
		mMapView.postInvalidate();
	}

	@Override
	public void onTop(HashMap<String, Object> iteMap) {

		loc = (String) iteMap.get("name");
		lon = (String) iteMap.get("lon");
		lat = (String) iteMap.get("lat");
		et.setText(loc);
	}

	/**
	 * 显示错误提示对话框。
	 */
	private void showErrorDialog() {
		// Confirm runs the location request again. Cancel only closes the dialog, and the error
		// flag stays set.
		new AlertDialog.Builder(this)
				.setTitle("错误")
				.setMessage("获取位置信息失败！是否重新获取？")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 重新获取

								locatCurrentPostion();
							}
						})
				.setNegativeButton(R.string.login_cancel, null).create()
				.show();
	}

	/**
	 * Open gps settings.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked. If it is off, confirm opens the system location
		// settings and cancel finishes the activity; coming back from settings triggers onResume,
		// which runs this check again.
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			locatCurrentPostion();
		} else {
			progress.setVisibility(View.GONE);
			new AlertDialog.Builder(this)
					.setMessage("gps开关没有打开！是否打开gps开关？")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 跳转到手机原设置页面
									Intent callGPSSettingIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(callGPSSettingIntent);
								}
							})
					.setNegativeButton(R.string.login_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create().show();
		}
	}

	private void releaseMyLocationOverlay() {
		// The field is nulled after stopping, so onPause and onResume no longer touch the old
		// overlay.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay = null;
		}
	}

	@Override
	protected void onPause() {
		isPause = true;
		// Location updates stop while the screen is not visible.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// After a real pause, updates are re-enabled and the GPS check runs again, which starts a
		// new location request if GPS is now on.
		if (isPause) {
			isPause = false;
			if (myLocationOverlay != null) {
				myLocationOverlay.enableMyLocation();
			}
			openGPSSettings();
		}
		super.onResume();
	}
}
