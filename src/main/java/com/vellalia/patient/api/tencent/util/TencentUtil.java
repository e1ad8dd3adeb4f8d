/*
 * Sorts the active network into the NETTYPE_* codes 0 to 5, which QavsdkControl uses as indexes
 * into its network labels. Wi-Fi and mobile are recognized; mobile is split by radio subtype into
 * 2G, 3G and 4G groups, and any other type or unlisted subtype becomes OTHER.
 */
package com.vellalia.patient.api.tencent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 腾讯音视频工具
 */
public class TencentUtil {
    /**
     * Consecutive values from 0 to 5, so they can index a label array directly.
     */
    public static final int NETTYPE_NONE = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_4G = 4;
    public static final int NETTYPE_OTHER = 5;

    /**
     * 当前网络类型，无网络时为 NETTYPE_NONE(0)
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, or a network that exists but is not
        // connected all count as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        // Only mobile networks reach the subtype switch; any other non-Wi-Fi type returns OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETTYPE_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETTYPE_3G;
            // LTE is the only subtype counted as 4G; any subtype not listed falls through to
            // OTHER.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETTYPE_4G;
            default:
                return NETTYPE_OTHER;
        }
    }
}
