/*
 * Shows the photo whose file path arrives in the launching intent and offers several ways to send
 * it on: direct sends to specific apps, a general chooser, email, and a "Set Profile Picture"
 * flow. onCreate decodes the file into one bitmap, and every share path turns that bitmap into a
 * MediaStore content URI through bitmapToUri. A native ad fills a placeholder, either from a
 * holder preloaded by SplashScreenActivity or from a fresh AdLoader request. A grid of promoted
 * apps is built from a JSON file on external storage, or from a built-in list, and a scheduled
 * poll rebuilds it once FrontActivity reports that the share data is loaded. The viewer, home and
 * back actions pass through an interstitial gate that reads and updates static counters kept in
 * SplashScreenActivity.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bramevia.live_wallpaper.photography.photo_aquarium.AdHolder;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.adapter.GridAdapter;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;
import bramevia.live_wallpaper.photography.photo_aquarium.creations.ImageViewer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoShare extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Comes from the "path" extra of the launching intent and is passed on to ImageViewer under
     * the "filepath" extra.
     */
    private String filePath;
    ImageView facebookButton, whatsappButton, mailButton, homeButton, facebookShareButton, whatsappShareButton, hikeShareButton;
    RelativeLayout moreCard;
    DisplayMetrics displayMetrics;
    int screenWidth;
    /**
     * Decoded once in onCreate and read by every share action, each of which hands it to
     * bitmapToUri; every share path needs it to be non-null.
     */
    private Bitmap photoBitmap;
    Intent launchIntent;
    /**
     * Set to 1, 2 or 3 by the three profile buttons just before they start the shared bounce
     * animation; the animation's end callback reads it to pick the target package. Its initial
     * value of 0 matches no branch.
     */
    private int selectedShare;
    SharedPreferences.Editor prefsEditor;
    /**
     * One instance is shared by all three profile buttons, so the single listener attached in
     * onCreate handles the end of every button's bounce.
     */
    Animation bounceAnimation;

    LinearLayout viewButton;

    CardView imageCard;
    ImageView savedImage;
    CardView viewLayout;

    /**
     * Backs the grid. The item click handler looks entries up by adapter position, so this field
     * is always reassigned together with a populateGrid call on the same list to keep positions
     * aligned.
     */
    private ArrayList<ImageInfo> shareItems;

    RelativeLayout adLayout;
    /**
     * Runs the share-data poll. It is shut down from the delayed UI task once the data is loaded,
     * or in onDestroy.
     */
    ScheduledExecutorService scheduler;
    AdHolder adHolder;
    /**
     * Made visible only after an ad has been bound into the placeholder; adLoadingText is hidden
     * at the same point.
     */
    TextView adAttributionText;
    TextView adLoadingText;
    /**
     * Holds the file contents read at startup. It stays null when neither storage permission is
     * granted, and the built-in grid list is used instead.
     */
    String cachedShareJson;

    /**
     * Its children are removed and replaced by the inflated ad layout each time an ad is shown.
     */
    private FrameLayout adPlaceholder;

    /**
     * These keys name the fields parseShareAds reads from each entry of the "share_ads" array.
     */
    String appNameKey = "app_name";
    String appPlayStoreLinkKey = "app_play_store_link";
    String appIconLinkKey = "app_icon_link";
    String versionNumberKey = "version_number";
    /**
     * This is the only optional field in parseShareAds: a missing value is caught and the entry is
     * still kept.
     */
    String localIconPathKey = "local_path_for_app_icon";

    /**
     * Points to a file in a dot-prefixed directory under external storage. readShareAdsFile reads
     * it both at startup and from the poll.
     */
    String shareAdsFilePath = Environment.getExternalStorageDirectory() + "/.AdStore/shareAds.txt";


    /**
     * Builds the whole screen in a single pass: photo and thumbnail size, ad, share buttons,
     * profile buttons with their shared animation, the grid with its fallback list, and the poll
     * that refreshes the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_share);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Photo Share");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));

        adLayout = (RelativeLayout) findViewById(R.id.add_layout);
        adAttributionText = (TextView) findViewById(R.id.adattrid);
        adLoadingText = (TextView) findViewById(R.id.adload);

        imageCard = (CardView) findViewById(R.id.image_card);
        savedImage = (ImageView) findViewById(R.id.saved_image);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        launchIntent = getIntent();
        // getExtras() must be non-null and carry "path". decodeFile returns null when the file
        // cannot be decoded, and the image view then stays empty.
        filePath = launchIntent.getExtras().getString("path");
        photoBitmap = BitmapFactory.decodeFile(filePath);
        savedImage.setImageBitmap(photoBitmap);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        // The changed layout params are applied on the first layout pass, so the size is set here
        // without calling setLayoutParams.
        ViewGroup.LayoutParams imageCardParams = imageCard.getLayoutParams();
        // The thumbnail card is sized from the screen width, 20% wide and 30% tall. For example, a
        // width of 1080 px gives 216 px by 324 px.
        imageCardParams.width = (int) (displayMetrics.widthPixels * 0.20d);
        imageCardParams.height = (int) (displayMetrics.widthPixels * 0.30d);

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // An ad is shown only while a network is connected or connecting. With no network the
        // whole ad area is hidden.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // Index 1 of the shared holder list is read for this screen, and the size check makes
            // sure that index exists. A preloaded install ad takes priority over a content ad, and
            // a new request is made only when neither is ready.
            if (SplashScreenActivity.adHolders != null && SplashScreenActivity.adHolders.size() > 1) {
                adHolder = SplashScreenActivity.adHolders.get(1);
                if (adHolder.isInstallAdLoaded()) {
                    adLoadingText.setVisibility(View.GONE);
                    // The loading text is hidden before the preloaded ad is bound;
                    // bindInstallAdView and bindContentAdView also hide it.
                    showInstallAd(adPlaceholder, adHolder.getInstallAd());
                } else if (adHolder.isContentAdLoaded()) {
                    adLoadingText.setVisibility(View.GONE);
                    showContentAd(adPlaceholder, adHolder.getContentAd());
                } else if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    requestNativeAd(adPlaceholder);
                }
            } else if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                requestNativeAd(adPlaceholder);
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = sharedPref.edit();

        facebookButton = (ImageView) findViewById(R.id.facebook);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        mailButton = (ImageView) findViewById(R.id.mail);
        moreCard = (RelativeLayout) findViewById(R.id.more);
        homeButton = (ImageView) findViewById(R.id.home);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        viewLayout = (CardView) findViewById(R.id.view_layout);
        viewButton = (LinearLayout) findViewById(R.id.view_button);
        // Opens ImageViewer with the photo path and the "photoshare" origin, sometimes after an
        // interstitial. Each combination of branches below starts the viewer once per tap: right
        // away, or from onAdClosed after the ad is shown.
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The listener is registered first and opens the viewer from its callback. Then the
                // check below decides whether to show the interstitial or to open the viewer
                // directly.
                if (SplashScreenActivity.interstitialAd != null) {
                    SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            Intent intent = new Intent(PhotoShare.this, ImageViewer.class);
                            intent.putExtra("filepath", filePath);
                            intent.putExtra("from", "photoshare");
                            startActivity(intent);


                            // After the ad closes, the shown count goes up, the shared timer
                            // restarts and the next interstitial starts loading, so the shared
                            // instance is ready for the next gate.
                            SplashScreenActivity.adsShown++;
                            SplashScreenActivity.adTimer.start();
                            SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                        }
                    });
                } else {
                    // With no shared interstitial the viewer opens here. The gate below then
                    // either reaches its return or fails its else-if, so it does not start a
                    // second viewer.
                    intent = new Intent(PhotoShare.this, ImageViewer.class);
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("from", "photoshare");
                    startActivity(intent);
                }

                // The interstitial is shown when the timer has not finished and no ad has been
                // shown yet, or when the timer has finished and at least one has been shown. For
                // example, timerFinished=false with adsShown=1 fails both tests and falls to the
                // else-if, which opens the viewer directly.
                if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0)
                        || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
                    if (SplashScreenActivity.interstitialAd != null) {
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            // An interstitial that is not loaded is skipped. The listener set
                            // above fires only when an ad is actually shown and closed, so the
                            // viewer must be opened here.
                            intent = new Intent(PhotoShare.this, ImageViewer.class);
                            intent.putExtra("filepath", filePath);
                            intent.putExtra("from", "photoshare");
                            startActivity(intent);
                        }
                    } else {
                        // Reached only when no interstitial exists, in which case the viewer was
                        // already opened in the else branch above.
                        return;
                    }
                } else if (SplashScreenActivity.interstitialAd != null) {
                    intent = new Intent(PhotoShare.this, ImageViewer.class);
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("from", "photoshare");
                    startActivity(intent);
                }

            }
        });

        // Uses the same interstitial gate and viewer launch as the view button, so tapping the
        // thumbnail behaves the same as tapping that button.
        imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (SplashScreenActivity.interstitialAd != null) {
                    SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            Intent intent = new Intent(PhotoShare.this, ImageViewer.class);
                            intent.putExtra("filepath", filePath);
                            intent.putExtra("from", "photoshare");
                            startActivity(intent);


                            SplashScreenActivity.adsShown++;
                            SplashScreenActivity.adTimer.start();
                            SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                        }
                    });
                } else {
                    intent = new Intent(PhotoShare.this, ImageViewer.class);
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("from", "photoshare");
                    startActivity(intent);
                }

                if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0)
                        || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
                    if (SplashScreenActivity.interstitialAd != null) {
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            intent = new Intent(PhotoShare.this, ImageViewer.class);
                            intent.putExtra("filepath", filePath);
                            intent.putExtra("from", "photoshare");
                            startActivity(intent);
                        }
                    } else {
                        return;
                    }
                } else if (SplashScreenActivity.interstitialAd != null) {
                    intent = new Intent(PhotoShare.this, ImageViewer.class);
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("from", "photoshare");
                    startActivity(intent);
                }

            }
        });


        // Opens the app's main screen first, then a chooser limited to that same package that
        // carries the JPEG content URI. The isPackageInstalled check guards both launches.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.facebook.katana")) {
                    Intent facebookIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");

                    startActivity(facebookIntent);

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    // Each call to bitmapToUri inserts a new gallery entry, so every tap adds
                    // another copy of the photo to the MediaStore.
                    share.putExtra(Intent.EXTRA_STREAM, bitmapToUri(PhotoShare.this, photoBitmap));
                    share.setType("image/jpeg");
                    share.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(share, "Share Image"));
                } else {
                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Sends the image and a caption directly to the checked package, with no chooser.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.whatsapp")) {
                    Uri imageUri = bitmapToUri(PhotoShare.this, photoBitmap);

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setPackage("com.whatsapp");
                    share.putExtra(Intent.EXTRA_TEXT, "@My Art");
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.setType("image/jpeg");
                    // This flag lets the receiving app read the MediaStore content URI passed in
                    // EXTRA_STREAM.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(share);
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }

            }
        });


        moreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent("image/*", "@My Art");
            }
        });


        // Returns to LaunchPage through the same interstitial gate as the viewer buttons.
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LaunchPage in the task forward and removes
        // the activities above it, and finish() also closes this screen.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (SplashScreenActivity.interstitialAd != null) {
                    SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            Intent intent = new Intent(getApplicationContext(), LaunchPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();


                            SplashScreenActivity.adsShown++;
                            SplashScreenActivity.adTimer.start();
                            SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                        }
                    });
                } else {
                    intent = new Intent(getApplicationContext(), LaunchPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0)
                        || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
                    if (SplashScreenActivity.interstitialAd != null) {
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            intent = new Intent(getApplicationContext(), LaunchPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        return;
                    }
                } else if (SplashScreenActivity.interstitialAd != null) {
                    intent = new Intent(getApplicationContext(), LaunchPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // Any Throwable, including one thrown while inserting the image, is caught and shown in a
        // toast with its text, so a failed request does not crash the screen.
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri imageUri = bitmapToUri(PhotoShare.this, photoBitmap);

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");

                    // The stream is attached only when the MediaStore insert returned a URI;
                    // otherwise the chooser still opens with just the text.
                    if (imageUri != null) {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }

                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "My Art");

                    startActivity(Intent.createChooser(emailIntent, "Sending email..."));

                } catch (Throwable t) {
                    Toast.makeText(getApplicationContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                }

            }
        });

        // The three profile buttons only record their choice and start the shared animation. The
        // actual share happens in onAnimationEnd once the bounce finishes.
        facebookShareButton = (ImageView) findViewById(R.id.facebook1);
        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedShare = 1;

                facebookShareButton.startAnimation(bounceAnimation);


            }
        });

        whatsappShareButton = (ImageView) findViewById(R.id.whatsapp1);
        whatsappShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedShare = 2;

                whatsappShareButton.startAnimation(bounceAnimation);
            }
        });

        hikeShareButton = (ImageView) findViewById(R.id.hike1);
        hikeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedShare = 3;
                hikeShareButton.startAnimation(bounceAnimation);
            }
        });

        // This is loaded after the three listeners are attached, but clicks cannot be handled
        // before onCreate returns, so the field is set whenever those listeners run.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // Choice 1 repeats the direct share flow: launch the app, then a chooser limited
                // to its package, titled "Set Profile Picture".
                if (selectedShare == 1) {
                    if (isPackageInstalled("com.facebook.katana")) {
                        Intent facebookIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");

                        startActivity(facebookIntent);

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, bitmapToUri(getApplicationContext(), photoBitmap));
                        share.setType("image/jpeg");
                        share.setPackage("com.facebook.katana");
                        startActivity(Intent.createChooser(share, "Set Profile Picture"));
                    } else {
                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }
                }
                if (selectedShare == 2) {
                    // A fresh animation instance with no listener is started here, so its end does
                    // not call back into this method.
                    whatsappShareButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce));

                    if (isPackageInstalled("com.whatsapp")) {
                        // ACTION_ATTACH_DATA offers the image URI as data for the target package
                        // to use, and the "mimeType" extra repeats the type given to
                        // setDataAndType.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setPackage("com.whatsapp");
                        intent.setDataAndType(bitmapToUri(getApplicationContext(), photoBitmap), "image/jpg");
                        intent.putExtra("mimeType", "image/jpg");
                        startActivity(Intent.createChooser(intent, "Set Profile Picture"));
                    } else {
                        Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }

                }


                if (selectedShare == 3) {

                    // Choice 3 uses the same attach-data flow as choice 2, but sent to the third
                    // checked package.
                    if (isPackageInstalled("com.bsb.hike")) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setPackage("com.bsb.hike");
                        intent.setDataAndType(bitmapToUri(getApplicationContext(), photoBitmap), "image/jpg");
                        intent.putExtra("mimeType", "image/jpg");
                        startActivity(Intent.createChooser(intent, "Set Profile Picture"));
                    } else {
                        Toast.makeText(getApplicationContext(), "Hike is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Declared final because the delayed grid refresh inside the poll also uses it.
        final GridView gridView = (GridView) findViewById(R.id.gridView);
        shareItems = new ArrayList<>();


        // The file is read when either storage permission has been granted; without one,
        // cachedShareJson stays null.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            cachedShareJson = readShareAdsFile();
        }

        // Non-empty JSON is parsed into the grid list. If parsing fails, parseShareAds returns an
        // empty or partial list, and the fallback entries are not added.
        if (cachedShareJson != null && cachedShareJson.length() > 0) {
            shareItems = parseShareAds(cachedShareJson);
        } else {
            // The fallback loop runs with j from 12 to 17, which gives six entries. Each branch
            // sets only a name and a store link.
            for (int j = 12; j < 18; j++) {
                ImageInfo curImageInfo = new ImageInfo();
                if (j == 12) {
                    // The grid click handler reads the store link back with getPlayStoreLink().
                    curImageInfo.setPlayStoreLink("market://details?id=bramevia.mobile_sim_and_location_info");
                    curImageInfo.setAppName("Mobile, SIM and Location Info");

                } else if (j == 13) {
                    curImageInfo.setPlayStoreLink("market://details?id=s.hd_live_wallpaper.roses_photo_frames_animated");
                    curImageInfo.setAppName("Roses Photo Frames");

                } else if (j == 14) {
                    curImageInfo.setPlayStoreLink("market://details?id=com.bramevia.coloring.book.kids.adults.paint.draw.sketch.games");
                    curImageInfo.setAppName("Coloring Book");

                } else if (j == 15) {
                    curImageInfo.setPlayStoreLink("market://details?id=bramevia.my_android_mobile_sim_location_information");
                    curImageInfo.setAppName("My Mobile Information");

                } else if (j == 16) {
                    curImageInfo.setPlayStoreLink("market://details?id=com.bramevia.mobile.doctor.cleaner.booster.battery.saver");
                    curImageInfo.setAppName("Mobile Doctor");

                } else if (j == 17) {
                    curImageInfo.setPlayStoreLink("market://details?id=s.hd_live_wallpaper.ramadan_clock_live_wallpaper");
                    curImageInfo.setAppName("Allah Clock Live Wallpaper");

                }

                shareItems.add(curImageInfo);
            }
        }

        // The first grid is built from the file data or the fallback list; the poll below may
        // replace it later.
        populateGrid(gridView, shareItems);


        //Timer for getting share data



        scheduler = Executors.newScheduledThreadPool(5);
        // Polls every 2 seconds, starting at once, until FrontActivity reports the share data as
        // loaded. The executor is shut down from inside the delayed UI task, or in onDestroy when
        // the screen goes first.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread. Because views may only be changed on the main
                // thread, the file read and the grid rebuild are posted there through
                // runOnUiThread.
                try {
                    if (FrontActivity.isShareLoaded()) {
                        System.out.println("AAAA loaded share");
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // Created inside the runOnUiThread task, so this
                                              // Handler is bound to the main looper and the
                                              // delayed task also runs on the main thread.
                                              Handler handler = new Handler();
                                              // After a 500 ms delay, the file is read, and if it
                                              // is non-empty the grid is rebuilt from it. The
                                              // executor is then shut down whether or not data was
                                              // found.
                                              handler.postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      String curShareJson = readShareAdsFile();
                                                      // readShareAdsFile never returns null; it returns an
                                                      // empty string when the file is missing or
                                                      // unreadable, so length() here is defined.
                                                      System.out.println("AAAA  length=" + curShareJson.length());


                                                      if (curShareJson.length() > 0) {
                                                          System.out.println("AAAA  length>0");
                                                          shareItems = parseShareAds(curShareJson);
                                                          populateGrid(gridView, shareItems);
                                                      }
                                                      scheduler.shutdownNow();
                                                  }
                                              }, 500);

                                          }
                                      }

                        );
                    } else {
                        System.out.println("AAAA run share");
                    }
                } catch (Exception e) {
                    // A task scheduled with scheduleAtFixedRate stops repeating once a run throws,
                    // so catching here keeps the poll alive after a failed check.
                    e.printStackTrace();
                }
            }
        }, 0, 2, TimeUnit.SECONDS);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String linkString = shareItems.get(position).getPlayStoreLink();
                Uri linkUri = Uri.parse(linkString);
                Intent linkIntent = new Intent();
                linkIntent.setAction(Intent.ACTION_VIEW);
                linkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                linkIntent.setData(linkUri);

                startActivity(linkIntent);
            }
        });
    }

    /**
     * Stops the poll when the screen is destroyed before the data arrived. Calling shutdownNow on
     * an executor that is already shut down has no further effect.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }

    /**
     * Replaces the default back handling with the same interstitial gate, where finish() stands in
     * for opening the next screen. The super method is not called, so finish() is the only way
     * this screen closes here.
     */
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

        // With timerFinished=true and adsShown=0, both tests fail and the else branch finishes
        // right away. With timerFinished=false and adsShown=0, the ad is shown if it is loaded.
        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0)
                || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
            if (SplashScreenActivity.interstitialAd != null) {
                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                    SplashScreenActivity.interstitialAd.show();
                } else {
                    finish();
                }
            } else {
                // Reached only with no interstitial, when finish() has already run in the else
                // branch above.
                return;
            }
        } else {
            finish();
        }


    }

    /**
     * Inserts the bitmap into the MediaStore image collection under the title "Title" and returns
     * the content URI of the new row. Each call adds a new entry.
     */
    private Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        // insertImage returns null when the image could not be stored
        return path != null ? Uri.parse(path) : null;
    }

    /**
     * Builds a new GridAdapter over the given list each time and sets it on the grid, so grid
     * position n always matches listOfItems index n.
     */
    private void populateGrid(GridView gridView, ArrayList<ImageInfo> listOfItems) {
        GridAdapter imagesAdapter = new GridAdapter(getApplicationContext(), listOfItems, 2);
        imagesAdapter.notifyDataSetChanged();
        gridView.setAdapter(imagesAdapter);
    }



    /**
     * Builds one ImageInfo per entry of the "share_ads" array: app name, icon link, store link and
     * version number.
     */
    private ArrayList<ImageInfo> parseShareAds(String shareJsonString) {
        ArrayList<ImageInfo> tempArrayList = new ArrayList<>();

        try {
            // A malformed string makes the constructor throw JSONException. That is caught below
            // and gives an empty list.
            JSONObject shareJsonItems = new JSONObject(shareJsonString);

            if (shareJsonItems != JSONObject.NULL) {
                JSONArray mainShareArray = shareJsonItems.getJSONArray("share_ads");

                if (mainShareArray != null && mainShareArray.length() > 0) {
                    // A required key missing in an entry throws, which ends the loop and keeps
                    // only the entries before it. For example, if the second of three entries has
                    // no "app_name", the result holds just the first.
                    for (int i = 0; i < mainShareArray.length(); i++) {
                        JSONObject curShareObject = mainShareArray.getJSONObject(i);

                        if (curShareObject != JSONObject.NULL) {
                            ImageInfo curShareInfo = new ImageInfo();
                            curShareInfo.setAppName(curShareObject.getString(appNameKey));
                            curShareInfo.setIconLink(curShareObject.getString(appIconLinkKey));

                            // getString throws when the local icon path key is absent; this inner
                            // catch keeps the entry without a local path.
                            try {
                                String localPathForAppIcon = curShareObject.getString(localIconPathKey);
                                if (localPathForAppIcon != null) {
                                    curShareInfo.setLocalIconPath(localPathForAppIcon);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            curShareInfo.setPlayStoreLink(curShareObject.getString(appPlayStoreLinkKey));
                            // The version must be present and readable as an int, or the exception
                            // stops the remaining entries.
                            curShareInfo.setVersion(curShareObject.getInt(versionNumberKey));

                            tempArrayList.add(curShareInfo);
                        }
                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempArrayList;
    }

    /**
     * Asks for either an install ad or a content ad under the ad unit id from resources, with a
     * test device id from resources added to the request. Whichever type arrives is inflated and
     * bound, and replaces the placeholder contents.
     */
    private void requestNativeAd(final FrameLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd installAd) {
                View adView = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) adView.findViewById(R.id.ad);

                bindInstallAdView(installAd, installAdView);

                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.invalidate();

                // The content-ad branch does not hide the loading text here, but bindContentAdView
                // hides it as well.
                adLoadingText.setVisibility(View.GONE);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                View adView = getLayoutInflater().inflate(R.layout.ad_content, null);
                NativeContentAdView contentAdView = (NativeContentAdView) adView.findViewById(R.id.ad);

                bindContentAdView(contentAd, contentAdView);

                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.invalidate();

            }
        });

        builder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());
    }


    /**
     * Joins the file's lines without separators and returns the result, or an empty string when
     * the file does not exist. Dropping the newlines still leaves JSON parseable wherever they
     * only separated tokens.
     */
    public String readShareAdsFile() {
        StringBuilder curShareJsonString = new StringBuilder();

        File shareAdsFile = new File(shareAdsFilePath);

        if (shareAdsFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(shareAdsFile));
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    curShareJsonString.append(curLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Partial content from a failed read is discarded, so callers get either the whole
                // file or an empty string.
                if (curShareJsonString.length() > 0)
                    curShareJsonString.delete(0, curShareJsonString.length());

            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return curShareJsonString.toString();
    }

    /**
     * Inflates and binds a preloaded install ad. The placeholder is cleared only after binding
     * succeeds, so an exception leaves the previous contents in place.
     */
    public void showInstallAd(FrameLayout frameLayout, NativeAppInstallAd installAd) {
        try {
            View adView = getLayoutInflater().inflate(R.layout.ad_app_install, null);
            NativeAppInstallAdView installAdView = (NativeAppInstallAdView) adView.findViewById(R.id.ad);

            bindInstallAdView(installAd, installAdView);

            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The content-ad counterpart of showInstallAd: the placeholder is cleared only after binding
     * succeeds, so a failure leaves it unchanged.
     */
    public void showContentAd(FrameLayout frameLayout, NativeContentAd contentAd) {
        try {
            View adView = getLayoutInflater().inflate(R.layout.ad_content, null);
            NativeContentAdView contentAdView = (NativeContentAdView) adView.findViewById(R.id.ad);

            bindContentAdView(contentAd, contentAdView);

            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            frameLayout.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Registers each asset view with the ad view, fills the headline, body, call to action and
     * icon, and uses the first image if there is one. setNativeAd comes after all asset views are
     * registered and filled.
     */
    private void bindInstallAdView(NativeAppInstallAd installAd, NativeAppInstallAdView installAdView) {
        installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
        installAdView.setImageView(installAdView.findViewById(R.id.appinstall_image));
        installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
        installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
        installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
        installAdView.setPriceView(installAdView.findViewById(R.id.appinstall_price));
        installAdView.setStarRatingView(installAdView.findViewById(R.id.appinstall_stars));

        ((TextView) installAdView.getHeadlineView()).setText(installAd.getHeadline());
        ((TextView) installAdView.getBodyView()).setText(installAd.getBody());
        ((Button) installAdView.getCallToActionView()).setText(installAd.getCallToAction());
        ((ImageView) installAdView.getIconView()).setImageDrawable(installAd.getIcon().getDrawable());

        List<NativeAd.Image> images = installAd.getImages();

        if (images.size() > 0) {
            ((ImageView) installAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // INVISIBLE rather than GONE keeps the space of a missing price or rating, so the ad
        // layout does not shift.
        if (installAd.getPrice() == null) {
            installAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            installAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) installAdView.getPriceView()).setText(installAd.getPrice());
        }

        if (installAd.getStarRating() == null) {
            installAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) installAdView.getStarRatingView()).setRating(installAd.getStarRating().floatValue());
            installAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        installAdView.setNativeAd(installAd);
        System.out.println("adddddddddddmmm" + installAdView.getId());

        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * Same steps as bindInstallAdView for a content ad: the advertiser text replaces price and
     * rating, and the logo is hidden when the ad has none.
     */
    private void bindContentAdView(NativeContentAd contentAd, NativeContentAdView contentAdView) {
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

        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(contentAd);
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
        System.out.println("adddddddddddlllllll" + contentAdView.getId());
    }

    // it is a function which checks the app is installed or not
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sends the current photo and a text prompt through the system chooser titled "Share to"; the
     * MIME type is whatever the caller passes in.
     */
    public void shareContent(String type, String msgPrompt) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, bitmapToUri(this, photoBitmap));
        share.putExtra(Intent.EXTRA_TEXT, msgPrompt);
        startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it gets the same interstitial gate as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
