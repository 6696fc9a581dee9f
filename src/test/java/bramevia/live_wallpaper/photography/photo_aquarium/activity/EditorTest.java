/*
 * Drives MainActivity, the aquarium editor, and the settings screen through clicks, activity
 * results and preference writes. It then checks the corner pixel of each shown picture and the
 * bitmaps the AquariumView draws. Static helpers start the editor and wait for its aquarium, play
 * a button's bounce, read pixels and click list items. Photos answers the photo pick's query with
 * a chosen file path. Frame is a Canvas that records drawBitmap calls instead of painting. Because
 * the splash screen's ad state is static, it is reset before every test so no earlier test changes
 * the ad gate.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.Settings_Activity_new;
import bramevia.live_wallpaper.photography.photo_aquarium.overlay.AquariumView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode lets bitmaps really decode, draw and return pixels, which the colour
 * comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Before
    public void resetStatics() {
        // These statics keep whatever an earlier test or activity set; resetting them gives every
        // test no interstitial, no ad shown and an unfinished timer.
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.adsShown = 0;
        SplashScreenActivity.timerFinished = false;
    }

    /** Starts the editor on a frame and waits (up to 10 s) for its aquarium to exist. */
    static MainActivity startEditor(int frame) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("frames_position", frame);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls in 20 ms steps, running queued main-looper work each time, because the aquarium is
        // not present right after setup. After 10 s the assertion below fails with "aquarium
        // loaded".
        long deadline = System.currentTimeMillis() + 10000;
        while (aquarium(editor) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("aquarium loaded", aquarium(editor));
        return editor;
    }

    static AquariumView aquarium(Activity editor) {
        ViewGroup main = editor.findViewById(R.id.main);
        // Only direct children of R.id.main are searched; an AquariumView nested deeper returns
        // null.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof AquariumView) return (AquariumView) main.getChildAt(i);
        }
        return null;
    }

    /** Taps a bottom button and plays its bounce to the end, as drawing the screen would. */
    static void tap(Activity editor, int id) {
        View button = editor.findViewById(id);
        button.performClick();
        // Read after the click, so the click must have started an animation on the button;
        // otherwise bounce is null and the next line throws.
        Animation bounce = button.getAnimation();
        // The first call sets the start time to the current clock. Advancing the looper by the
        // duration and calling again lets the animation reach its end and report it. The final
        // idle then runs whatever that end posts.
        bounce.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        ShadowLooper.idleMainLooper(bounce.getDuration(), TimeUnit.MILLISECONDS);
        bounce.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        ShadowLooper.idleMainLooper();
    }

    /** A pixel near the corner of the picture an ImageView shows (frames and photo are plain colours). */
    static int shown(Activity a, int id) {
        // The cast requires the ImageView to hold a BitmapDrawable; any other drawable type throws
        // here.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getPixel(1, 1);
    }

    static int colour(int res) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res).getPixel(1, 1);
    }

    static void clickItem(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // A view holder exists only for a position that is laid out, so a position off screen
        // gives null here.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effect).performClick();
    }

    @Test
    public void editorShowsFrameAndPanelsPhotoMovesBackClosesPanelFirst() throws Exception {
        // Frame index 4 comes in through the "frames_position" extra and should select
        // backgroundImageIds[4].
        MainActivity editor = startEditor(4);
        assertEquals(colour(AquariumSettings.backgroundImageIds[4]), shown(editor, R.id.backgroundimage));

        tap(editor, R.id.backgrounds);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.background_layout).getVisibility());
        clickItem(editor, R.id.background_bgs, 1);
        assertEquals(colour(AquariumSettings.backgroundImageIds[1]), shown(editor, R.id.backgroundimage));
        // the EffectListener callback for a background also stores it
        editor.onBackgroundSelected(7);
        assertEquals(colour(AquariumSettings.backgroundImageIds[7]), shown(editor, R.id.backgroundimage));
        // The callback stores the index as an int under "background"; the -1 default makes a
        // missing write fail the assertion.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(editor).getInt("background", -1));
        // Back while a panel is open only hides the panel, INVISIBLE rather than GONE, and keeps
        // the editor open.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.background_layout).getVisibility());
        assertFalse(editor.isFinishing());

        tap(editor, R.id.foregrounds);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.foreground_layout).getVisibility());
        clickItem(editor, R.id.foreground_bgs, 2);
        assertEquals(colour(AquariumSettings.foregroundImageIds[2]), shown(editor, R.id.foregroundimage));
        // The overlay index is stored as a string under "paper_foreground", the same key the
        // wallpaper service reads.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(editor).getString("paper_foreground", null));
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.foreground_layout).getVisibility());
        assertFalse(editor.isFinishing());

        // a picked photo
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A plain blue 60x40 PNG, so any pixel of the shown photo must be Color.BLUE.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before registration, because query reads the static at the moment it is called.
        Photos.path = photo.getPath();
        Robolectric.setupContentProvider(Photos.class, "media");
        tap(editor, R.id.addphoto);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the pick to the editor's onActivityResult as if the gallery had
        // answered.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        View gallery = editor.findViewById(R.id.galleryimage);
        assertEquals(Color.BLUE, shown(editor, R.id.galleryimage));
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 130, 0));
        // The move goes from (100,100) to (160,130), so the photo is expected to follow the finger
        // by 160-100 = 60 and 130-100 = 30.
        assertEquals(60f, gallery.getTranslationX(), 0.01);
        assertEquals(30f, gallery.getTranslationY(), 0.01);
        // a pick with no cursor (no provider), or with no path, leaves the photo as it was
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nothing/images/1")));
        // With a null path, the provider returns a row whose DATA value is null.
        Photos.path = null;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(Color.BLUE, shown(editor, R.id.galleryimage));

        // With no panel open, back finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /** The media provider: its DATA column names the picked file. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; tests set the value on
         * the class.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The row has a single value, so it fits a one-column query. MatrixCursor.addRow
            // throws when the row length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        // not used
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** One aquarium frame: the x of each bitmap drawn, in order, and the widest. */
    static class Frame extends Canvas {
        List<Float> xs = new ArrayList<>();
        int widest;

        Frame() {
            // A real 400x700 bitmap backs the canvas, so every call other than the overridden one
            // still works on it.
            super(Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
            xs.add(x);
            widest = Math.max(widest, bitmap.getWidth());
        }

        static Frame after(AquariumView view, int frames) {
            // The warm-up draws use throwaway frames, so the view's animation state advances. The
            // returned frame records only the next draw, and after(view, 0) records the very next
            // one.
            for (int i = 0; i < frames; i++) view.draw(new Frame());
            Frame f = new Frame();
            view.draw(f);
            return f;
        }
    }

    @Test
    public void settingsReachTheAquarium() throws Exception {
        MainActivity editor = startEditor(0);
        AquariumView view = aquarium(editor);
        // The baseline is taken after 80 frames, so later counts compare against settled drawing.
        Frame before = Frame.after(view, 80);

        tap(editor, R.id.fishes);
        // With the state reset in @Before, the first tap opens the settings screen straight away.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings_Activity_new.class.getName(), next.getComponent().getClassName());
        // the ad gate shut (an ad shown, timer running) and no interstitial: settings open once
        SplashScreenActivity.adsShown = 1;
        tap(editor, R.id.fishes);
        // Exactly one start follows the second tap, to the same settings screen, and nothing more
        // is queued.
        assertEquals(next.getComponent(), shadowOf(editor).getNextStartedActivity().getComponent());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Built from the same intent, so it writes to the same default preferences the editor
        // reads.
        Activity settings = Robolectric.buildActivity(Settings_Activity_new.class, next).setup().get();
        View list = settings.findViewById(R.id.settings_list);
        ((SeekBar) list.findViewWithTag("seekbar5")).setProgress(7);
        ((SeekBar) list.findViewWithTag("fishsize")).setProgress(30);
        ((SeekBar) list.findViewWithTag("fishspeed")).setProgress(0);

        Frame after = Frame.after(view, 80), second = Frame.after(view, 0), third = Frame.after(view, 0);
        // Fish group 1 ("seekbar5") goes from its default 2 to 7, so each frame should draw 7 - 2
        // = 5 more bitmaps.
        assertEquals(before.xs.size() + 5, after.xs.size());
        // With fishsize at its maximum of 30, the widest drawn bitmap is expected at 0.75 of the
        // fish bitmap's width, truncated to int.
        assertEquals((int) (MainActivity.fishBitmap.getWidth() * 0.75f), after.widest);
        // group 1 is drawn first: 7 fish now, each moving right 1 px a frame at speed 0
        // (over two frames, as one may wrap around)
        for (int i = 0; i < 7; i++) {
            // The first seven x values are taken to be group 1 in all three frames, so the draw
            // order must stay the same from one frame to the next.
            assertEquals("fish " + i, 1f, Math.max(second.xs.get(i) - after.xs.get(i),
                    third.xs.get(i) - second.xs.get(i)), 0);
        }
    }

    @Test
    public void preferenceWritesBeforeTheAquariumExistsOnlySetTheFields() {
        // the overlay last turned off: onCreate writes fore_ground before the aquarium is made
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("paper_foreground", "0").commit();
        // No "frames_position" extra and no wait: the check runs right after setup, without
        // waiting for the aquarium.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the state set during onCreate is checked; the overlay must be hidden even though it
        // was set before the aquarium existed.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.foregroundimage).getVisibility());
    }

    @Test
    public void backgroundBubblesStopAtTheirNumber() throws Exception {
        AquariumView view = aquarium(startEditor(0));
        // At the default bubbleNumber of 50 this runs 2 x 50 = 100 frames, twice the limit, before
        // counting.
        Frame.after(view, 2 * AquariumSettings.bubbleNumber);
        // The private field is read by name, so renaming backgroundBubbles breaks this test.
        List<?> held = ReflectionHelpers.getField(view, "backgroundBubbles");
        assertEquals(AquariumSettings.bubbleNumber, held.size());
    }

    @Test
    public void foregroundIdsZeroHidesOneToSixShowOthersLeaveAsIs() throws Exception {
        MainActivity editor = startEditor(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        ImageView overlay = editor.findViewById(R.id.foregroundimage);
        for (int id = 1; id <= 6; id++) {
            // Resets to "0" first, so each write of id differs from the stored value; a put of an
            // unchanged value does not notify the preference listeners.
            prefs.edit().putString("paper_foreground", "0").commit();
            assertEquals(View.INVISIBLE, overlay.getVisibility());
            // "fore_ground" must follow the overlay's visibility, false when it is hidden and true
            // when it is shown.
            assertFalse(prefs.getBoolean("fore_ground", true));
            prefs.edit().putString("paper_foreground", String.valueOf(id)).commit();
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertTrue(prefs.getBoolean("fore_ground", false));
            assertEquals(colour(AquariumSettings.foregroundImageIds[id]), shown(editor, R.id.foregroundimage));
        }
        prefs.edit().putString("paper_foreground", "0").commit();
        // 7 is past the last index, 6, of foregroundImageIds. Starting from the hidden "0" state,
        // the overlay is expected to stay hidden with "fore_ground" false.
        prefs.edit().putString("paper_foreground", "7").commit();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(prefs.getBoolean("fore_ground", true));
    }
}
