/*
 * Robolectric tests for FrontActivity: its share-app grid before and after an ad-list sync, the
 * start button's storage-permission paths, and the back button's exit screen. Tests that need
 * synced lists point the activity's static URLs at a local stub server, run AdSyncTask, and poll
 * until the stored list file parses to the expected count. Static flags on FrontActivity and
 * SplashScreenActivity are shared by every activity instance, so they are reset before each test,
 * and some steps set them to steer the ad gate.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adserver.AdListServer;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.ads.AdSyncTask;
import bramevia.live_wallpaper.photography.photo_aquarium.exit_adds.ExitAddsActivity;
import bramevia.live_wallpaper.photography.photo_aquarium.listener.AdEventListener;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrontActivityTest {

    @Before
    public void reset() {
        // Static state outlives any one activity, so each test starts with the share list marked
        // not loaded, no interstitial and no ad counted as shown.
        FrontActivity.shareLoaded = false;
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.adsShown = 0;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls for at most 10 seconds; each round runs 100 ms of main-looper time so posted and
        // delayed callbacks fire, then sleeps 50 ms of real time for work on other threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so one still false at the deadline
        // fails the test here instead of returning silently.
        assertTrue(done.call());
    }

    /** Runs the ad-list sync against stubs/adserver and waits until list file `type` holds `count` apps. */
    private static void sync(final int type, final int count) throws Exception {
        // The static URLs below are set before the task runs, so every list and image fetch goes
        // to this local server serving the stub directory.
        AdListServer server = AdListServer.start(new File("stubs/adserver"));
        FrontActivity.ALL_APPS_URL = server.baseUrl() + "allapps.txt";
        FrontActivity.SELECTED_APPS_URL = server.baseUrl() + "selectedapps.txt";
        FrontActivity.IMAGES_BASE_URL = server.baseUrl();
        final AdSyncTask task = new AdSyncTask(RuntimeEnvironment.getApplication(), new AdEventListener() {
            public void onExitAdsReady() { }
            public void onMainAdsReady() { }
            public void onShareAdsReady() { }
        });
        task.run();
        server.stop();
        // The server is already stopped, so only what the sync wrote can pass; for example sync(2,
        // 5) returns once the stored type-2 list parses to five entries, and any other count until
        // the deadline fails inside await.
        await(() -> task.parseAdsJson(task.readAdsFileByType(type), type).size() == count);
    }

    private static String titles(ListAdapter adapter) {
        StringBuilder s = new StringBuilder();
        // Each adapter item must be an ImageInfo; names are joined with a trailing semicolon, so
        // apps A and B give "A;B;", letting a test compare the whole grid as one string.
        for (int i = 0; i < adapter.getCount(); i++) {
            s.append(((ImageInfo) adapter.getItem(i)).getAppName()).append(';');
        }
        return s.toString();
    }

    @Test
    public void gridShowsBuiltInShareAppsThenTheSyncedOnes() throws Exception {
        grantStorage();
        FrontActivity front = Robolectric.setupActivity(FrontActivity.class);
        final GridView grid = front.findViewById(R.id.gridView);
        // Before any sync the grid holds the six built-in share apps.
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(titles(grid.getAdapter()).startsWith("Mobile, SIM and Location Info;Roses Photo Frames;"));

        // Syncs list type 2 with five apps, then raises the loaded flag; the grid is polled until
        // it shows exactly those five names in order.
        sync(2, 5);
        FrontActivity.shareLoaded = true;
        await(() -> titles(grid.getAdapter()).equals(
                "Maple Weather;Orbit Calculator;Harbor Sketch;Meadow Music;Copper Compass;"));
    }

    @Test
    public void startOpensHomeWithStorageElseAsksForIt() {
        // No permission is granted in this test, so the first tap finds storage denied with no
        // rationale to show.
        FrontActivity front = Robolectric.setupActivity(FrontActivity.class);
        // denied, no rationale to show: the app's settings page
        front.findViewById(R.id.start).performClick();
        // One second of looper time lets any delayed start run before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent settings = shadowOf(front).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this package, so the settings page opens on this app's own details.
        assertEquals("package:" + front.getPackageName(), settings.getDataString());

        // denied after a refusal: the permission dialog
        shadowOf(front.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        front.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shown must be the one holding the continue button.
        assertTrue(dialog.findViewById(R.id.continue1) != null);

        // Once storage is granted, the same button opens LaunchPage.
        grantStorage();
        front.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LaunchPage.class.getName(),
                shadowOf(front).getNextStartedActivity().getComponent().getClassName());

        // the ad gate shut (an ad shown, timer running) and no interstitial: home opens once
        SplashScreenActivity.adsShown = 1;
        // Earlier started intents are dropped so the checks below see only what this tap starts;
        // the null check then proves a single start even with the ad gate shut.
        shadowOf(front).clearNextStartedActivities();
        front.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LaunchPage.class.getName(),
                shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    @Test
    public void backOpensExitScreenWhoseYesFinishesTheApp() throws Exception {
        grantStorage();
        // The exit list (type 0, three apps) is synced before the activity is created so the exit
        // screen has entries to show.
        sync(0, 3);
        FrontActivity front = Robolectric.setupActivity(FrontActivity.class);
        front.onBackPressed();
        IntentForResult forResult =
                shadowOf(front).getNextStartedActivityForResult();
        // Back opens the exit screen for a result under request code 10; the result is fed back
        // below with the same intent.
        assertEquals(10, forResult.requestCode);
        assertEquals(ExitAddsActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // The exit screen is built from the very intent FrontActivity sent, so it sees the same
        // extras.
        ExitAddsActivity exit = Robolectric.buildActivity(ExitAddsActivity.class, forResult.intent).setup().get();
        GridView grid = exit.findViewById(R.id.exit_grid);
        assertEquals("Tide Clock;Pebble Notes;Lantern Puzzle;", titles(grid.getAdapter()));
        exit.findViewById(R.id.exit_yes).performClick();
        // Tapping yes answers RESULT_OK and finishes the exit screen.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        // Delivering that result back to FrontActivity makes it finish too, closing the app.
        shadowOf(front).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(front.isFinishing());
    }
}
