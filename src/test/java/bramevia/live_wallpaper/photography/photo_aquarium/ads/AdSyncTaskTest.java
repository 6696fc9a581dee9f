/*
 * Tests for AdSyncTask against a local AdListServer that serves a fresh temporary copy of
 * stubs/adserver, so each test can edit the served files freely. A run stores one app list per
 * type (0 exit, 1 main, 2 share), an app-numbers file mirroring selectedapps.txt, the full
 * catalogue from allapps.txt, and app icons under .AdStore/apps. The tests check that a second run
 * follows edited server files, that the listener fires once each list is written, and how
 * parseAdsJson treats incomplete entries. Stored files are polled for up to 10 s, because some
 * writes may complete after run returns.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import adserver.AdListServer;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.FrontActivity;
import bramevia.live_wallpaper.photography.photo_aquarium.listener.AdEventListener;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSyncTaskTest {
    private Path served;
    private AdListServer server;
    /**
     * A listener that ignores every callback, for runs whose results are read from the files.
     */
    private final AdEventListener quiet = new AdEventListener() {
        public void onExitAdsReady() { }
        public void onMainAdsReady() { }
        public void onShareAdsReady() { }
    };
    /**
     * This instance is used to read and parse the stored files in every test, and it runs a sync
     * in the last test.
     */
    private final AdSyncTask store = new AdSyncTask(RuntimeEnvironment.getApplication(), quiet);

    @Before
    public void serveCopy() throws Exception {
        Path from = Paths.get("stubs/adserver");
        served = Files.createTempDirectory("adserver");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields each directory before its contents, so folders are copied before
            // the files inside them. The root maps to served itself, which REPLACE_EXISTING allows
            // because it is still empty.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, served.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The server and the static URLs are reset per test, so every test reads its own copy.
        server = AdListServer.start(served.toFile());
        FrontActivity.ALL_APPS_URL = server.baseUrl() + "allapps.txt";
        FrontActivity.SELECTED_APPS_URL = server.baseUrl() + "selectedapps.txt";
        FrontActivity.IMAGES_BASE_URL = server.baseUrl();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The loop polls every 50 ms for at most 10 s. The assert then calls done once more, so a
        // late success still passes.
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** "key=name;" for each app of the stored list of a type. */
    private String stored(int type) {
        StringBuilder s = new StringBuilder();
        // Type 0 is exit, 1 is main and 2 is share. With no file, readAdsFileByType returns "" and
        // parsing yields nothing, so the result is "".
        for (ImageInfo app : store.parseAdsJson(store.readAdsFileByType(type), type)) {
            s.append(app.getIconLink()).append('=').append(app.getAppName()).append(';');
        }
        return s.toString();
    }

    private static int iconWidth(String key) {
        File icon = new File(Environment.getExternalStorageDirectory(), ".AdStore/apps/" + key);
        // decodeFile gives null for a missing icon, so the test fails here with an exception
        // instead of a width.
        return BitmapFactory.decodeFile(icon.getPath()).getWidth();
    }

    private void edit(String file, String from, String to) throws Exception {
        Path p = served.resolve(file);
        String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        // This fails if the expected text is absent, so a changed stub cannot leave the edit
        // silently undone; replace changes every occurrence.
        assertTrue(text.contains(from));
        Files.write(p, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstSyncWritesListsAndIconsThenFollowsServerChanges() throws Exception {
        new AdSyncTask(RuntimeEnvironment.getApplication(), quiet).run();
        // Each list follows its app numbers in selectedapps.txt; for example, share 4,5,6,7,8
        // gives apps 4 to 8 in that order.
        await(() -> stored(0).equals("1.webp=Tide Clock;2.webp=Pebble Notes;3.webp=Lantern Puzzle;")
                && stored(1).equals("1.webp=Tide Clock;2.webp=Pebble Notes;3.webp=Lantern Puzzle;"
                + "4.webp=Maple Weather;5.webp=Orbit Calculator;6.webp=Harbor Sketch;")
                && stored(2).equals("4.webp=Maple Weather;5.webp=Orbit Calculator;6.webp=Harbor Sketch;"
                + "7.webp=Meadow Music;8.webp=Copper Compass;")
                && store.readAppNumbersFile().equals("{\"exit_ads\":{\"app_numbers\":\"1,2,3\"},"
                + "\"main_ads\":{\"app_numbers\":\"1,2,3,4,5,6\"},\"share_ads\":{\"app_numbers\":\"4,5,6,7,8\"}}")
                && store.readAllAdsFile().endsWith("]}"));
        JSONObject catalogue = new JSONObject(store.readAllAdsFile());
        assertEquals(1, catalogue.getJSONObject("version").getInt("number"));
        assertEquals(8, catalogue.getJSONArray("all_ads").length());
        for (int n = 1; n <= 8; n++) {
            // Every first-sync icon decodes to 48 px wide, the width the changed icon for app 1 is
            // compared against later.
            assertEquals(48, iconWidth(n + ".webp"));
        }

        // main gains 7, share loses 8, exit keeps its length with other apps; app 1's icon is raised
        Files.write(served.resolve("selectedapps.txt"), ("{\"exit_ads\":{\"app_numbers\":\"6,7,8\"},"
                + "\"main_ads\":{\"app_numbers\":\"1,2,3,4,5,6,7\"},\"share_ads\":{\"app_numbers\":\"4,5,6,7\"}}")
                .getBytes(StandardCharsets.UTF_8));
        // The catalogue version is raised from 1 to 2 and Tide Clock's version_number from 1 to 2,
        // and the served icon for app 1 becomes 30 px wide.
        edit("allapps.txt", "{\"number\":1}", "{\"number\":2}");
        edit("allapps.txt", "tideclock\",\"version_number\":1", "tideclock\",\"version_number\":2");
        try (FileOutputStream out = new FileOutputStream(served.resolve("WebpImages/1.webp").toFile())) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        }

        new AdSyncTask(RuntimeEnvironment.getApplication(), quiet).run();
        // Exit is replaced entirely by 6,7,8, main now ends with 6 and 7, and share loses 8.
        await(() -> stored(0).equals("6.webp=Harbor Sketch;7.webp=Meadow Music;8.webp=Copper Compass;")
                && stored(1).endsWith("6.webp=Harbor Sketch;7.webp=Meadow Music;")
                && stored(2).equals("4.webp=Maple Weather;5.webp=Orbit Calculator;6.webp=Harbor Sketch;"
                + "7.webp=Meadow Music;")
                && store.readAppNumbersFile().contains("\"main_ads\":{\"app_numbers\":\"1,2,3,4,5,6,7\"}")
                && store.readAllAdsFile().contains("\"number\":2"));
        assertTrue(stored(1).startsWith("1.webp=Tide Clock;2.webp=Pebble Notes;"));
        // The first main entry, Tide Clock, must now carry version 2.
        assertEquals(2, store.parseAdsJson(store.readAdsFileByType(1), 1).get(0).getVersion());
        // Only app 1's icon is fetched again; app 2's stays at 48 px.
        assertEquals(30, iconWidth("1.webp"));
        assertEquals(48, iconWidth("2.webp"));
    }

    @Test
    public void listenerReadsTheWrittenListsAndAShorterMainListIsStored() throws Exception {
        final StringBuilder seen = new StringBuilder();
        AdEventListener reader = new AdEventListener() {
            // Each callback reads its list at the moment it fires, so the output proves each list
            // file is already written when its callback runs.
            public void onExitAdsReady() { seen.append("exit:").append(stored(0)); }
            public void onMainAdsReady() { seen.append("main:").append(stored(1)); }
            public void onShareAdsReady() { seen.append("share:").append(stored(2)); }
        };
        new AdSyncTask(RuntimeEnvironment.getApplication(), reader).run();
        // This is checked right after run, with no polling, so the callbacks fire during run in
        // the order main, share, exit.
        assertEquals("main:1.webp=Tide Clock;2.webp=Pebble Notes;3.webp=Lantern Puzzle;4.webp=Maple Weather;"
                + "5.webp=Orbit Calculator;6.webp=Harbor Sketch;share:4.webp=Maple Weather;5.webp=Orbit Calculator;"
                + "6.webp=Harbor Sketch;7.webp=Meadow Music;8.webp=Copper Compass;"
                + "exit:1.webp=Tide Clock;2.webp=Pebble Notes;3.webp=Lantern Puzzle;", seen.toString());
        // The test waits for the app-numbers file to be complete before editing the server's copy.
        await(() -> store.readAppNumbersFile().endsWith("}}"));

        // main drops its last three apps; the ones it keeps are unchanged
        edit("selectedapps.txt", "\"1,2,3,4,5,6\"", "\"1,2,3\"");
        seen.setLength(0);
        new AdSyncTask(RuntimeEnvironment.getApplication(), reader).run();
        // Only main changed, so only the main callback fires, and the stored main list is now apps
        // 1 to 3.
        assertEquals("main:1.webp=Tide Clock;2.webp=Pebble Notes;3.webp=Lantern Puzzle;", seen.toString());
        await(() -> store.readAppNumbersFile().contains("\"main_ads\":{\"app_numbers\":\"1,2,3\"}"));
    }

    @Test
    public void parsersKeepAppsWithoutIconPathAndStopAtBrokenEntry() throws Exception {
        assertEquals("", store.readAdsFileByType(0));
        assertEquals(0, store.parseAdsJson(store.readAdsFileByType(0), 0).size());

        String app = "\"app_icon_link\":\"1.webp\",\"app_play_store_link\":\"market://x\",\"version_number\":1";
        // The entries are A with a local icon path, B without one, one with no name, and D.
        // Parsing keeps A and B and stops at the nameless entry, so D is dropped.
        ArrayList<ImageInfo> apps = store.parseAdsJson("{\"share_ads\":[{\"app_name\":\"A\","
                + "\"local_path_for_app_icon\":\"/a.webp\"," + app + "},{\"app_name\":\"B\"," + app + "},{"
                + app + "},{\"app_name\":\"D\"," + app + "}]}", 2);
        assertEquals(2, apps.size());
        assertEquals("/a.webp", apps.get(0).getLocalIconPath());
        assertEquals("B", apps.get(1).getAppName());
        assertNull(apps.get(1).getLocalIconPath());

        // the sync stores the server catalogue up to its broken entry
        edit("allapps.txt", "\"app_name\":\"Copper Compass\",", "");
        store.run();
        await(() -> store.readAllAdsFile().endsWith("]}"));
        JSONArray catalogue = new JSONObject(store.readAllAdsFile()).getJSONArray("all_ads");
        assertEquals(7, catalogue.length());
        assertEquals("Meadow Music", catalogue.getJSONObject(6).getString("app_name"));
    }
}
