/*
 * Starts BackendServer, finds the app's launcher activity through the package manager, then opens
 * it and each activity it starts in turn, for at most 10 screens. Every screen runs for about 3 s
 * of looper time and is then printed and drawn to a PNG by report. The walk stops early once no
 * new activity was started, and the server is stopped in finally even when a step throws.
 */
package com.lanvalio.hongjie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvalio.hongjie.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system would: the backend stand-in, then the launcher activity; lets the app run,
 * follows each activity it opens, prints it with its top fragment and saves a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // Uses the first launcher found; an app with none makes get(0) throw.
            Intent intent = main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
            for (int screen = 0; intent != null && screen < 10; screen++) {
                // setup runs the create, start and resume steps; asSubclass throws
                // ClassCastException if the started class is not an Activity.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                for (int i = 0; i < 30; i++) {
                    // Each step moves the looper clock by 100 ms, 30 steps giving 3 s of app time;
                    // the short real sleep lets OkHttp and other background threads post their
                    // results.
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(20);
                }
                report(activity, screen);
                // Takes the next intent the app started and removes it from the queue; null ends
                // the loop. Earlier activities are never destroyed.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } finally {
            BackendServer.stop();
        }
    }

    private static void report(Activity activity, int screen) throws Exception {
        String fragment = "";
        // Only a FragmentActivity has support fragments; the last non-hidden one in the list is
        // reported, and the name stays empty when there is none.
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f != null && !f.isHidden()) {
                    fragment = f.getClass().getSimpleName();
                }
            }
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " " + fragment);
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at an exact 1080x1920 gives the decor view a size, so the
        // drawing fills the whole bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named like "0-SplashActivity.png"; try-with-resources closes the stream even
        // if compress fails, and PNG ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
