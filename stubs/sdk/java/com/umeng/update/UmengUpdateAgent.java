// Stand-in for the Umeng update SDK's UmengUpdateAgent (no registry serves com.umeng.update). No
// update server is reachable and no newer version is published, so a check answers "no update",
// or "not on Wi-Fi" when checks are limited to Wi-Fi and the device is elsewhere. The answer
// reaches the listener on the main looper, after the caller has set it.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** The update status codes of this stand-in. */
    private static final int STATUS_NO = 1;
    private static final int STATUS_NONE_WIFI = 2;

    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        final int status = updateOnlyWifi && !wifi ? STATUS_NONE_WIFI : STATUS_NO;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, null);
                }
            }
        });
    }
}
