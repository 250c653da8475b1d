/*
 * Runs TimeService end to end against ReplacementServer and checks what reaches the app's
 * database. Each test writes the server's files with content(). download() then starts the server,
 * opens NextActivity offline so that it starts the service, creates that service, and polls until
 * the expected request and row count appear. stored() reduces rows to plain string lists. Every
 * test must reach download(), since stopServer uses the server it creates.
 */
package com.zaltatra.laserlightsimulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private void put(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void picture(String name, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            // PNG ignores the quality; the bitmap stays blank, so only its size is checked.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void content(String mainSwitch) throws Exception {
        // The tests show that "on\n" and "ON" let the service go on to details.txt, while "off"
        // stops it after this file.
        put("mainswitch.php", mainSwitch);
        // Each entry gives name, disc, package and size; install comes from switch.php, and the
        // pictures come from <n>.png and <n>_bg.png by position.
        put("details.txt", "{\"data\":[{\"name\":\"One\",\"disc\":\"First\",\"package\":\"com.example.one\",\"size\":\"1 MB\"},"
                + "{\"name\":\"Two\",\"disc\":\"Second\",\"package\":\"com.example.two\",\"size\":\"2 MB\"}]}");
        put("switch.php", "install-now");
        picture("1.png", 64, 48);
        picture("1_bg.png", 120, 80);
        picture("2.png", 32, 32);
        picture("2_bg.png", 100, 60);
    }

    /** Each stored row's fields, pictures as width x height; none before the table exists. */
    private List<List<String>> stored() {
        List<List<String>> stored = new ArrayList<>();
        File database = app.getDatabasePath(DBhelper.DATABASE_NAME);
        if (!database.exists()) {
            return stored;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.query(DBhelper.TABLE_NAME, new String[]{DBhelper.EMP_NAME, DBhelper.EMP_DESC, DBhelper.EMP_LINK,
                     DBhelper.EMP_SIZE, DBhelper.EMP_INSTALL, DBhelper.EMP_PHOTO, DBhelper.EMP_BG}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                // Columns 0 to 4 are the text fields in the requested order; 5 and 6 are the
                // picture blobs.
                for (int column = 0; column < 5; column++) {
                    row.add(cursor.getString(column));
                }
                for (int column = 5; column < 7; column++) {
                    // A NULL blob skips getPhoto, which needs a non-null array.
                    Bitmap bitmap = cursor.isNull(column) ? null : Utility.getPhoto(cursor.getBlob(column));
                    row.add(bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight());
                }
                stored.add(row);
            }
        } catch (SQLiteException e) {
            // A query before the table exists throws; reporting no rows lets the poll keep
            // waiting.
            stored.clear();
        }
        return stored;
    }

    /** Starts the service as the app does and waits until lastRequest is served and the rows are stored. */
    private List<List<String>> download(String lastRequest, int rows) throws Exception {
        server = new ReplacementServer(folder.getRoot());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NextActivity activity = Robolectric.buildActivity(NextActivity.class).setup().get();
        // Robolectric records started services without running them, so the intent NextActivity
        // sent is taken and the service is created here; its downloads finish after create
        // returns.
        Robolectric.buildService(TimeService.class, shadowOf(activity).getNextStartedService()).create();
        // Polls every 100 ms, at most 100 times (about 10 s), until lastRequest is logged and at
        // least rows rows exist; with rows 0, only the request is awaited.
        for (int wait = 0; wait < 100 && (!server.requests.contains(lastRequest) || stored().size() < rows); wait++) {
            Thread.sleep(100);
        }
        // The extra half second lets late inserts land, so a test expecting fewer rows would see
        // them.
        Thread.sleep(500);
        return stored();
    }

    @Test
    public void switchOnStoresEveryEntryWithItsPictures() throws Exception {
        content("on\n");
        assertEquals(Arrays.asList(
                Arrays.asList("One", "First", "com.example.one", "1 MB", "install-now", "64x48", "120x80"),
                Arrays.asList("Two", "Second", "com.example.two", "2 MB", "install-now", "32x32", "100x60")),
                download("/add/2_bg.png", 2));
    }

    @Test
    public void switchOffOrNoDetailsStoresNothing() throws Exception {
        content("off");
        assertEquals(0, download("/add/mainswitch.php", 0).size());
        // Only the switch file was requested, so "off" ended the run before details.txt.
        assertArrayEquals(new Object[]{"/add/mainswitch.php"}, server.requests.toArray());
        // Frees ports 80 and 443 for the second server that download() opens; @After stops that
        // one.
        server.stop();

        content("ON");
        new File(folder.getRoot(), "details.txt").delete();
        assertEquals(0, download("/add/details.txt", 0).size());
    }

    @Test
    public void aPictureTheServerLacksIsStoredAsNullAndALargeOneHalved() throws Exception {
        content("on");
        new File(folder.getRoot(), "2.png").delete();
        picture("1.png", 600, 400);
        List<List<String>> rows = download("/add/2_bg.png", 2);
        assertEquals("300x200", rows.get(0).get(5));
        // 2.png answers 404, yet the row is stored with a NULL photo beside its background.
        assertNull(rows.get(1).get(5));
        assertEquals("100x60", rows.get(1).get(6));
    }
}
