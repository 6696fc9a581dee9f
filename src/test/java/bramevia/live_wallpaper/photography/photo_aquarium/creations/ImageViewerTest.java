/*
 * Robolectric tests of the ImageViewer activity opened on a gallery picture. Setup writes a 60 by
 * 90 PNG, makes it the only gallery path and launches the viewer on it. The first test clicks
 * share and checks the chooser's wrapped send intent, then clicks set wallpaper and polls until
 * the live wallpaper intent appears and the picture is stored. The second test confirms a delete
 * and checks that the file, the gallery entry and the viewer itself are gone.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.creations;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumService;
import bramevia.live_wallpaper.photography.photo_aquarium.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
    private File file;
    private ImageViewer viewer;

    @Before
    public void openGalleryImage() throws Exception {
        // A real, decodable PNG is needed because the set-wallpaper test later decodes the stored
        // copy and expects its height of 90.
        file = new File(Environment.getExternalStorageDirectory(), "Photo Aquarium Live Wallpaper/a.png");
        // FileOutputStream throws FileNotFoundException if the folder is missing, so the folder is
        // created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // imagePaths is static and outlives each test, so it is cleared here to make the new file
        // the only entry, at index 0.
        Gallery.imagePaths.clear();
        Gallery.imagePaths.add(file.getPath());
        // setup() drives the activity through create, start and resume before the tests click its
        // buttons.
        viewer = Robolectric.buildActivity(ImageViewer.class,
                new Intent().putExtra("from", "gallery").putExtra("position", 0)).setup().get();
    }

    /** Records the lasting URI grants that the app hands out. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Grants extends ShadowContextImpl {
        /**
         * Static and never cleared, but it is only read by the one test that installs this shadow.
         */
        static final List<String> packages = new ArrayList<>();

        /**
         * Records the target package and grants nothing, so any lasting grant the viewer makes
         * shows up in the list.
         */
        @Implementation
        protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            packages.add(toPackage);
        }
    }

    @Test
    @Config(shadows = Grants.class)
    public void shareSendsAContentUriAndSetWallpaperStoresThePicture() throws Exception {
        // A resolvable image sender gives the chooser a target; a viewer that granted the URI to
        // every matching package would record "example.sender" here.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "example.sender";
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
        viewer.findViewById(R.id.share).performClick();
        // The started activity is the chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // read access for the chosen app alone, through the intent: no lasting grant to every sender
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // An empty list means grantUriPermission was never called, so access rests only on the
        // intent flag.
        assertTrue(Grants.packages.isEmpty());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("bramevia.live_wallpaper.photography.photo_aquarium.provider", uri.getAuthority());

        viewer.findViewById(R.id.setwall).performClick();
        Intent live = null;
        // The viewer stores the picture without blocking the click, so the loop sleeps 20 ms and
        // drains the main looper until the intent appears or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000; live == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            live = shadowOf(viewer).getNextStartedActivity();
        }
        assertNotNull(live);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", live.getAction());
        ComponentName service = live.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(AquariumService.class.getName(), service.getClassName());
        byte[] stored = Base64.decode(PreferenceManager.getDefaultSharedPreferences(viewer)
                .getString("paper_background", ""), Base64.DEFAULT);
        // The decoded height must match the 90 pixels written in setup, which shows the stored
        // Base64 is the picture itself.
        assertEquals(90, BitmapFactory.decodeByteArray(stored, 0, stored.length).getHeight());
    }

    @Test
    public void deleteRemovesTheFileAndReturnsToTheGallery() {
        viewer.findViewById(R.id.delete).performClick();
        // Deletion waits for the dialog's positive button, so the file still exists until this
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(file.exists());
        assertTrue(Gallery.imagePaths.isEmpty());
        assertEquals(Gallery.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
