/*
 * Robolectric test for PhotoShare, the screen shown with a saved picture: it writes a real PNG to
 * external storage, opens the screen with that path, and checks the image, the built-in share-app
 * grid, the controls that open ImageViewer, and the share buttons. Native graphics mode makes
 * bitmap encoding and decoding real, so the shown image keeps the written size. Ad statics are
 * reset first and set so the screen finds fewer preloaded ad holders than it asks for.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import bramevia.live_wallpaper.photography.photo_aquarium.AdHolder;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.creations.ImageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShareTest {

    @Test
    public void showsViewsAndSharesTheSavedPicture() throws Exception {
        // Statics persist between tests and this class has no @Before, so the share and ad state
        // is cleared here.
        FrontActivity.shareLoaded = false;
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.adsShown = 0;
        SplashScreenActivity.timerFinished = false;
        // a splash that preloaded a single ad holder: this screen's index 1 is not there
        SplashScreenActivity.adHolders = new ArrayList<>();
        // With only index 0 filled, the activity must still start.
        SplashScreenActivity.adHolders.add(new AdHolder(RuntimeEnvironment.getApplication()));
        File file = new File(Environment.getExternalStorageDirectory(), "Photo Aquarium Live Wallpaper/a.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 90-pixel height written here must survive the write and the decode, as checked
            // below.
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture's path goes in the "path" extra the screen reads when created.
        PhotoShare share = Robolectric.buildActivity(PhotoShare.class,
                new Intent().putExtra("path", file.getPath())).setup().get();

        ImageView saved = share.findViewById(R.id.saved_image);
        assertEquals(90, ((BitmapDrawable) saved.getDrawable()).getBitmap().getHeight());

        // its own built-in list of share apps, and a tap opens the app's store link
        GridView grid = share.findViewById(R.id.gridView);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 0 with no view is enough for the listener; the first built-in app's store page
        // must open.
        grid.performItemClick(null, 0, 0);
        assertEquals(Uri.parse("market://details?id=bramevia.mobile_sim_and_location_info"),
                shadowOf(share).getNextStartedActivity().getData());

        share.findViewById(R.id.view_button).performClick();
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), view.getComponent().getClassName());
        // The viewer gets the same path under "filepath" and a "from" tag naming this screen.
        assertEquals(file.getPath(), view.getStringExtra("filepath"));
        assertEquals("photoshare", view.getStringExtra("from"));
        // the ad gate shut (an ad shown, timer running) and no interstitial: one viewer a tap
        SplashScreenActivity.adsShown = 1;
        // Both the button and the picture card must open the viewer exactly once each.
        for (int id : new int[]{R.id.view_button, R.id.image_card}) {
            share.findViewById(id).performClick();
            assertEquals(view.getComponent(), shadowOf(share).getNextStartedActivity().getComponent());
            assertNull(shadowOf(share).getNextStartedActivity());
        }

        share.findViewById(R.id.facebook).performClick();
        // The test device lacks that app, so the button only shows a toast.
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // More opens a chooser whose send intent carries the picture as a stream.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
