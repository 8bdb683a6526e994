/*
 * Collects device, network, package and screen details from the Android framework and formats them
 * as strings for statistics reporting. getStatistics is the main path: it calls most of the other
 * static getters and joins their results into one ampersand-separated record, along with Build
 * fields, the user id, the partner id and a timestamped device id. The class keeps no state of its
 * own, and every method reads the Context or Build values at call time. getAccessType and
 * isNetworkAvailable query ConnectivityManager, while the IMEI, IMSI and SIM getters query
 * TelephonyManager.
 */
package com.letv.star.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.letv.star.session.CurrentUser;
import com.letv.star.util.LogUtil;

/**
 * 包含所有的系統的一些信息
 */
public class SysUtil {
    public static final String TYPE_CMCC = "CMCC";
    public static final String TYPE_UNICOM = "UNICOM";
    public static final String TYPE_TELECOM = "TELECOM";
    /**
     * WIFI, UNKNOWN and NOCONNECT are values getAccessType can return. UNKNOWN also serves as the
     * suffix for a mobile network whose subtype is unknown.
     */
    public static final String WIFI = "Wifi";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String NOCONNECT = "NoConnect";
    public static final String TYPE_FALLBACK = "FALLBACK";

    // 增加几种上网方式，直接在这里定义
    public static final String GPRS = "GPRS";
    public static final String EDGE = "EDGE";
    public static final String UMTS = "UMTS";

    /**
     * 获得统计数据
     * 
     * @return
     */
    public static String getStatistics(Context ctx, boolean isLogin) {
        // The device id is used twice: once bare as its own field, and once with "_" and the
        // current time in milliseconds appended. So the later field differs on every call even on
        // the same device; for example, "abc" at time 12345 gives "abc_12345".
        String device = DataStatistics.generateDeviceId(ctx);
        String deviceId = device + "_" + System.currentTimeMillis();
        // The fields are positional and always come in this order: platform, OS release, app tag,
        // client version, IMEI, IMSI, SIM serial, model, brand, device id, display build,
        // resolution, access type, Wi-Fi MAC, user id or "_", partner, timestamped device id,
        // login flag. Values are joined by string concatenation, so a null getter result appears
        // as the text "null". The eighteenth field has no trailing "&".
        StringBuffer sb = new StringBuffer();
        sb.append("android&");
        sb.append(Build.VERSION.RELEASE + "&");
        sb.append("starCast&");
        sb.append(SysUtil.getClientVersion(ctx) + "&");
        sb.append(SysUtil.getIMEI(ctx) + "&");
        sb.append(SysUtil.getIMSI(ctx) + "&");
        sb.append(SysUtil.getSIMSerialNum(ctx) + "&");
        sb.append(Build.MODEL + "&");
        sb.append(Build.BRAND + "&");
        sb.append(device + "&");
        sb.append(Build.DISPLAY + "&");
        sb.append(SysUtil.getMobileResolution(ctx) + "&");
        sb.append(SysUtil.getAccessType(ctx) + "&");
        sb.append(SysUtil.getWifiMacAddress(ctx) + "&");
        // A logged-out user gets the placeholder "_" in the user slot. The same isLogin flag also
        // chooses the final 2 or 1 field.
        if (isLogin)
            sb.append(CurrentUser.uid + "&");
        else
            sb.append("_" + "&");
        sb.append(LTConfiguration.getPartner() + "&");//partnerId
        sb.append(deviceId + "&");
        // 用户行为：2用户已经登陆，1用户当前未登陆
        if (isLogin)
            sb.append("2");
        else
            sb.append("1");
        return sb.toString();
    }

    /**
     * 读取当前的网络方式
     * 
     * @param _context
     * @return
     */
    public static String getAccessType(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // "ERROR" is returned unchanged only when the ConnectivityManager service is unavailable.
        String type = "ERROR";
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network at all is reported as NoConnect, which is different from UNKNOWN.
            if (ni == null) {
                type = NOCONNECT;
            } else if (ConnectivityManager.TYPE_WIFI == ni.getType()) {
                type = WIFI;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Every mobile result carries the "Mobile_" prefix. For example, the UMTS subtype
                // gives "Mobile_UMTS" and an unknown subtype gives "Mobile_UNKNOWN". Any other
                // subtype uses the name the system reports, such as "Mobile_LTE".
                StringBuilder mobileTypeBuilder = new StringBuilder("Mobile_");
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = mobileTypeBuilder.append(GPRS).toString();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = mobileTypeBuilder.append(EDGE).toString();
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = mobileTypeBuilder.append(UMTS).toString();
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        type = mobileTypeBuilder.append(UNKNOWN).toString();
                        break;
                    default:
                        type = mobileTypeBuilder.append(ni.getSubtypeName()).toString();
                        break;
                }
            } else {
                // Active networks that are neither Wi-Fi nor mobile map to UNKNOWN.
                type = UNKNOWN;
            }
        }
        return type;
    }

    /**
     * 获得客户端的版本号
     * 
     * @param _ctx
     * @return
     */
    public static String getClientVersion(Context _ctx) {
        PackageManager manager = _ctx.getPackageManager();
        PackageInfo info = null;
        // The fixed "UNKOWN" text is returned only if looking up the app's own package fails. A
        // successful lookup returns versionName as the manifest defines it.
        String version = "UNKOWN";
        try {
            info = manager.getPackageInfo(_ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获得OS的版本号
     * 
     * @return
     */
    public static String getOSVersionInfo() {
        StringBuilder str = new StringBuilder();
        str.append("[");
        str.append("version.incremental:" + android.os.Build.VERSION.INCREMENTAL);
        str.append(",version.release:" + android.os.Build.VERSION.RELEASE);
        str.append(",version.sdk:" + android.os.Build.VERSION.SDK);
        str.append("]");
        return str.toString();
    }

    /**
     * 获得SDK版本号，解析失败时返回-1
     * 
     * @return
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK is the API level as a string, for example "8" gives 8. Any parse
            // failure yields -1, so callers should treat -1 as an unknown level.
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
            sdkVersion = -1;
        }
        return sdkVersion;
    }

    public static int getWindowWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Logs the width on every call.
        LogUtil.log("SysUtil", "Windows--width---->" + width);
        return width;
    }

    /**
     * 获得移动设备的大小
     * 
     * @return
     */
    public static String getMobileResolution(Context _ctx) {
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        // Pixel width and height joined by "*", for example "480*800". The order follows the
        // current display metrics.
        return String.valueOf(dm.widthPixels + "*" + dm.heightPixels);
    }

    /**
     * 获得Wifi的Mac地址
     * 
     * @param _ctx
     * @return
     */
    public static String getWifiMacAddress(Context _ctx) {
        // The MAC is taken from the current Wi-Fi connection info.
        WifiManager wifiManager = (WifiManager) _ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * 获得IMEI
     * 
     * @param _ctx
     * @return
     */
    public static String getIMEI(Context _ctx) {
        // "_" is returned only when the telephony service is unavailable. Otherwise getDeviceId's
        // result is returned as it is.
        String result = "_";
        if (_ctx.getSystemService(Context.TELEPHONY_SERVICE) != null)
            result = ((TelephonyManager)
                    _ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return result;
    }

    /**
     * 获得imsicard相关信息
     * 
     * @param _ctx
     * @return
     */
    public static String getIMSI(Context _ctx) {
        TelephonyManager phoneMgr = (TelephonyManager) _ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr.getSubscriberId();
    }

    /**
     * 获得SIM卡的ID序列号
     * 
     * @param _ctx
     * @return
     */
    public static String getSIMSerialNum(Context _ctx) {
        TelephonyManager phoneMgr = (TelephonyManager) _ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr.getSimSerialNumber();
    }

    /**
     * 获得Build的相关信息
     * 
     * @return
     */
    public static String getBuildInfo() {
        StringBuilder str = new StringBuilder();
        str.append("[");
        str.append("board:" + Build.BOARD);
        str.append(",brand:" + Build.BRAND);
        str.append(",device:" + Build.DEVICE);
        str.append(",display:" + Build.DISPLAY);
        str.append(",fingerprint:" + Build.FINGERPRINT);
        str.append(",host:" + Build.HOST);
        str.append(",id:" + Build.ID);
        str.append(",model:" + Build.MODEL);
        str.append(",product:" + Build.PRODUCT);
        str.append(",tags:" + Build.TAGS);
        // Build.TIME is a millisecond timestamp and is appended as a plain number.
        str.append(",time:" + Build.TIME);
        str.append(",type:" + Build.TYPE);
        str.append(",user:" + Build.USER);
        str.append("]");
        return str.toString();
    }

    /**
     * 获得手機的類型
     * 
     * @return
     */
    public static String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * 返回当前网络状态
     * 
     * @return
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // Unlike getAccessType, which looks only at the active network, this scans every network
        // and reports true if any of them is connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos == null)
            return false;
        for (int i = 0; i < networkInfos.length; i++) {
            // Returns on the first CONNECTED entry. An empty array falls through to false.
            if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    public static float getDensity(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // density is the scale factor relative to 160 dpi, for example 1.5 on a 240 dpi screen.
        return dm.density;
    }
}
