/*
 * Robolectric tests that drive the editor, opened by EditorTest.startEditor(4), through its done
 * button and then its save or set-wallpaper button. Saving must write a picture into the app
 * folder on external storage, record its path and background in the default preferences, and open
 * PhotoShare with that path; a failed write must show a toast instead. Setting the wallpaper must
 * store the background and foreground, ask for the live wallpaper chooser, and leave
 * AquariumService's engine drawing those pictures. Results are delivered through the main looper,
 * so each test polls with await while pumping that looper.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumService;
import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.R;

import static bramevia.live_wallpaper.photography.photo_aquarium.activity.EditorTest.colour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveWallpaperTest {

    @Before
    public void resetStatics() {
        // SplashScreenActivity's ad fields are static and can carry over from the previous test,
        // for instance the adsShown = 1 that the first test sets. Resetting them puts every test
        // on the same ad path.
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.adsShown = 0;
        SplashScreenActivity.timerFinished = false;
    }

    /** Waits (up to 10 s) for the editor's task to send its intent (or show its toast). */
    static <T> T await(Supplier<T> sent) throws InterruptedException {
        T intent = null;
        // Polls every 20 ms for at most 10 s and stops on the first non-null result. Idling the
        // main looper on each pass runs callbacks posted by the editor's task; without it, the
        // intent or toast would never be seen. For example, a result posted after 300 ms ends the
        // loop after about 15 passes.
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            intent = sent.get();
        }
        // A timeout fails with the message "intent sent" even when the supplier is waiting for
        // toast text.
        assertNotNull("intent sent", intent);
        return intent;
    }

    static void assertNear(int expected, int actual) {
        // Alpha is ignored, and each RGB channel may differ by at most 3. For example, expected
        // 0xFF102030 against actual 0xFF132233 passes, while 0xFF142030 fails because red is off
        // by 4. The failure message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 4
                && Math.abs(Color.green(expected) - Color.green(actual)) < 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 4);
    }

    @Test
    public void saveWritesTheImageAndOpensTheShareScreen() throws Exception {
        // The argument 4 matches backgroundImageIds[4], whose colour the pixel checks below
        // expect.
        MainActivity editor = EditorTest.startEditor(4);
        editor.findViewById(R.id.done).performClick();
        editor.findViewById(R.id.save_image_btn).performClick();
        Intent share = await(() -> shadowOf(editor).getNextStartedActivity());

        assertEquals(PhotoShare.class.getName(), share.getComponent().getClassName());
        // The "path" extra names the saved file, and its parent must be the app folder on external
        // storage.
        File saved = new File(share.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Aquarium Live Wallpaper"),
                saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The centre pixel is used because the corner shows the foreground frame, as the engine
        // check at the end shows.
        assertNear(colour(AquariumSettings.backgroundImageIds[4]), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        // The saved path is kept under the key "gtgt"; the failing-save test expects that key to
        // stay unset.
        assertEquals(saved.getPath(), prefs.getString("gtgt", null));
        assertNotNull(prefs.getString("paper_background", null));

        // the ad gate shut (an ad shown, timer running) and no interstitial: one share screen
        SplashScreenActivity.adsShown = 1;
        editor.findViewById(R.id.save_image_btn).performClick();
        // The second save must still reach PhotoShare even with an ad already counted.
        assertEquals(share.getComponent(), await(() -> shadowOf(editor).getNextStartedActivity()).getComponent());
        ShadowLooper.idleMainLooper();
        // After the looper runs again, no second activity may be queued, which proves the share
        // screen opened exactly once.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndSharesNothing() throws Exception {
        // a file where the pictures folder goes: no picture can be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Photo Aquarium Live Wallpaper").createNewFile());
        MainActivity editor = EditorTest.startEditor(4);
        editor.findViewById(R.id.done).performClick();
        editor.findViewById(R.id.save_image_btn).performClick();
        // getTextOfLatestToast returns null until a toast appears, so await keeps polling until
        // the failure message arrives.
        assertEquals("Image could not be saved", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(editor).getNextStartedActivity());
        // A failed write must leave no saved path behind.
        assertNull(PreferenceManager.getDefaultSharedPreferences(editor).getString("gtgt", null));
    }

    @Test
    public void setWallpaperStoresThePictureAndTheEngineDrawsIt() throws Exception {
        MainActivity editor = EditorTest.startEditor(4);
        editor.findViewById(R.id.done).performClick();
        editor.findViewById(R.id.setwall_btn).performClick();
        // The chooser is started for a result. The lambda unwraps the intent, or yields null so
        // that await keeps waiting.
        Intent live = await(() -> {
            ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
            return sent == null ? null : sent.intent;
        });

        // The chooser intent must name AquariumService of this package as the live wallpaper to
        // offer.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
        assertEquals(new ComponentName(editor, AquariumService.class),
                live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        assertNotNull(prefs.getString("paper_background", null));
        // The stored foreground "1" is the index that the corner pixel check compares with
        // foregroundImageIds[1].
        assertEquals("1", prefs.getString("paper_foreground", null));

        // the engine gets a surface whose canvas draws into a bitmap of ours
        WallpaperService.Engine engine = Robolectric.setupService(AquariumService.class).onCreateEngine();
        Bitmap screen = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // The holder gives the engine a canvas over the test's own bitmap, and posting does
        // nothing, so whatever the engine draws stays in screen.
        BaseSurfaceHolder holder = new BaseSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }

            @Override
            public void onUpdateSurface() {
            }

            @Override
            public void onRelayoutContainer() {
            }

            @Override
            public boolean onAllowLockCanvas() {
                // Returning true lets lockCanvas be used.
                return true;
            }

            @Override
            public boolean isCreating() {
                return false;
            }

            @Override
            public void setKeepScreenOn(boolean screenOn) {
            }
        };
        // The frame size matches the 200 × 300 bitmap, so the engine lays out for exactly that
        // area.
        holder.setSurfaceFrameSize(200, 300);
        // The engine's private mSurfaceHolder field is replaced by reflection, so the engine's own
        // drawing locks this holder's canvas.
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(engine, holder);
        // The pixel checks come right after this call, so the engine must finish drawing during
        // it.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 200, 300);

        // The centre (100, 150) shows the background, and the corner (2, 2) shows the foreground
        // frame drawn over it.
        assertNear(colour(AquariumSettings.backgroundImageIds[4]), screen.getPixel(100, 150));
        assertNear(colour(AquariumSettings.foregroundImageIds[1]), screen.getPixel(2, 2));
    }
}
