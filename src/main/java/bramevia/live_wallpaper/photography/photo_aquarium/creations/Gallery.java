/*
 * Shows the images saved in the app's external-storage folder in a two-column grid, newest first,
 * mixes native ads into the grid, and lets the user select images to delete or share. onCreate
 * scans the folder into the static imagePaths list. It then builds three parallel lists that
 * GalleryAdapter reads. When online, a placeholder slot goes after each run of twelve images, and
 * ads are requested into those slots one after another. With an empty folder, a single native ad
 * appears in a separate card above an empty-state message instead. Back navigation may show an
 * interstitial held by SplashScreenActivity before the activity finishes.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.creations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import bramevia.live_wallpaper.photography.photo_aquarium.AdHolder;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.SplashScreenActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Gallery extends AppCompatActivity implements GalleryAdapter.GalleryViewHolder.ItemClickListener {
    /**
     * Name of the private SharedPreferences file opened in onCreate.
     */
    public final String prefsName = "rate_dailog_";
    /**
     * Static, so the values outlive any one activity instance; scanImages clears and refills
     * imagePaths on every onCreate.
     */
    static File[] imageFiles;
    static ArrayList<String> imagePaths = new ArrayList<>();

    GalleryAdapter adapter;
    SharedPreferences prefs;
    /**
     * Reused by each share action and emptied before it is refilled.
     */
    ArrayList<Uri> shareUris = new ArrayList<>();
    TextView emptyText;
    Point thumbnailSize;
    private ActionMode actionMode;
    private SelectionCallback selectionCallback = new SelectionCallback();
    private int selectedCount;
    private RecyclerView recyclerView;
    private FrameLayout adPlaceholder;
    /**
     * The three lists are parallel, so one index is one adapter position. imageItems holds a path
     * String, null for an unfilled ad slot, or a loaded content or install ad. itemPositions holds
     * the image's index in imagePaths, or 1000 for an ad slot. adStates is null for images, 200
     * for an unfilled slot, 1 for a content ad and 0 for an install ad.
     */
    private List<Object> imageItems = new ArrayList<>();
    private List<Object> adStates = new ArrayList<>();
    private List<Object> itemPositions = new ArrayList<>();
    ImageView noImagesView;
    CardView adCard;
    TextView adAttributionView;
    TextView adLoadingView;
    /**
     * Preloaded holder taken from index 2 of SplashScreenActivity.adHolders when the empty-folder
     * card reuses it.
     */
    AdHolder nativeAdLoader;

    /**
     * Both overrides forward straight to the AppCompat delegate, so getSupportActionBar returns
     * the toolbar set in onCreate.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        if (SplashScreenActivity.interstitialAd != null) {
            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                    SplashScreenActivity.adsShown++;
                    SplashScreenActivity.adTimer.start();
                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                }
            });

        } else {
            finish();
        }
        // The interstitial is offered in only two states of the shared counters. Either the timer
        // has not finished and none has been shown, or the timer has finished and at least one was
        // shown. For example, timerFinished false with adsShown 1 falls to the plain finish below.
        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {

            if (SplashScreenActivity.interstitialAd == null) {
                // finish() was already called above
            } else if (SplashScreenActivity.interstitialAd.isLoaded()) {
                SplashScreenActivity.interstitialAd.show();
            } else {
                // An interstitial that exists but has not loaded is skipped rather than waited
                // for.
                finish();
            }

        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_gallery);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The scan must come before the checks below, because both the ad choice and the grid
        // setup depend on imagePaths.size().
        scanImages();
        noImagesView = (ImageView) findViewById(R.id.no_images);
        // Square empty-state image one third of the screen width, e.g. 360 by 360 px on a 1080 px
        // wide screen.
        noImagesView.getLayoutParams().width = displayMetrics.widthPixels / 3;
        noImagesView.getLayoutParams().height = displayMetrics.widthPixels / 3;
        adCard = (CardView) findViewById(R.id.ad_card);
        adAttributionView = (TextView) findViewById(R.id.adattrid);
        adLoadingView = (TextView) findViewById(R.id.adload);


        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The standalone ad card is used only when online and the folder is empty; when images
        // exist, ads go into the grid instead.
        if (netInfo != null && netInfo.isConnectedOrConnecting() && imagePaths.size() == 0) {
            // Reuses the third preloaded holder from the splash screen when at least three exist;
            // otherwise a new ad is requested.
            if (SplashScreenActivity.adHolders == null || SplashScreenActivity.adHolders.size() <= 2) {


                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    loadNativeAd(adPlaceholder);
                    System.out.println("Native=Oncreate");

                }
            } else

            {
                nativeAdLoader = SplashScreenActivity.adHolders.get(2);
                // An install ad is preferred when both kinds are loaded. A holder with neither
                // falls back to a fresh request, as in the branch above.
                if (nativeAdLoader.isInstallAdLoaded()) {
                    adLoadingView.setVisibility(View.GONE);
                    loadInstallAd(adPlaceholder, nativeAdLoader.getInstallAd());
                    System.out.println("Native=Preload Install");
                } else if (nativeAdLoader.isContentAdLoaded()) {
                    adLoadingView.setVisibility(View.GONE);
                    loadContentAd(adPlaceholder, nativeAdLoader.getContentAd());
                    System.out.println("Native=Preload Content");
                } else if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    loadNativeAd(adPlaceholder);
                    System.out.println("Native=Oncreate");
                }
            }
        } else {

            // Offline, or with images, the card is hidden. If the folder is empty, the empty-state
            // image is turned back on further down.
            adCard.setVisibility(View.GONE);
            noImagesView.setVisibility(View.GONE);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("My Creations");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("726F18FA4D28731353510B60D9D3498B")
                .build();


        emptyText = (TextView) findViewById(R.id.textempty);
        thumbnailSize = new Point();
        thumbnailSize.set(200, 200);
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int deviceWidth = displayMetrics.widthPixels;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (imagePaths.size() != 0) {
            emptyText.setVisibility(View.INVISIBLE);
            noImagesView.setVisibility(View.GONE);
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // Must run before insertAdPlaceholders, which inserts into the lists filled here.
            populateItems();


            // Slots are added only when a network is active. Offline, the grid holds images alone
            // and each position equals its image index.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                insertAdPlaceholders();
                scheduleAdLoad();
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);

            // The last argument is the same online test that decided whether ad slots were
            // inserted.
            adapter = new GalleryAdapter(this, this, itemPositions, imageItems, adStates, deviceWidth, (activeNetwork != null && activeNetwork.isConnectedOrConnecting()));

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // images take one column, ads span both
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);


        } else {
            // The empty folder shows the image and text; the RecyclerView is never given an
            // adapter on this path.
            noImagesView.setVisibility(View.VISIBLE);

            emptyText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests one native ad that accepts either the install or the content format on the same
     * unit id. Whichever listener fires inflates its own layout, binds the ad, replaces whatever
     * the container held and hides the loading label. No failure listener is set, so on failure
     * the loading label stays as it is.
     */
    private void loadNativeAd(final FrameLayout frameLayout) {


        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                View adView = getLayoutInflater()
                        .inflate(R.layout.ad_app_install2, null);
                NativeAppInstallAdView adView2 = (NativeAppInstallAdView) adView.findViewById(R.id.ad);
                populateInstallAd(ad, adView2);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.invalidate();

                adLoadingView.setVisibility(View.GONE);
            }
        });


        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {

                View adView = getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                NativeContentAdView adView2 = (NativeContentAdView) adView.findViewById(R.id.ad);
                populateContentAd(ad, adView2);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.invalidate();
                adLoadingView.setVisibility(View.GONE);

            }
        });

        // The request registers the device named in the test_device string resource as a test
        // device.
        builder.build().loadAd(new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build()


        );
    }

    /**
     * Asset views must be registered on the NativeAppInstallAdView before setNativeAd, so the SDK
     * knows which views belong to the ad. The text, icon and image are then filled from the ad.
     */
    private void populateInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        // Set the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is used; with an empty list, the image view keeps whatever the
        // layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the space of a missing price or rating, so the layout
        // does not shift.
        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Tells the SDK that the native ad view has been populated with this ad.
        adView.setNativeAd(ad);


        // These two views belong to the activity, not the inflated ad view, so the ad bound last
        // decides their state.
        adAttributionView.setVisibility(View.VISIBLE);
        adLoadingView.setVisibility(View.GONE);

    }

    /**
     * Mirrors populateInstallAd for the content format, which carries a logo and advertiser
     * instead of an icon, price and rating.
     */
    private void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is shown, and nothing is set when the list is empty.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = ad.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(ad);


        adAttributionView.setVisibility(View.VISIBLE);
        adLoadingView.setVisibility(View.GONE);
    }

    /*shows a preloaded install ad in the given container*/
    public void loadInstallAd(final FrameLayout frameLayout, NativeAppInstallAd ad) {


        // Any exception from inflating or binding the preloaded ad is printed and swallowed, so
        // onCreate carries on.
        try {
            View adView = getLayoutInflater()
                    .inflate(R.layout.ad_app_install2, null);
            // Populate the Native Ad View
            NativeAppInstallAdView adView2 = (NativeAppInstallAdView) adView.findViewById(R.id.ad);
            populateInstallAd(ad, adView2);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*shows a preloaded content ad in the given container*/
    public void loadContentAd(final FrameLayout frameLayout, NativeContentAd ad) {


        // Same handling as loadInstallAd: a failure is printed and onCreate continues.
        try {
            View adView = getLayoutInflater()
                    .inflate(R.layout.ad_content, null);
            // Populate the Native Ad View
            NativeContentAdView adView2 = (NativeContentAdView) adView.findViewById(R.id.ad);
            populateContentAd(ad, adView2);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // reserves an ad slot after every 12 images
    private void insertAdPlaceholders() {
        // Inserting at i shifts every later entry by one, so the next slot lies 13 further on.
        // With 30 images, slots land at 12 and 25; then i=38 exceeds the new size of 32 and the
        // loop stops. The bound is re-read each pass and grows with each insertion, and the inner
        // test keeps slots within the image count. With exactly 12 images, one slot goes at the
        // end.
        for (int i = 12; i <= imageItems.size(); i += 13) {
            if (i <= imagePaths.size()) {
                itemPositions.add(i, 1000);
                imageItems.add(i, null);
                adStates.add(i, 200);
            }


        }
    }

    /**
     * Posted to the RecyclerView so the first request starts after onCreate has assigned the
     * adapter that the load callbacks notify.
     */
    private void scheduleAdLoad() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadAdAt(12);
            }
        });
    }

    /**
     * Fills ad slots one at a time, because each success or failure requests the slot 13 positions
     * on. For 30 images the chain tries 12, then 25, then stops at 38, past the list size of 32. A
     * success replaces the null item with the ad, records its kind in adStates and redraws just
     * that position.
     */
    private void loadAdAt(final int position) {
        // Ends the chain. With fewer than 12 images no slot exists, and the list size of at most
        // 11 stops it at once.
        if (position >= imageItems.size()) {
            return;
        }

        AdLoader adPlaceLoader = new AdLoader.Builder(this, getString(R.string.admob_content_unit_id))
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        imageItems.set(position, contentAd);
                        adStates.set(position, 1);
                        adapter.notifyItemChanged(position);
                        Log.e("llllllllsuccess content", "13");
                        loadAdAt(position + 13);
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd installAd) {
                        imageItems.set(position, installAd);
                        adStates.set(position, 0);
                        adapter.notifyItemChanged(position);
                        loadAdAt(position + 13);
                        Log.e("llllllll success insta", "13");
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // If the ad failed to load, move on to the next ad slot.
                        Log.e("llllllll fail", "" + position);
                        loadAdAt(position + 13);
                    }
                })
                .build();

        // A plain request, without the test device that loadNativeAd registers.
        adPlaceLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Before any ad slot exists, adapter position i holds image i: itemPositions holds i,
     * imageItems holds the path and adStates holds null.
     */
    private void populateItems() {
        for (int i = 0; i < imagePaths.size(); i++) {

            itemPositions.add(i, i);
            imageItems.add(imagePaths.get(i));
            adStates.add(null);
        }
    }

    /**
     * Called only while actionMode is set. When the count drops to zero, finishing the mode runs
     * onDestroyActionMode, which clears the selection and resets actionMode. Otherwise the
     * subtitle shows the count, e.g. "3 items selected".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setSubtitle(count == 1 ? count + " item selected"
                    : count + " items selected");
            actionMode.invalidate();
        }
    }

    /**
     * Rebuilds imagePaths from the folder on external storage, sorted by last-modified time with
     * the newest first. If the folder is not a directory, the list stays empty. Every entry the
     * folder lists is added, with no filter on file type.
     */
    public void scanImages() {

        // Removing the list from itself empties it, so repeated scans do not duplicate paths.
        imagePaths.removeAll(imagePaths);
        File folder = new File(Environment.getExternalStorageDirectory(), "/Photo Aquarium Live Wallpaper/");
        if (folder.isDirectory()) {
            imageFiles = folder.listFiles();
            //Image newest first
            Arrays.sort(imageFiles, new Comparator<File>() {
                public int compare(File o1, File o2) {

                    // Returning -1 when o1 is newer puts larger timestamps first; equal times
                    // compare as 0.
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });

            for (File imgFile : imageFiles) {
                addImagePath(imgFile);
            }

        }


    }


    private void addImagePath(File imgFile) {
        imagePaths.add(imgFile.getAbsolutePath());
    }

    /**
     * In action mode, a tap toggles image items only. Otherwise an image tap opens ImageViewer
     * with that image's index in imagePaths. The index comes from itemPositions so ad slots do not
     * shift it; e.g. adapter position 13 opens image 12 when a slot sits at 12. Taps on ads (type
     * 1) do nothing here.
     */
    @Override
    public void onItemClick(int position) {
        if (actionMode != null) {
            if (adapter.getItemViewType(position) == 0)
                toggleSelection(position);
        } else {
            System.out.println("PLPL...." + adapter.getItemViewType(position));
            switch (adapter.getItemViewType(position)) {
                case 1:
                    break;
                case 0:
                    Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                    intent.putExtra("position", (int) itemPositions.get(position));
                    intent.putExtra("from", "gallery");
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The first long press on an image starts action mode, and each long press toggles that image.
     * True is returned for ads as well, so every long press is consumed.
     */
    @Override
    public boolean onItemLongClick(int position) {
        if (adapter.getItemViewType(position) == 0) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(selectionCallback);
            }
            System.out.println("LOL..." + position);
            toggleSelection(position);
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed, so it gets the same interstitial
        // handling as the back key.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drives the contextual bar: it sets the title and menu, turns Delete and Share into file
     * operations on the selected paths, and resets the selection when the mode ends.
     */
    private class SelectionCallback implements ActionMode.Callback {
        @SuppressWarnings("unused")
        private final String logTag = SelectionCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            // Starts at one because the mode is started only from a long press that selects an
            // image right after.
            mode.setSubtitle("1 item selected");
            mode.getMenuInflater().inflate(R.menu.gallery_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            ArrayList<String> paths = new ArrayList<>();

            // Selections hold image positions only, so each selected item is cast to its path
            // String before Delete or Share uses it.
            for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                paths.add((String) adapter.getItem(adapter.getSelectedItems().get(i)));
            }
            selectedCount = paths.size();

            switch (id) {
                case R.id.delete1:
                    Dialog dialog = new Dialog(Gallery.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_completed);
                    // Not cancelable, so only the two buttons close it.
                    dialog.setCancelable(false);
                    TextView messageText = (TextView) dialog.findViewById(R.id.dialouge_text);

                    // Several images get a message with the count, e.g. "delete this 3 images?"; a
                    // single selection gets the singular text.
                    if (selectedCount != 1) {
                        messageText.setText(Html.fromHtml("<font color='#000000'>" + " Are you sure you want to delete this " + "</font>" +
                                "</font><font color='#000000'>" + selectedCount + "<font color='#000000'>" + " images? " + "</font>"));

                    } else {
                        messageText.setText(Html.fromHtml("<font color='#000000'>" + "Are you sure you want to delete this image?" + "</font>"));
                    }

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each file is deleted, and a media-scan broadcast is sent for it. The
                            // activity then relaunches itself with CLEAR_TOP and finishes, so the
                            // new instance's scanImages rebuilds the grid from the files left on
                            // disk.
                            dialog.cancel();

                            for (int i = 0; i < paths.size(); i++) {
                                System.out.println("POP...." + adapter.getItemCount());
                                new File(paths.get(i)).delete();
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File((String) adapter.getItem(adapter.getSelectedItems().get(i))))));

                            }
                            Intent intent = new Intent(getApplicationContext(), Gallery.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            mode.finish();
                            finish();

                        }
                    });


                    dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                    return true;

                case R.id.share1:
                    // From API 23 (M), files are shared as content URIs through the FileProvider
                    // authority; older versions send plain file URIs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shareUris.removeAll(shareUris);
                        for (int k = 0; k < paths.size(); k++) {
                            shareUris.add(FileProvider.getUriForFile(Gallery.this, "bramevia.live_wallpaper.photography.photo_aquarium.provider", new File(paths.get(k))));
                        }
                    } else {
                        shareUris.removeAll(shareUris);
                        for (int k = 0; k < paths.size(); k++) {
                            shareUris.add(Uri.fromFile(new File(paths.get(k))));
                        }
                    }

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                    sharingIntent.setType("image/*");
                    startActivity(Intent.createChooser(sharingIntent, "Share images to.."));

                    mode.finish();
                    return true;


                default:
                    return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting actionMode lets the next long press start a new mode instead of toggling
            // inside a finished one.
            adapter.clearSelection();
            actionMode = null;
        }


    }


}
