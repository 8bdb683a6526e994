package com.letv.star.statistics;

import android.content.Context;

import com.letv.star.util.ToolUtil;

/**
 * 统计用的设备标识。
 */
public class DataStatistics {

    /**
     * 设备标识：IMEI 和 Wifi MAC 地址拼接后的 MD5
     */
    public static String generateDeviceId(Context context) {
        return ToolUtil.toMd5(SysUtil.getIMEI(context) + "_" + SysUtil.getWifiMacAddress(context));
    }
}
