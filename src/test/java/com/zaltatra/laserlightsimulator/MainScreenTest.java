/*
 * Checks NextActivity's two start-up paths. Offline, the button row shows at once with no dialog,
 * TimeService is started, and the red, blue and green buttons open LightActivity with colour index
 * 0, 1 and 2. Online, a please-wait ProgressDialog covers the hidden buttons until the main looper
 * runs the ad's failure; after that the dialog is gone and the buttons work.
 */
package com.zaltatra.laserlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void offlineShowsButtonsAtOnceAndEachOpensItsColour() {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so it starts without a network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NextActivity activity = Robolectric.buildActivity(NextActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.lienar_visible).isShown());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(TimeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        int[] buttons = {R.id.red_button, R.id.blue_button, R.id.green_button};
        for (int colour = 0; colour < buttons.length; colour++) {
            activity.findViewById(buttons[colour]).performClick();
            // Each click queues one started activity, read back in order.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(LightActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(colour, started.getIntExtra("laser_index_color", -1));
        }
    }

    @Test
    public void onlineWaitsForTheAdThenShowsButtons() throws Exception {
        // Only create runs, so the dialog can be seen before resume and before any posted task
        // runs.
        ActivityController<NextActivity> controller = Robolectric.buildActivity(NextActivity.class).create();
        NextActivity activity = controller.get();

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("please wait...", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lienar_visible).getVisibility());

        controller.start().resume().visible();
        // Runs the main-thread queue, where InterstitialAd delivers onAdFailedToLoad.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.findViewById(R.id.lienar_visible).isShown());
        activity.findViewById(R.id.green_button).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("laser_index_color", -1));

        // A failed ad ends the wait: no timer redraws the screen later.
        View buttons = activity.findViewById(R.id.lienar_visible);
        // Real time lets timers on other threads fire; idle then runs what they posted, and a
        // rebuilt layout would give a different view.
        Thread.sleep(11500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(buttons, activity.findViewById(R.id.lienar_visible));
    }
}
