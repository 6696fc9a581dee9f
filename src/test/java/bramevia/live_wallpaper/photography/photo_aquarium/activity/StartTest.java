/*
 * One test covers start-up. SplashScreenActivity shows the app name, starts FrontActivity only
 * once 2 s of main-looper time have passed, and finishes itself. FrontActivity, once set up, must
 * then write the main, share and exit ad lists into .AdStore on external storage within 10 s. A
 * local AdListServer serves the stub lists, and FrontActivity's static URL fields are pointed at
 * it before any activity starts.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import adserver.AdListServer;
import bramevia.live_wallpaper.photography.photo_aquarium.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsThenOpensFrontAndSyncsAdLists() throws Exception {
        // the server only reads its folder, so the stubs are served in place
        AdListServer server = AdListServer.start(new File("stubs/adserver"));
        // These are static fields, so they must be set before the activities read them; the URLs
        // end in the server's list file names.
        FrontActivity.ALL_APPS_URL = server.baseUrl() + "allapps.txt";
        FrontActivity.SELECTED_APPS_URL = server.baseUrl() + "selectedapps.txt";
        FrontActivity.IMAGES_BASE_URL = server.baseUrl();
        // Storage permissions are granted up front so that writing into .AdStore is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
            ViewGroup content = splash.findViewById(android.R.id.content);
            // This assumes the splash layout's root is the first child of content and the name
            // label is that root's second child.
            TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
            assertEquals(splash.getString(R.string.app_name), name.getText().toString());

            // With nothing started at 1900 ms and FrontActivity started by 2000 ms, the splash
            // delay falls within (1900, 2000] ms.
            ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(splash).getNextStartedActivity());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(FrontActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            Robolectric.buildActivity(FrontActivity.class, next).setup();

            File store = new File(Environment.getExternalStorageDirectory(), ".AdStore");
            long deadline = System.currentTimeMillis() + 10000;
            // The loop polls every 50 ms for at most 10 s. The separate asserts that follow report
            // which file is missing.
            while (!(new File(store, "mainAds.txt").exists() && new File(store, "shareAds.txt").exists()
                    && new File(store, "exitAds.txt").exists()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertTrue(new File(store, "mainAds.txt").exists());
            assertTrue(new File(store, "shareAds.txt").exists());
            assertTrue(new File(store, "exitAds.txt").exists());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            server.stop();
        }
    }
}
