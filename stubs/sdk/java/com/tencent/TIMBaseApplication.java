// Stand-in for the Tencent IM SDK's TIMBaseApplication (com.tencent), the Application class the
// SDK asks apps to extend. The IM stand-in needs no start-up work, so it adds nothing.
package com.tencent;

import android.app.Application;

public class TIMBaseApplication extends Application {
}
