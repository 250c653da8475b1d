/*
 * Follows the install referrer through the "REFF" preferences. An install broadcast stores a new
 * referrer with send false. Opening LightActivity online reports a stored unsent referrer once to
 * ReplacementServer's callback, then sets send true. The test and the app share the same
 * preferences instance in one process, so each sees the other's commits.
 */
package com.zaltatra.laserlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("REFF", Context.MODE_PRIVATE);
    private ReplacementServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void install(Intent broadcast) {
        app.sendBroadcast(broadcast.setAction("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installBroadcastKeepsEachNewReferrerUnsent() {
        install(new Intent().putExtra("referrer", "utm_source=one"));
        assertEquals("utm_source=one", preferences.getString("referrer", null));
        assertFalse(preferences.getBoolean("send", true));

        // Forced true so the next broadcast, which has no referrer, can be seen to change neither
        // value.
        preferences.edit().putBoolean("send", true).commit();
        install(new Intent());
        assertEquals("utm_source=one", preferences.getString("referrer", null));
        assertTrue(preferences.getBoolean("send", false));

        install(new Intent().putExtra("referrer", "utm_source=two"));
        assertEquals("utm_source=two", preferences.getString("referrer", null));
        assertFalse(preferences.getBoolean("send", true));
    }

    /** Opens the laser screen online with the given preferences and gives its report time to end. */
    private void openLaserScreen(String referrer, boolean send) throws Exception {
        preferences.edit().putString("referrer", referrer).putBoolean("send", send).commit();
        Robolectric.buildActivity(LightActivity.class).setup();
        // Polls every 100 ms, at most 50 times (about 5 s), stopping once send is true; with send
        // already true it returns at once.
        for (int wait = 0; wait < 50 && !preferences.getBoolean("send", false); wait++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void laserScreenReportsTheStoredReferrerOnce() throws Exception {
        server = new ReplacementServer(new File("target"));
        openLaserScreen("utm_source=test%26x%3D1", false);
        assertTrue(preferences.getBoolean("send", false));
        // The server decodes the id once, so the stored %26 and %3D arrive as & and =.
        assertEquals(Collections.singletonList("utm_source=test&x=1"), server.ids);

        server.ids.clear();
        // An already sent referrer and an empty one each open the screen without any callback.
        openLaserScreen("utm_source=test%26x%3D1", true);
        openLaserScreen("", false);
        assertEquals(Collections.emptyList(), server.ids);
    }

    @Test
    public void withoutAnAnswerTheReferrerStaysUnsent() throws Exception {
        // No server runs here, so the report gets no answer and the full wait passes with send
        // false.
        openLaserScreen("utm_source=test", false);
        assertFalse(preferences.getBoolean("send", false));
    }
}
