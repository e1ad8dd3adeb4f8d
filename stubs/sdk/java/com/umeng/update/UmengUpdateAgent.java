// Stand-in for the Umeng update SDK's UmengUpdateAgent (no registry serves com.umeng.update). No
// update server is reachable and no newer version is published, so a check answers "no update".
// The answer reaches the listener on the main looper, after the caller has set it.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** The "no update" status of this stand-in. */
    private static final int STATUS_NO = 1;

    private static UmengUpdateListener listener;

    /** The app allows checks on any network; with no update to fetch, the network makes no difference. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO, null);
            }
        });
    }
}
