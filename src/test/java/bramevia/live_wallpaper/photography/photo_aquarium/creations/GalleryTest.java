/*
 * Tests for the Gallery activity and GalleryAdapter. Files in the app folder on external storage
 * are listed newest-first by modification time into the static Gallery.imagePaths, and empty-state
 * views show when there are none. Long press starts a selection in an action mode whose delete and
 * share actions act on the selected files. With ads on, a slot is placed at every 13th adapter
 * position, and clicks and selection map around it. Selection toggling is checked on the adapter
 * alone.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.creations;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bramevia.live_wallpaper.photography.photo_aquarium.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Photo Aquarium Live Wallpaper");

    /**
     * Creates an empty file whose modification time is a fixed base plus the given number of
     * minutes, so a larger minute means a newer file.
     */
    private File image(String name, long minute) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(1600000000000L + minute * 60000);
        return f;
    }

    /**
     * A tall 320 × 20000 layout gives every cell a view holder; findViewHolderForAdapterPosition
     * returns null for cells that are not laid out.
     */
    private static RecyclerView lay(Gallery g) {
        RecyclerView rv = g.findViewById(R.id.recyclerView);
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 20000);
        return rv;
    }

    private static View cell(Gallery g, int position) {
        return lay(g).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ActionMode mode(Gallery g) {
        // Reads the activity's private actionMode field, which is null when no selection mode is
        // open.
        return ReflectionHelpers.getField(g, "actionMode");
    }

    @Test
    public void listsNewestFirstOrShowsEmptyState() throws Exception {
        Gallery empty = Robolectric.setupActivity(Gallery.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textempty).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_images).getVisibility());

        File old = image("old.png", 1), newest = image("newest.png", 3), mid = image("mid.png", 2);
        Gallery g = Robolectric.setupActivity(Gallery.class);
        // The minutes 3, 2 and 1 order the files newest, mid, old, whatever order they were
        // created in.
        assertEquals(Arrays.asList(newest.getPath(), mid.getPath(), old.getPath()), Gallery.imagePaths);
        assertEquals(3, lay(g).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, g.findViewById(R.id.textempty).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedFiles() throws Exception {
        File a = image("a.png", 1), b = image("b.png", 2), c = image("c.png", 3);
        Gallery g = Robolectric.setupActivity(Gallery.class);
        // Positions 0 and 2 are c and a, the newest and the oldest; b in between must survive the
        // delete.
        cell(g, 0).performLongClick();
        cell(g, 2).performClick();
        assertEquals("2 items selected", mode(g).getSubtitle());

        mode(g).getMenu().performIdentifierAction(R.id.delete1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(c.exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        // After deleting, Gallery starts itself again.
        assertEquals(Gallery.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsContentUrisOfTheSelectedFiles() throws Exception {
        image("a.png", 1);
        image("b.png", 2);
        image("c.png", 3);
        Gallery g = Robolectric.setupActivity(Gallery.class);
        cell(g, 0).performLongClick();
        // Positions 0 and 1 select c and b, and their URIs come in that order.
        cell(g, 1).performClick();
        mode(g).getMenu().performIdentifierAction(R.id.share1, 0);

        Intent send = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals("bramevia.live_wallpaper.photography.photo_aquarium.provider", uri.getAuthority());
        }
        assertEquals(Arrays.asList("c.png", "b.png"),
                Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
        // Sharing closes the action mode.
        assertNull(mode(g));
    }

    private static GalleryAdapter adapter(int count, boolean ads) {
        // The adapter gets count null items as all three lists, a width of 320, and the ads flag.
        List<Object> items = new ArrayList<>(Collections.nCopies(count, null));
        return new GalleryAdapter(null, null, items, items, items, 320, ads);
    }

    @Test
    public void adSlotsAndViewTypes() {
        GalleryAdapter on = adapter(39, true);
        for (int p = 0; p < 39; p++) {
            // With ads, slots fall at 12 + 13k, that is 12, 25 and 38 for 39 items.
            assertEquals("position " + p, p == 12 || p == 25 || p == 38 ? 1 : 0, on.getItemViewType(p));
        }
        // The slot at 12 exists even when it is the last of 13 positions; with ads off there is
        // none.
        assertEquals(1, adapter(13, true).getItemViewType(12));
        assertEquals(0, adapter(39, false).getItemViewType(12));
    }

    @Test
    public void placeholdersSitAmongTheImagesAndMapClicksAndSelectionToThem() throws Exception {
        for (int i = 0; i < 24; i++) {
            // Minutes 100 − i make i0 the newest, so imagePaths runs from i0 to i23.
            image("i" + i + ".png", 100 - i);
        }
        Gallery g = Robolectric.setupActivity(Gallery.class);
        GalleryAdapter adapter = (GalleryAdapter) lay(g).getAdapter();
        // a slot after the 12th image, none after the last one
        assertEquals(25, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(12));
        assertNull(adapter.getItem(12));
        assertEquals(Gallery.imagePaths.get(23), adapter.getItem(24));

        cell(g, 13).performClick();
        Intent open = shadowOf(g).getNextStartedActivity();
        // Adapter position 13 is image 12, because the slot before it is skipped.
        assertEquals(12, open.getIntExtra("position", -1));
        assertEquals("gallery", open.getStringExtra("from"));

        // the border follows the adapter position that the selection stores
        cell(g, 13).performLongClick();
        assertNotNull(cell(g, 13).findViewById(R.id.hello).getBackground());
        assertNull(cell(g, 14).findViewById(R.id.hello).getBackground());
    }

    @Test
    public void selectionToggles() {
        GalleryAdapter a = adapter(6, false);
        a.toggleSelection(3);
        a.toggleSelection(1);
        assertTrue(a.isSelected(3));
        assertEquals(2, a.getSelectedCount());
        // Selected positions come back in ascending order, although 3 was toggled first.
        assertEquals(Arrays.asList(1, 3), a.getSelectedItems());
        a.toggleSelection(3);
        assertFalse(a.isSelected(3));
        assertEquals(1, a.getSelectedCount());
        a.clearSelection();
        assertEquals(0, a.getSelectedCount());
        assertFalse(a.isSelected(1));
    }
}
