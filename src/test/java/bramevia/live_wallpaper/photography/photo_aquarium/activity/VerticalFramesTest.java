/*
 * Tests for the vertical frame chooser. Offline, it shows a 12-frame GridView; online, a
 * RecyclerView of 13 items with an ad slot at position 8. Frames 3 and 7 are locked unless their
 * index is stored as unlocked. The unlocked list is kept in the shared preferences file
 * "aquarium_frame_position" under "aquarium_framepos" as text such as "[3]", and both the
 * chooser's and the editor's FrameAdapter read and write it. SplashScreenActivity's static ad
 * state is reset before each test.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import bramevia.live_wallpaper.photography.photo_aquarium.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerticalFramesTest {

    @Before
    public void resetStatics() {
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adsShown = 0;
    }

    /**
     * The extra's default of -1 makes an intent that lacks "frames_position" fail the last check.
     */
    private static void assertOpensEditor(Intent sent, int frame) {
        assertNotNull("frame " + frame + " opens the editor", sent);
        assertEquals(MainActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(frame, sent.getIntExtra("frames_position", -1));
    }

    @Test
    public void offlineGridOpensTheTappedFrame() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Without an active network, the chooser takes the offline GridView branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        Vertical_frames frames = Robolectric.setupActivity(Vertical_frames.class);
        GridView grid = frames.findViewById(R.id.gridview_frames_vertical);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(12, grid.getAdapter().getCount());

        // This clicks grid position 2 with id 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertOpensEditor(shadowOf(frames).getNextStartedActivity(), 2);
    }

    @Test
    public void onlineListOpensOpenAndStoredFramesByIndexAndKeepsLockedOnesLocked() {
        // Storing "[11]" before the activity starts makes frame 11 count as unlocked; commit
        // writes it synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("aquarium_frame_position", Context.MODE_PRIVATE)
                .edit().putString("aquarium_framepos", "[11]").commit();
        Vertical_frames frames = Robolectric.setupActivity(Vertical_frames.class);
        RecyclerView list = frames.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Twelve frames and one ad slot at 8; later positions show the frame before them.
        assertEquals(13, adapter.getItemCount());
        for (int position = 0; position < 13; position++) {
            assertEquals("view type at " + position, position == 8 ? 1 : 0, adapter.getItemViewType(position));
            if (position == 8) continue;
            // Positions after the ad slot are shifted down by one: position 9 maps to frame 8, and
            // position 12 to frame 11.
            int frame = position < 8 ? position : position - 1;
            // Scrolling and idling lay out the holder; without them,
            // findViewHolderForAdapterPosition can return null for off-screen positions.
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageee).performClick();
            Intent sent = shadowOf(frames).getNextStartedActivity();
            if (frame == 3 || frame == 7) {
                // Locked: the unlock dialog, whose video button finds no video and opens nothing.
                assertNull("frame " + frame + " is locked", sent);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertNotNull(dialog.findViewById(R.id.net));
                // The toast is cleared so that the text checked below can only come from this
                // click.
                ShadowToast.reset();
                dialog.findViewById(R.id.positive_button).performClick();
                assertEquals("No video to watch, try after sometime.", ShadowToast.getTextOfLatestToast());
                assertFalse(dialog.isShowing());
                assertNull(shadowOf(frames).getNextStartedActivity());
            } else {
                // Open, or (11) locked but stored as unlocked.
                assertOpensEditor(sent, frame);
            }
        }
    }

    @Test
    public void unlocksAreStoredAndSharedWithTheEditor() {
        Vertical_frames frames = Robolectric.setupActivity(Vertical_frames.class);
        Vertical_frames.FrameAdapter chooser =
                (Vertical_frames.FrameAdapter) ((RecyclerView) frames.findViewById(R.id.recyclerView)).getAdapter();
        // With nothing stored, the chooser reads an empty list.
        assertEquals(Collections.emptyList(), chooser.loadUnlockedPositions());
        chooser.saveUnlockedPosition(3);
        assertEquals("[3]", frames.getSharedPreferences("aquarium_frame_position", Context.MODE_PRIVATE)
                .getString("aquarium_framepos", null));

        // get() builds the activity without running its lifecycle, which is enough to create its
        // inner FrameAdapter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        MainActivity.FrameAdapter editor = main.new FrameAdapter(new ArrayList<>(), main);
        assertEquals(Arrays.asList(3), editor.loadFramePosition());
        editor.unlockFrame(7);
        // The editor appends to the same stored list, so the chooser reads [3, 7] in the order the
        // frames were unlocked.
        assertEquals(Arrays.asList(3, 7), chooser.loadUnlockedPositions());
    }
}
