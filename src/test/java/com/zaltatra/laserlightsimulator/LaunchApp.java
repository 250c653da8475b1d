/*
 * Beyond launching, writes the drawn decor view to target/screen.png and prints each app view's
 * entry name with shown or hidden, for a person to check by eye. The launch intent comes from the
 * package manager, so whichever activity the manifest marks as launcher is built. A five-second
 * sleep lets background work post its results before the screen is drawn.
 */
package com.zaltatra.laserlightsimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the phone does: the store's install broadcast when -Dreferrer is given, the
 * manifest's launcher activity, the services that the app starts, then a screenshot of the screen.
 * Run with: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app.getPackageName()).putExtra("referrer", referrer));
            // Receivers run on the main looper, so idling delivers the broadcast before the
            // activity starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        // Drains the queue; a service started during another's create is picked up by the same
        // loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
        }
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view is laid out by setup, so the bitmap takes the screen's size; a zero size
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        printShown(screen);
    }

    private static void printShown(View view) {
        // Views with no id, or with an id not above 0x7f000000, are not printed, but the walk
        // still enters their children.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println(view.getResources().getResourceEntryName(view.getId())
                    + (view.isShown() ? " shown" : " hidden"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
