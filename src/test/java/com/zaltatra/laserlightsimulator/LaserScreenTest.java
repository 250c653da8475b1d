/*
 * Drives LightActivity under Robolectric, offline by default, with every media source lasting 400
 * ms and the newest MediaPlayer kept in player. One test presses and releases the target and
 * follows flash mode, camera preview, laser drawable and player state through pause, stop and
 * destroy. Another goes online and checks that the held target view survives the ad's failure and
 * a long wait. A third, with no flash feature, expects the error dialog.
 */
package com.zaltatra.laserlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaserScreenTest {

    private Context app;
    private MediaPlayer player;
    private NetworkInfo online;

    @Before
    public void offline() {
        app = RuntimeEnvironment.getApplication();
        // Kept before going offline so the online test can restore it.
        online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Duration 400 ms and no preparation delay, so players prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Each creation overwrites player, so after a press it holds the player the activity just
        // made.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    private ActivityController<LightActivity> open(int colour) {
        // Indexes 0, 1 and 2 are the red, blue and green buttons' values, per MainScreenTest; 2
        // shows green_laser.
        return Robolectric.buildActivity(LightActivity.class,
                new Intent(app, LightActivity.class).putExtra("laser_index_color", colour)).setup();
    }

    private static void touch(ImageView target, int action) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void holdingTheTargetLightsTorchImageAndSound() {
        // Flash has to be declared before setup; without it the activity shows the error dialog
        // instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<LightActivity> controller = open(2);
        LightActivity activity = controller.get();
        MediaPlayer atStart = player;
        ImageView laser = activity.findViewById(R.id.imageView2);
        ImageView target = activity.findViewById(R.id.target);
        // Read by reflection from the activity's camera field.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertEquals(R.drawable.green_laser, shadowOf(laser.getDrawable()).getCreatedFromResId());

        touch(target, MotionEvent.ACTION_DOWN);
        // Pressing ends the player made at start, and a new one starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(atStart).getState());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.green_laser_light, shadowOf(laser.getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        MediaPlayer playing = player;
        touch(target, MotionEvent.ACTION_UP);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.green_laser, shadowOf(laser.getDrawable()).getCreatedFromResId());
        // Release only stops the player; it ends at the next press.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(playing).getState());

        touch(target, MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        // Pause turns the torch off, stop releases the camera, and destroy ends the last player.
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        controller.stop();
        assertTrue(shadowOf(camera).isReleased());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aFailedAdEndsTheWaitSoTheHeldTargetStays() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Restores the saved network so the activity takes its online path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        LightActivity activity = open(0).get();
        // Runs posted main-thread tasks, such as InterstitialAd's failure callback.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView target = activity.findViewById(R.id.target);
        assertTrue(target.isShown());
        touch(target, MotionEvent.ACTION_DOWN);

        // Real time passes for timers on other threads; idle then runs what they posted, and a
        // rebuilt layout would fail assertSame.
        Thread.sleep(11500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(target, activity.findViewById(R.id.target));
    }

    @Test
    public void withoutFlashShowsTheError() {
        // No flash feature is declared here.
        open(0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        assertEquals("Sorry, your device doesn't support flash light!", shadowOf(alert).getMessage().toString());
    }
}
