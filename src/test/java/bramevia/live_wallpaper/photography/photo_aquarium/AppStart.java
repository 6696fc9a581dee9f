package bramevia.live_wallpaper.photography.photo_aquarium;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import adserver.AdListServer;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.FrontActivity;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: it plays the host's part. It serves the ad lists of stubs/adserver on
 * loopback and points the app at them, launches SplashScreenActivity, lets its time pass, starts
 * the activity it asks for as the system would, and writes a PNG of the screen reached.
 * Run it by name: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AdListServer server = AdListServer.start(new File("stubs/adserver"));
        // These URLs are static fields the app reads once it starts, so they must point at the
        // server before the splash screen is set up.
        FrontActivity.ALL_APPS_URL = server.baseUrl() + "allapps.txt";
        FrontActivity.SELECTED_APPS_URL = server.baseUrl() + "selectedapps.txt";
        FrontActivity.IMAGES_BASE_URL = server.baseUrl();
        // Storage is granted first so the screens take their granted path instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Real time has to pass for the sync threads. Idling the looper afterwards runs the
        // main-thread work that they and the splash timer posted.
        Thread.sleep(3000); // the ad-list sync runs on its own threads
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric only records the started intent, so the next screen is built from it here. A
        // splash that started nothing leaves this null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        // The target directory must exist for the stream to open.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getName() + " " + png.getAbsolutePath());
        server.stop();
    }
}
