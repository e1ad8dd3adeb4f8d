/*
 * Launches the app as its launcher would and saves a PNG of the resulting screen. The launch
 * intent and activity class come from the package manager, Robolectric brings the activity up, and
 * settleImages lets data and images load. The decor view is then drawn onto a bitmap and written
 * under target/screenshots, named after the screen property.
 */
package com.vellalia.patient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The app's start in its host, Robolectric (not part of the test suite): starts the stand-in server,
 * launches the manifest's launcher activity as Android does (the Application first) and saves a
 * screenshot of it. -Dscreen=user switches to the "my" tab before the shot.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The class name comes from the manifest's launcher intent, so a change of launcher
        // activity needs no change here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTestCase.settleImages();
        String screen = System.getProperty("screen", "index");
        if (screen.equals("user")) {
            activity.findViewById(R.id.main_radioButton_userPage).performClick();
            AppTestCase.settleImages();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen + ".png");
        // mkdirs creates target/screenshots when it is missing and leaves an existing directory as
        // it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
