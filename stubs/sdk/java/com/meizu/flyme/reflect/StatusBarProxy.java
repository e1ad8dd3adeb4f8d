// Stand-in for Meizu Flyme's com.meizu.flyme.reflect.StatusBarProxy, which turns the status-bar
// icons dark through window flags that only Flyme devices have. This is no Flyme device, so, as
// on any other phone, nothing changes and the call answers false.
package com.meizu.flyme.reflect;

import android.view.Window;

public class StatusBarProxy {
    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        return false;
    }
}
