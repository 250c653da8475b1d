/*
 * Checks the ad table behind DatabaseHelper. Two AppInfo rows go in, and GetAllAds returns them in
 * insertion order with every string field and the icon's size and pixel intact. Count agrees, and
 * deleteData empties the table. A null URL must be refused with SQLException.
 */
package com.zaltatra.laserlightsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.SQLException;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Native graphics keeps real pixels in Bitmap, so the colour read back can equal the one erased
 * in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdRowsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own helper over Robolectric's
     * fresh application.
     */
    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void storesEachFieldInPlaceCountsAndDeletes() {
        Bitmap icon = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF2196F3);
        assertTrue(database.insertData(new AppInfo("market://one", "http://icons/one.png", "com.example.one", icon)));
        assertTrue(database.insertData(new AppInfo("market://two", "http://icons/two.png", "com.example.two", icon)));

        List<AppInfo> ads = database.GetAllAds();
        assertEquals(2, database.Count());
        AppInfo first = ads.get(0);
        assertEquals("market://one", first.getGurl());
        assertEquals("http://icons/one.png", first.getIconurl());
        assertEquals("com.example.one", first.getPkname());
        assertEquals(24, first.getIcon().getWidth());
        assertEquals(16, first.getIcon().getHeight());
        // Point (3,3) lies inside the 24x16 icon.
        assertEquals(0xFF2196F3, first.getIcon().getPixel(3, 3));
        assertEquals("com.example.two", ads.get(1).getPkname());

        database.deleteData();
        assertEquals(0, database.Count());
        assertEquals(0, database.GetAllAds().size());
    }

    @Test(expected = SQLException.class)
    public void aMissingUrlIsRefused() {
        database.insertData(new AppInfo(null, "http://icons/one.png", "com.example.one", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
