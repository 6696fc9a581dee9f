/*
 * Robolectric tests for LaunchPage, the home screen that FrontActivity's start button opens: its
 * cards start their intents only after a tap animation, its drawer items each start one intent or
 * close the drawer, and its grid lists either six built-in apps or the apps in the synced main
 * list on external storage. Ad statics on SplashScreenActivity are cleared before each test, and
 * some steps set adsShown to check that a shut ad gate with no interstitial still starts exactly
 * one screen per tap. Helpers read back started intents one at a time and check share choosers.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import bramevia.live_wallpaper.photography.photo_aquarium.MyGridView;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.creations.Gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchPageTest {

    @Before
    public void resetStatics() {
        // SplashScreenActivity keeps its ad state in statics, so no interstitial, preloaded
        // holders, finished timer or shown-ad count carries over from another test.
        SplashScreenActivity.interstitialAd = null;
        SplashScreenActivity.adHolders = null;
        SplashScreenActivity.timerFinished = false;
        SplashScreenActivity.adsShown = 0;
    }

    private static Intent next(LaunchPage page) {
        // Each call removes the intent it returns, so a second call giving null proves only one
        // activity was started.
        return shadowOf(page).getNextStartedActivity();
    }

    // A chooser's wrapped intent, checked to be a text share with the app's share strings.
    private static void assertShareChooser(LaunchPage page, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the real intent in EXTRA_INTENT; the share text must be the prefix
        // string followed directly by the content string.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(page.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(page.getString(R.string.share_text_prefix) + page.getString(R.string.share_text_content),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cardsSendTheirIntentsOnceTheTapAnimationEnds() {
        LaunchPage page = Robolectric.setupActivity(LaunchPage.class);
        // The order matters: the asserts at the end map each index to its expected intent.
        int[] cards = {R.id.creations_cardview, R.id.setwall_cardview, R.id.share_cardview,
                R.id.rate_cardview, R.id.more_cardview};
        Intent[] sent = new Intent[cards.length];
        for (int i = 0; i < cards.length; i++) {
            page.findViewById(cards[i]).performClick();
            // The click only starts an animation, so no intent may exist until looper time passes.
            assertNull("nothing before the animation ends", next(page));
            // 500 ms of looper time lets the tap animation end and its listener start the intent.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            sent[i] = next(page);
            assertNotNull(sent[i]);
            assertNull("one intent per tap", next(page));
        }
        // the ad gate shut (an ad shown, timer running) and no interstitial: still one start a tap
        SplashScreenActivity.adsShown = 1;
        for (int i = 0; i < 2; i++) {
            page.findViewById(cards[i]).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(sent[i].getComponent(), next(page).getComponent());
            assertNull("one intent per tap", next(page));
        }
        // Index 0 opens the gallery, 1 the frames screen, 2 a share chooser, 3 this app's store
        // page and 4 the publisher's store search.
        assertEquals(Gallery.class.getName(), sent[0].getComponent().getClassName());
        assertEquals(Vertical_frames.class.getName(), sent[1].getComponent().getClassName());
        assertShareChooser(page, sent[2]);
        assertEquals(Intent.ACTION_VIEW, sent[3].getAction());
        assertEquals("market://details?id=example.live_wallpaper.photography.photo_aquarium", sent[3].getDataString());
        assertEquals(Intent.ACTION_VIEW, sent[4].getAction());
        assertEquals("market://search?q=pub:ExampleApps&hl=en", sent[4].getDataString());
    }

    @Test
    public void drawerItemsSendTheirIntents() {
        LaunchPage page = Robolectric.setupActivity(LaunchPage.class);
        Menu menu = ((NavigationView) page.findViewById(R.id.nav_view)).getMenu();

        // Items go straight to the listener, so no tap or animation is involved and each intent is
        // there at once.
        page.onNavigationItemSelected(menu.findItem(R.id.share_nav));
        assertShareChooser(page, next(page));
        page.onNavigationItemSelected(menu.findItem(R.id.rate_nav));
        assertEquals("market://details?id=example.live_wallpaper.photography.photo_aquarium", next(page).getDataString());
        page.onNavigationItemSelected(menu.findItem(R.id.more_nav));
        assertEquals("market://search?q=pub:ExampleApps&hl=en", next(page).getDataString());
        page.onNavigationItemSelected(menu.findItem(R.id.like_nav));
        Intent like = next(page);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https://www.facebook.com/ExampleApps", like.getDataString());
        page.onNavigationItemSelected(menu.findItem(R.id.applink1));
        assertEquals("market://details?id=s.hd_live_wallpaper.birthday_greeting_cards_maker", next(page).getDataString());
        page.onNavigationItemSelected(menu.findItem(R.id.applink2));
        assertEquals("market://details?id=com.example.nature.photo.editor.background.changer.eraser.nature.photo.frames",
                next(page).getDataString());
        page.onNavigationItemSelected(menu.findItem(R.id.applink3));
        assertEquals("market://details?id=com.example.face.art.photo.lab.photo.editor.picture.focus.n.filter.effects",
                next(page).getDataString());
        // Exit starts the launcher's home intent.
        page.onNavigationItemSelected(menu.findItem(R.id.exit));
        Intent home = next(page);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        page.onNavigationItemSelected(menu.findItem(R.id.feedback));
        // A mail chooser; the toast only when starting it fails.
        Intent mail = next(page);
        // The latest toast text serves as the failure message, so if no mail chooser started the
        // test reports what the app told the user.
        assertNotNull(ShadowToast.getTextOfLatestToast(), mail);
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped send intent carries exactly one recipient address.
        assertArrayEquals(new String[]{"support@apps.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        DrawerLayout drawer = page.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Home starts nothing and only closes the drawer.
        page.onNavigationItemSelected(menu.findItem(R.id.homen));
        // The drawer slides shut as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Closing is animated and advances as the view is drawn, so each round runs 20 ms of
        // looper time and draws the decor view onto a 1×1 bitmap, for at most 100 rounds, stopping
        // as soon as the drawer reports closed.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            page.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(next(page));
    }

    @Test
    public void gridShowsTheBuiltInAppsExpandedAndATapOpensTheTappedLink() {
        LaunchPage page = Robolectric.setupActivity(LaunchPage.class);
        MyGridView grid = page.findViewById(R.id.gridView);
        // With no synced main list, the adapter holds the six built-in apps.
        assertEquals(6, grid.getAdapter().getCount());
        // Inside the ScrollView only an expanded grid lays out both rows of three.
        assertEquals(6, grid.getChildCount());
        assertTrue(grid.getMeasuredHeight() >= 2 * grid.getChildAt(0).getHeight());
        assertEquals("Love Calculator", ((TextView) grid.getChildAt(4).findViewById(R.id.grid_item_name)).getText().toString());

        // Position and id 4 pick the fifth item, the one checked above, whose store link must
        // open.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent market = next(page);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=example.love_test_calculator_lovephotoframes", market.getDataString());
    }

    @Test
    public void gridShowsTheSyncedMainListWhenStorageIsGranted() throws Exception {
        // Offline, so no new sync replaces the file while the screen reads it.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list is written where the screen reads it, under a hidden folder on external
        // storage, before the activity is created.
        File file = new File(Environment.getExternalStorageDirectory(), ".AdStore/mainAds.txt");
        file.getParentFile().mkdirs();
        // As AdSyncTask writes it; the second entry lacks the optional icon path, the third
        // (broken: no version) is left out.
        try (FileWriter out = new FileWriter(file)) {
            out.write("{\"main_ads\":["
                    + "{\"app_name\":\"Alpha\",\"app_icon_link\":\"a.webp\",\"app_play_store_link\":\"market://details?id=t.alpha\","
                    + "\"local_path_for_app_icon\":\"/none/a.webp\",\"version_number\":1},"
                    + "{\"app_name\":\"Beta\",\"app_icon_link\":\"b.webp\",\"app_play_store_link\":\"market://details?id=t.beta\",\"version_number\":2},"
                    + "{\"app_name\":\"Gamma\",\"app_icon_link\":\"c.webp\",\"app_play_store_link\":\"market://details?id=t.gamma\"}]}");
        }

        LaunchPage page = Robolectric.setupActivity(LaunchPage.class);
        MyGridView grid = page.findViewById(R.id.gridView);
        // Of three entries, the one without a version is dropped, leaving two.
        assertEquals(2, grid.getAdapter().getCount());
        // Beta still shows at position 1 though it has no local icon path, so that field is
        // optional for display.
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.grid_item_name)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Tapping it opens the store link taken from the file.
        assertEquals("market://details?id=t.beta", next(page).getDataString());
    }
}
