// Stand-in for Umeng push's com.umeng.message.PushAgent. The served Umeng push artifacts
// (com.umeng.sdk:push 4.2.0, com.umeng.umsdk:push 6.0.1) have no enable() without arguments,
// which the code calls. Push delivery is an outside service that is not rebuilt: the agent
// records that push was enabled and the app started, and no message ever arrives.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        Log.i(TAG, "push enabled (no push service in this build)");
    }

    public void onAppStart() {
        Log.i(TAG, "app start recorded");
    }
}
