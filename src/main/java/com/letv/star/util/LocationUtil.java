/*
 * Reads the device's last known position from the network provider, falling back to GPS, and keeps
 * it in the static mLocation. It then publishes the position to CurrentUser as latitude and
 * longitude strings, plus a country,locality text from reverse geocoding. initLocation drives that
 * path, and getCurrentLocation and isOpenGps wrap it. The remaining methods convert between
 * Location, degrees and GeoPoint, whose coordinates are integer microdegrees. All state is static
 * and shared by every caller.
 */
package com.letv.star.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.session.CurrentUser;
import com.sydedex.mapapi.GeoPoint;

import java.util.List;
import java.util.Locale;

public class LocationUtil {

	private static LocationListener locationListener = null;

	public static final String GpsProvider = LocationManager.GPS_PROVIDER;

	public static final String networkProvider = LocationManager.NETWORK_PROVIDER;

	public static Location mLocation = null;

	// 请求位置信息
	public static Location getCurrentLocation(Context context) {

		// initLocation runs only for its effect on mLocation. The returned value may be an older
		// fix, or null if no fix was ever stored.
		if (initLocation(context)) {

		}

		return mLocation;
	}

	public static Location getLocation() {
		return mLocation;
	}

	public static boolean isOpenGps(Context context) {
		// Both branches return initLocation's result: true when either provider has a last known
		// fix.
		if (mLocation == null) {
			return initLocation(context);
		} else {
			return initLocation(context);
		}
	}

	public static boolean initLocation(Context context) {

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// The network fix is tried first and GPS only when it is missing. startGpsLocation writes
		// each non-null fix into mLocation, so a miss leaves the previous value in place.
		if (startGpsLocation(networkProvider, context) != null) {

			System.out.println("获得gprs的位置信息！");
		} else {

			Location location = startGpsLocation(GpsProvider, context);

			if (location != null) {
				System.out.println("获得gprs的位置信息！");
			} else {

				// Returning here skips the CurrentUser update, so those fields keep their old
				// values.
				return false;
			}
		}

		if (mLocation != null) {

			CurrentUser.latitude = String.valueOf(mLocation.getLatitude());
			CurrentUser.longitude = String.valueOf(mLocation.getLongitude());

			Address address = UploadUtil.getAddressbyGeoPoint(context,
					getPoint(mLocation));

			// With no address, postionInfo is left unchanged. Otherwise it becomes the country and
			// locality joined by a comma, e.g. China,Shanghai.
			if (address != null) {

				CurrentUser.postionInfo = address.getCountryName() + ","
						+ address.getLocality();

			}

		}

		return true;
	}

	public static Location startGpsLocation(final String provider,
			Context context) {

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Location location = lm.getLastKnownLocation(provider);

		// 监听器
		locationListener = new LocationListener() {

			// 位置改变时回调，记录最新位置
			@Override
			public void onLocationChanged(Location location) {
				System.out.println(location.toString());

				mLocation = location;
			}

			// 当GPS的状态在服务开启和暂时不可用之间变化的时候，执行此回调函数
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

				System.out.println("onStatusChanged");
			}

			@Override
			public void onProviderEnabled(String provider) {
				System.out.println(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				System.out.println(provider);
			}

		};

		if (location != null) {
			mLocation = location;
		} else {
			location = null;
		}

		return location;
	}

	public static void removeLocationListner(Context context) {

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		lm.removeUpdates(locationListener);

		locationListener = null;
	}

	public static Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Unlike initLocation, this prefers GPS over network and leaves mLocation untouched.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			location = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return location;
	}

	public static GeoPoint getPoint(double latitude, double longitude) {

		// Degrees are scaled by one million and truncated toward zero, e.g. 12.5 gives 12500000
		// and -0.0000015 gives -1.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

	}

	public static GeoPoint getPoint(Location location) {

		// There is no null check here, unlike getGeoByLocation, so a null location throws
		// NullPointerException.
		return getPoint(location.getLatitude(), location.getLongitude());
	}

	public static GeoPoint getGeoByLocation(Location loc) {
		GeoPoint gp = null;
		try {
			if (loc != null) {
				double geoLatitude = loc.getLatitude() * 1E6;
				double geoLongitude = loc.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatitude,

				(int) geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * 根据经纬度获得地址
	 * 
	 * @param cntext
	 * @param gp
	 * @return
	 */
	public static Address getAddressbyGeoPoint(Context cntext, GeoPoint gp) {
		Address result = null;
		try {
			if (gp != null) {
				// Dividing by 1E6 undoes getPoint's scaling. The geocoder is asked for at most one
				// result in the Chinese locale. Any exception, such as a failed lookup, yields
				// null, just as an empty list does.
				Geocoder gc = new Geocoder(cntext, Locale.CHINA);
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;
				List<Address> lstAddress = gc.getFromLocation(geoLatitude,
						geoLongitude, 1);
				if (lstAddress.size() > 0) {
					Address adr = lstAddress.get(0);

					result = adr;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
