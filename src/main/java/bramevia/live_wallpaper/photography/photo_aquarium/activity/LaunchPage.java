/*
 * Runs the app's home screen. Five tappable cards open the gallery, the frames screen, sharing,
 * rating and the publisher's store search, and a navigation drawer offers store links, share,
 * feedback and exit. A grid lists promoted apps, and a frame shows a native ad. onCreate fills the
 * ad frame from the first AdHolder in SplashScreenActivity.adHolders, or else through a fresh
 * AdLoader request, and the bind methods fill the inflated ad layouts. The promoted-app list comes
 * from a cached JSON file parsed by parseMainAds, or from a fixed list of six; AdSyncTask's
 * callback can reread the cache and rebuild the grid. Interstitials held in SplashScreenActivity's
 * static fields are shown before leaving the page, rationed by a shared shown-count and timer.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bramevia.live_wallpaper.photography.photo_aquarium.AdHolder;
import bramevia.live_wallpaper.photography.photo_aquarium.MyGridView;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.RainbowText.RainbowTextView;
import bramevia.live_wallpaper.photography.photo_aquarium.adapter.GridAdapter;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;
import bramevia.live_wallpaper.photography.photo_aquarium.creations.Gallery;
import bramevia.live_wallpaper.photography.photo_aquarium.ads.AdSyncTask;
import bramevia.live_wallpaper.photography.photo_aquarium.listener.AdEventListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every tap on the drawer
 * menu.
 */
public class LaunchPage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * JSON keys read from each entry of the "main_ads" array by parseMainAds; versionKey goes
     * through getInt, so a non-numeric value there throws and ends parsing at that entry.
     */
    String appNameKey = "app_name", playStoreLinkKey = "app_play_store_link", iconLinkKey = "app_icon_link", versionKey = "version_number", localIconPathKey = "local_path_for_app_icon";
    /**
     * Inner layouts of the cards; the tap animation runs on these, while the click listeners sit
     * on the CardView fields.
     */
    LinearLayout rateLayout, shareLayout, moreLayout, creationsLayout, setwallLayout;
    DisplayMetrics displayMetrics;
    /**
     * Static, so each new instance of the activity reloads and replaces them in onCreate.
     */
    static Animation rightScaleAnim, leftScaleAnim;
    /**
     * Backing list of the grid; the item click listener indexes this field by position, so
     * whenever the list is replaced the adapter must be rebuilt from the same list, as
     * onMainAdsReady does.
     */
    ArrayList<ImageInfo> mainAds;
    MyGridView gridView;
    AdSyncTask adsDownloader;
    /**
     * Static flags set by the download listener when the share and exit ad sets are reported
     * ready; being static they outlive this activity instance.
     */
    static boolean shareAdsReady = false;
    static boolean exitAdsReady = false;
    /**
     * The cache path sits in a hidden folder at the root of external storage and is built when the
     * activity is constructed. cachedAdsJson stays null unless a storage permission is granted,
     * and a null value sends onCreate to the fixed fallback list.
     */
    String cachedAdsJson, mainAdsFilePath = Environment.getExternalStorageDirectory() + "/.AdStore/mainAds.txt";
    /**
     * Handed to AdSyncTask; it is created only when the network is up during onCreate.
     */
    AdEventListener adListener;

    /**
     * Each card's height is set in onCreate to a third of the screen width.
     */
    CardView shareCard, rateCard, moreCard, creationsCard, setwallCard;

    /**
     * Returns an intent for the app page when the package below is installed, and otherwise one
     * for the web page. getPackageInfo throws when the package is absent, and the catch turns
     * that, or any other exception, into the web fallback.
     */
    public static Intent getFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleApps"));
        }
    }

    /**
     * Builds the promoted-app list from cached JSON. Each entry needs an app name, an icon link, a
     * store link and an integer version; the local icon path is optional. A JSONException anywhere
     * ends parsing but keeps the entries added before it. For example, with three entries where
     * the second lacks its store link, the result holds one item. Malformed or empty input gives
     * an empty list, never null.
     */
    private ArrayList<ImageInfo> parseMainAds(String adJson) {
        ArrayList<ImageInfo> ads = new ArrayList<>();
        try {

            JSONObject rootObject = new JSONObject(adJson);

            if (rootObject != JSONObject.NULL) {
                JSONArray mainAdsArray = rootObject.getJSONArray("main_ads");

                // An empty array skips the loop and returns an empty list, so the grid is then
                // shown with no items.
                if (mainAdsArray != null && mainAdsArray.length() > 0) {

                    for (int i = 0; i < mainAdsArray.length(); i++) {
                        JSONObject jsonObject = mainAdsArray.getJSONObject(i);
                        if (jsonObject != JSONObject.NULL) {
                            ImageInfo adObject = new ImageInfo();
                            adObject.setAppName(jsonObject.getString(appNameKey));
                            adObject.setIconLink(jsonObject.getString(iconLinkKey));
                            // A nested try, so a missing local icon path is only logged and does
                            // not abort the entry the way the other keys do.
                            try {
                                String localIconPath = jsonObject.getString(localIconPathKey);
                                if (localIconPath != null) {
                                    adObject.setLocalIconPath(localIconPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Read after the optional path; if this key or the version key is
                            // missing, the half-built item is never added.
                            adObject.setPlayStoreLink(jsonObject.getString(playStoreLinkKey));
                            adObject.setVersion(jsonObject.getInt(versionKey));
                            ads.add(adObject);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ads;
    }

    /**
     * Requests one native ad, in either the app-install or the content format, from the unit id in
     * resources. Whichever format the loader delivers replaces the container's children with the
     * matching inflated layout. The callbacks run later, so the method returns before anything is
     * shown. adImage is hidden at once, and adLoadingText is hidden only once a callback runs.
     */
    private void requestNativeAd(final FrameLayout container) {
        adImage.setVisibility(View.GONE);
        String adId = getString(R.string.admob_content_unit_id);
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), adId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd installAd) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent, so the view joins the hierarchy only through the
                // addView below.
                View inflated = inflater.inflate(R.layout.ad_app_install2, null);
                // The view with id ad in the inflated layout must be a NativeAppInstallAdView, or
                // this cast throws.
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView)inflated.findViewById(R.id.ad);
                bindInstallAdView (installAd, appInstallAdView);
                // Clearing first keeps at most one ad in the frame if a later load also arrives.
                container.removeAllViews();
                container.addView(inflated);
                container.invalidate();
                adLoadingText.setVisibility(View.GONE);
            }

        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                LayoutInflater inflater = getLayoutInflater();
                View inflated = inflater.inflate(R.layout.ad_content, null);
                NativeContentAdView contentAdView = (NativeContentAdView)inflated.findViewById(R.id.ad);
                bindContentAdView (contentAd, contentAdView);
                container.removeAllViews();
                container.addView(inflated);
                container.invalidate();
                adLoadingText.setVisibility(View.GONE);
            }
        });
        //Prepare adrequest.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        builder.build().loadAd(adRequest);
    }
    /**
     * Looked up in onCreate. The bind methods and load callbacks touch these views, so no ad may
     * be bound before onCreate assigns them.
     */
    TextView adLoadingText, adAttributionText;
    private FrameLayout adPlaceholder;
    /**
     * Registers the inflated child views with the install ad view by id, then fills them from the
     * ad. Headline, body, call to action and icon are always set. Only the first of the ad's
     * images is used. The attribution and loading texts belong to the activity layout, not to the
     * inflated ad view.
     */
    private void bindInstallAdView (NativeAppInstallAd installAd, NativeAppInstallAdView adView) {
        // Register the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(installAd.getBody());
        ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                installAd.getIcon().getDrawable());

        // An ad with no images leaves whatever the layout's image view already holds.
        List<NativeAd.Image> images = installAd.getImages();
        if (images.size()>0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Price and rating are optional, so hide their views when missing.
        if (installAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the view's space, so the rest of the ad layout does
            // not shift between ads with and without a price.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(installAd.getPrice());
        }

        if (installAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(installAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Registers the populated view with the native ad.
        adView.setNativeAd(installAd);
        // The attribution label is revealed only once an ad is bound, and the loading label is
        // hidden at the same time.
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }


    /**
     * Does the same for the content format. The logo is optional and is hidden with INVISIBLE when
     * absent, while headline, body, call to action and advertiser are set as text. The
     * call-to-action view is cast to TextView here, where the install layout uses Button.
     */
    private void bindContentAdView (NativeContentAd contentAd, NativeContentAdView contentAdView) {
        // Register the asset views.
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
        contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
        contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));

        ((TextView) contentAdView.getHeadlineView()).setText(contentAd.getHeadline());

        ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) contentAdView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        // Only the first image is shown; with none, the image view keeps its layout content.
        if (images.size()>0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Registers the populated view with the native ad.
        contentAdView.setNativeAd(contentAd);
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * Shows every item when there are at most six; otherwise it fixes the grid's height at the
     * screen height divided by 2.25. For example, a 1920 px tall screen with seven items gives
     * 1920 / 2.25 = 853.3, cast down to 853 px. The new LinearLayout.LayoutParams replace the
     * grid's existing ones, with the width set to MATCH_PARENT.
     */
    private void adjustGridHeight () {
        if (mainAds.size()<=6) {
            gridView.setExpanded(true);

        } else {
            gridView.setExpanded(false);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float height = displayMetrics.heightPixels;
            float adjustedHeight = height/2.25f;
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int)adjustedHeight);
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A network that
     * is still connecting counts as offline here, unlike the check at the top of onCreate, which
     * accepts isConnectedOrConnecting.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Builds a device summary for the mail subject and opens a chooser for a send intent limited
     * to one mail package. The subject is the app name, "-", a newline, then a summary such as
     * "Model-Maker(Model)\nVersion-9(P)". Any exception while building or starting the intent
     * shows a short toast instead.
     */
    private void sendFeedbackEmail() {
        String phoneInfo = "Model-" + android.os.Build.MANUFACTURER + "(" + android.os.Build.MODEL + ")";
        phoneInfo = phoneInfo + "\nVersion-" + android.os.Build.VERSION.RELEASE;
        phoneInfo = phoneInfo + "(";
        // Reflection over the public VERSION_CODES fields turns the numeric SDK level into its
        // constant name without a hard-coded table.
        Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
        // the name of the VERSION_CODES field whose value is SDK_INT
        String releaseVersion = "";
        // Each match overwrites releaseVersion, so if several names share the value the last one
        // listed wins; if none match, the parentheses stay empty. A field that can't be read as an
        // int is logged and skipped.
        for (Field field : fields) {
            try {
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT) releaseVersion = field.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        phoneInfo = phoneInfo + releaseVersion + ")";

        try {
            String[] TO = {"support@apps.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name) + "-" + "\n" + phoneInfo);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Please write your feedback  :-)");
            emailIntent.setType("text/html");
            // setPackage limits the send intent to that single package.
            emailIntent.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (Exception e) {
            Toast.makeText(LaunchPage.this, "Request failed try again",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole cached ad file and returns it as one string. readLine strips line
     * terminators, so lines are joined directly with no separator. Returns an empty string, never
     * null, when the file does not exist or a read fails, so callers only test the length. Called
     * at startup and again from the download callback.
     */
    public String readCachedAds() {
        StringBuilder text = new StringBuilder();
        File file = new File(mainAdsFilePath);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (text.length() > 0) {
                    // A failed read returns nothing, so callers fall back on their own list.
                    text.delete(0, text.length());
                }
            } finally {
                // The reader is closed on every path, including after a failed read.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return text.toString();
    }

    /**
     * Shows an install ad that is already loaded, here the one held in
     * SplashScreenActivity.adHolders. Unlike the loader callback, it catches any exception, so a
     * failure while binding is logged and the page keeps running.
     */
    public void showInstallAd(FrameLayout container, NativeAppInstallAd installAd) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View inflated = inflater.inflate(R.layout.ad_app_install2, null);
            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView)inflated.findViewById(R.id.ad);
            bindInstallAdView (installAd, appInstallAdView);
            container.removeAllViews();
            container.addView(inflated);
            container.invalidate();
            adImage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as showInstallAd for an already loaded content ad, with the same exception
     * handling.
     */
    public void showContentAd(FrameLayout container, NativeContentAd contentAd) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View inflated = inflater.inflate(R.layout.ad_content, null);
            NativeContentAdView contentAdView = (NativeContentAdView)inflated.findViewById(R.id.ad);
            bindContentAdView (contentAd, contentAdView);
            container.removeAllViews();
            container.addView(inflated);
            container.invalidate();
            adImage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Placeholder image beside the ad frame; it is hidden whenever an ad is shown or requested and
     * is shown when offline.
     */
    ImageView adImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch_page);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        adImage = (ImageView) findViewById(R.id.addimage);
        adAttributionText = (TextView)findViewById(R.id.adattrid);
        adLoadingText = (TextView)findViewById(R.id.adload);
        adPlaceholder = (FrameLayout)findViewById(R.id.fl_adplaceholder);
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is connected or still connecting counts as online here.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // Only the first held ad is used. An install ad wins over a content ad when both are
            // loaded, and if neither is loaded a fresh request is made.
            if (SplashScreenActivity.adHolders != null && SplashScreenActivity.adHolders.size()>0) {
                currentAd = SplashScreenActivity.adHolders.get (0);
                if (currentAd.isInstallAdLoaded()) {
                    adLoadingText.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                    showInstallAd(adPlaceholder, currentAd.getInstallAd());
                } else if (currentAd.isContentAdLoaded()) {
                    adLoadingText.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                    showContentAd(adPlaceholder, currentAd.getContentAd());
                } else if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    requestNativeAd(adPlaceholder);
                }
            } else if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                requestNativeAd(adPlaceholder);
            }
        } else {
            // Offline: the ad frame is removed from the layout and the static placeholder image is
            // shown instead.
            adPlaceholder.setVisibility(View.GONE);
            adImage.setVisibility(View.VISIBLE);
            adLoadingText.setVisibility(View.GONE);
        }
        // Kept in a field and used below to size the cards from the screen width.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));

        //Animations for cards on tap.
        rightScaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rightscale);
        leftScaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.leftscale);
        // Final so the anonymous listeners can reach it; one Animation object serves all five
        // cards, and each tap replaces its listener before the animation ends.
        final Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        rateLayout = (LinearLayout) findViewById(R.id.rate);
        shareLayout = (LinearLayout) findViewById(R.id.share);
        moreLayout = (LinearLayout) findViewById(R.id.more);
        setwallLayout = (LinearLayout) findViewById(R.id.setwall);
        creationsLayout = (LinearLayout) findViewById(R.id.creations);

        creationsCard = (CardView) findViewById(R.id.creations_cardview);
        rateCard = (CardView) findViewById(R.id.rate_cardview);
        shareCard = (CardView) findViewById(R.id.share_cardview);
        moreCard = (CardView) findViewById(R.id.more_cardview);
        setwallCard = (CardView) findViewById(R.id.setwall_cardview);
        // For example, a 1080 px wide screen makes each card 360 px tall.
        creationsCard.getLayoutParams().height = displayMetrics.widthPixels / 3;
        rateCard.getLayoutParams().height = displayMetrics.widthPixels / 3;
        shareCard.getLayoutParams().height = displayMetrics.widthPixels / 3;
        moreCard.getLayoutParams().height = displayMetrics.widthPixels / 3;
        setwallCard.getLayoutParams().height = displayMetrics.widthPixels / 3;
        // Creations card: plays the scale animation and, when it ends, either shows an
        // interstitial or opens Gallery directly.
        creationsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creationsLayout.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A close listener is installed first. Closing the interstitial then opens
                        // Gallery, counts the shown ad, restarts adTimer and loads the next
                        // interstitial with the shared request.
                        if(SplashScreenActivity.interstitialAd != null) {
                            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    startActivity(new Intent(LaunchPage.this, Gallery.class));
                                    SplashScreenActivity.adsShown++;
                                    SplashScreenActivity.adTimer.start();
                                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                                }
                            });
                        } else {
                            startActivity(new Intent(LaunchPage.this, Gallery.class));
                        }

                        // Gate for the interstitial: it is shown when the timer has not finished
                        // and no ad has been shown yet, or when the timer has finished and at
                        // least one has. For example, adsShown 0 with timerFinished false shows
                        // the ad, while adsShown 1 with timerFinished false skips it and opens
                        // Gallery at once.
                        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0|| (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown>0))) {
                            // With no interstitial, Gallery was already started in the else branch
                            // above, so returning here avoids a second start.
                            if (SplashScreenActivity.interstitialAd == null) return;
                            if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                SplashScreenActivity.interstitialAd.show();
                            } else{
                                // The ad is not loaded yet, so Gallery opens at once; the close
                                // listener stays installed for a later show.
                                startActivity(new Intent(LaunchPage.this, Gallery.class));
                            }
                        } else if (SplashScreenActivity.interstitialAd != null) {
                            startActivity(new Intent(LaunchPage.this, Gallery.class));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });


        // Follows the same sequence as the creations card, with Vertical_frames as the target.
        setwallCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setwallLayout.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(SplashScreenActivity.interstitialAd != null) {
                            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    startActivity(new Intent(LaunchPage.this, Vertical_frames.class));
                                    SplashScreenActivity.adsShown++;
                                    SplashScreenActivity.adTimer.start();
                                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                                }
                            });
                        } else {
                            startActivity(new Intent(LaunchPage.this, Vertical_frames.class));
                        }

                        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0|| (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown>0))) {
                            if (SplashScreenActivity.interstitialAd == null) return;
                            if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                SplashScreenActivity.interstitialAd.show();
                            } else{
                                startActivity(new Intent(LaunchPage.this, Vertical_frames.class));
                            }
                        } else if (SplashScreenActivity.interstitialAd != null) {
                            startActivity(new Intent(LaunchPage.this, Vertical_frames.class));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });






        // Share card: after the animation, it opens a chooser for a plain-text send built from
        // three string resources, with the prefix and content joined as the body. No interstitial
        // is involved.
        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        String mShareTitle = getString(R.string.share_title);
                        String mShareTextPrefix = getString(R.string.share_text_prefix);
                        String mShareTextContent = getString(R.string.share_text_content);
                        pendingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        pendingIntent.setType("text/plain");
                        pendingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mShareTitle);
                        pendingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mShareTextPrefix + mShareTextContent);
                        startActivity(Intent.createChooser(pendingIntent, getTitle()));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });



        // Rate card: after the animation, it opens this app's store page through a market: URI.
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateLayout.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pendingUri = Uri.parse("market://details?id=example.live_wallpaper.photography.photo_aquarium");
                        pendingIntent = new Intent(Intent.ACTION_VIEW);
                        pendingIntent.setData(pendingUri);
                        startActivity(pendingIntent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        // More card: after the animation, it opens the publisher search in the store app through a
        // market: URI.
        moreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pendingUri = Uri.parse("market://search?q=pub:ExampleApps&hl=en");
                        pendingIntent = new Intent(Intent.ACTION_VIEW);
                        pendingIntent.setData(pendingUri);
                        startActivity(pendingIntent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });


        // Kept as a field for the drawer's home item; onBackPressed looks the drawer up again by
        // id.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets the icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list shows the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);


        // The drawer header's text view gets its typeface from a font file in assets.
        RainbowTextView rainbow = (RainbowTextView)navigationView.getHeaderView(0).findViewById(R.id.header_text);
        rainbow.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/f2.ttf"));

        gridView = (MyGridView) findViewById(R.id.gridView);
        // Starts empty: the cache branch below replaces it, and the fallback branch appends six
        // items to it.
        mainAds = new ArrayList<>();

        // The listener is created whenever the network is up, but the downloader starts only if
        // one of the storage permissions is also granted.
        if (isNetworkConnected(getApplicationContext())) {
            adListener = new AdEventListener() {
                @Override
                public void onMainAdsReady() {
                    System.out.println("AAAA  completed main thread");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String adJson = readCachedAds();
                                    if (adJson.length()>0) {
                                        // The field is replaced rather than filled, so the click
                                        // listener and the new adapter read the same list.
                                        mainAds = parseMainAds(adJson);
                                        GridAdapter gridAdapter = new GridAdapter(getApplicationContext(), mainAds, 1);
                                        gridAdapter.notifyDataSetChanged();
                                        gridView.setAdapter(gridAdapter);
                                        adjustGridHeight();
                                    }
                                }
                            }, 500);
                        }
                    });
                }

                @Override
                public void onShareAdsReady() {

                    // Only records readiness in the static flag; nothing on this page changes.
                    shareAdsReady = true;

                }

                @Override
                public void onExitAdsReady() {
                    exitAdsReady = true;

                }
            };

            // Either READ or WRITE storage permission is enough to start the download.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED ||   ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                adsDownloader = new AdSyncTask(getApplicationContext(), adListener);
                adsDownloader.start();
            }
        }
        // Without either storage permission the file is not read, cachedAdsJson stays null, and
        // the fixed list below is used.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            cachedAdsJson = readCachedAds();
        }
        if (cachedAdsJson != null && cachedAdsJson.length()>0) {
            mainAds = parseMainAds(cachedAdsJson);
        }
        else {
            // Fallback list when no cached ad file is available.
            for (int i = 0; i < 6; i++) {
                ImageInfo mainAlbumItem = new ImageInfo();
                if (i == 0) {
                    mainAlbumItem.setPlayStoreLink("market://details?id=com.example.photo.name.art.photo.editor.live.wallpaper");
                    mainAlbumItem.setAppName("Photo Art");
                } else if (i == 1) {
                    mainAlbumItem.setPlayStoreLink("market://details?id=com.example.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor");
                    mainAlbumItem.setAppName("Photo Video");
                } else if (i == 2) {
                    mainAlbumItem.setPlayStoreLink("market://details?id=s.hd_live_wallpaper.cell_phone_location_tracker");
                    mainAlbumItem.setAppName("Cell Phone Location");
                } else if (i == 3) {
                    mainAlbumItem.setPlayStoreLink("market://details?id=s.hd_live_wallpaper.birthday_greeting_cards_maker");
                    mainAlbumItem.setAppName("Birthday Greeting");
                } else if (i == 4) {
                    mainAlbumItem.setPlayStoreLink("market://details?id=example.love_test_calculator_lovephotoframes");
                    mainAlbumItem.setAppName("Love Calculator");
                } else if (i == 5) {
                    mainAlbumItem.setPlayStoreLink("market://details?id=com.example.photo.background.changer.eraser.blur.bg.photo.editor");
                    mainAlbumItem.setAppName("Photo Background");


                }

                mainAds.add(mainAlbumItem);
            }
        }
        // The grid is built here from whichever list was chosen; onMainAdsReady may later rebuild
        // it with a new list.
        GridAdapter gridAdapter = new GridAdapter(getApplicationContext(), mainAds, 1);
        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);
        adjustGridHeight();

        // A tap opens the store link of the tapped entry. The position indexes the current mainAds
        // field, which matches the adapter as long as both are replaced together.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(mainAds.get(position).getPlayStoreLink());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(uri);
                startActivity(goToMarket);

            }
        });


    }

    /**
     * Whenever the request code is 0, creates a hidden folder on external storage; grantResults is
     * not inspected. mkdirs returns false instead of throwing when the folder exists or can't be
     * made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 0) {
            File sdcard = Environment.getExternalStorageDirectory();
            File dir = new File(sdcard.getAbsolutePath()+"/.Face Art/");
            dir.mkdirs();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private DrawerLayout drawerLayout;

    /**
     * Holds the intent built by the current handler until startActivity; the card handlers and the
     * drawer all overwrite it, so it carries nothing from one tap to the next.
     */
    private Intent pendingIntent;
    private Uri pendingUri;
    /**
     * The first AdHolder from SplashScreenActivity, kept once onCreate has picked it.
     */
    private AdHolder currentAd;

    /**
     * Each link item stores its intent in pendingIntent and breaks to the single startActivity at
     * the end. Home and feedback handle themselves and return early, and unknown ids return
     * without starting anything. Every path returns false, so the tapped item is not shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {


            case R.id.applink1: {
                pendingUri = Uri.parse("market://details?id=s.hd_live_wallpaper.birthday_greeting_cards_maker");

                pendingIntent = new Intent(Intent.ACTION_VIEW);

                pendingIntent.setData(pendingUri);
                break;

            }
            case R.id.applink2:
                pendingUri = Uri.parse("market://details?id=com.example.nature.photo.editor.background.changer.eraser.nature.photo.frames");

                pendingIntent = new Intent(Intent.ACTION_VIEW);

                pendingIntent.setData(pendingUri);

                break;

            case R.id.applink3:
                pendingUri = Uri.parse("market://details?id=com.example.face.art.photo.lab.photo.editor.picture.focus.n.filter.effects");

                pendingIntent = new Intent(Intent.ACTION_VIEW);

                pendingIntent.setData(pendingUri);


                break;


            // Home only closes the drawer, since this page is the home screen.
            case R.id.homen: {

                drawerLayout.closeDrawer(GravityCompat.START);
                return false;

            }

            // Exit sends the user to the launcher with a home intent rather than finishing this
            // activity.
            case R.id.exit:

                pendingIntent = new Intent(Intent.ACTION_MAIN);
                pendingIntent.addCategory(Intent.CATEGORY_HOME);
                pendingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;

            case R.id.share_nav: {
                String mShareTitle = getString(R.string.share_title);
                String mShareTextPrefix = getString(R.string.share_text_prefix);
                String mShareTextContent = getString(R.string.share_text_content);
                pendingIntent = new
                        Intent(android.content.Intent.ACTION_SEND);
                pendingIntent.setType("text/plain");
                pendingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mShareTitle);
                pendingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mShareTextPrefix + mShareTextContent);
                // Unlike the share card, the chooser itself is stored, so the shared startActivity
                // below shows the chooser.
                pendingIntent = Intent.createChooser(pendingIntent, getTitle());

                break;

            }

            case R.id.like_nav:
                // getFacebookIntent picks the app page or the web page depending on whether the
                // package is installed.
                pendingIntent = getFacebookIntent(getApplicationContext());
                break;
            case R.id.feedback:
                // Starts its own chooser, so it returns before the shared startActivity.
                sendFeedbackEmail();
                return false;


            case R.id.rate_nav: {

                pendingUri = Uri.parse("market://details?id=example.live_wallpaper.photography.photo_aquarium");
                pendingIntent = new Intent(Intent.ACTION_VIEW);

                pendingIntent.setData(pendingUri);


                break;
            }

            case R.id.more_nav: {

                pendingUri = Uri.parse("market://search?q=pub:ExampleApps&hl=en");

                pendingIntent = new Intent(Intent.ACTION_VIEW);
                pendingIntent.setData(pendingUri);

                break;
            }

            default:
                return false;

        }


        // Reached only after one of the link cases has stored an intent.
        startActivity(pendingIntent);
        return false;


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (SplashScreenActivity.interstitialAd != null) {
                // On close: finish, count the shown ad, restart adTimer and load the next
                // interstitial.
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

            // Same gate as the cards. With no interstitial, the else above has already called
            // finish and the return skips the rest. When the gate is closed, finish runs in the
            // last branch.
            if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0|| (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown>0))) {
                if (SplashScreenActivity.interstitialAd == null) return;
                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                    SplashScreenActivity.interstitialAd.show();
                } else{
                    finish();
                }
            } else {
                finish();
            }
        }

    }

}
