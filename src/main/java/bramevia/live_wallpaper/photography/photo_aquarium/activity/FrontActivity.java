/*
 * Runs the home screen: a start button, a grid of promoted apps and a popup native ad. onCreate
 * sets up full screen, wires the ad popup through setupViews, asks for storage permissions and
 * fills the grid through loadApps, which onResume runs again. The grid comes from a JSON file on
 * external storage when it can be read and is non-empty, or else from six fixed entries. A poller
 * checks the static shareLoaded flag every two seconds and reloads the grid once it is set. A
 * loaded native ad reveals the popup button, and closing the popup fetches a new ad. After the
 * start button's bounce ends, the user is sent to LaunchPage, sometimes through an interstitial
 * shared with SplashScreenActivity.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.adapter.GridAdapter;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;
import bramevia.live_wallpaper.photography.photo_aquarium.exit_adds.ExitAddsActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.BufferedReader;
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

public class FrontActivity extends AppCompatActivity {
    /**
     * Path of the share-apps JSON file in a hidden folder on external storage. readShareAdsFile
     * reads this whole file on each call.
     */
    String shareAdsFilePath = Environment.getExternalStorageDirectory() +
            "/" + ".AdStore" +
            "/" + "shareAds.txt";
    /**
     * Text last read from the file in loadApps. It is assigned only while a storage permission is
     * granted, so without one it keeps the earlier value, which is null on first use.
     */
    String shareAdsJson;

    //Share apps json keys
    String appNameKey = "app_name";
    String appPlayStoreLinkKey = "app_play_store_link";
    String appIconLinkKey = "app_icon_link";
    String versionNumberKey = "version_number";
    /**
     * Optional key: a failed lookup is caught per entry, while a missing name, icon link, store
     * link or version aborts the rest of the parse.
     */
    String localIconPathKey = "local_path_for_app_icon";

    DisplayMetrics displayMetrics;
    // Share Apps stuff
    static boolean adsLoaded, shareLoaded;
    /**
     * List bound to the grid. The item click handler indexes into it by position, so it must be
     * replaced together with a populateGrid call to keep positions aligned.
     */
    private ArrayList<ImageInfo> shareAds;
    public static String SELECTED_APPS_URL = "https://files.acmesoft.example/ads/TextFiles/selectedapps.txt";
    public static String ALL_APPS_URL = "https://files.acmesoft.example/ads/TextFiles/allapps.txt";
    public static String IMAGES_BASE_URL = "https://storage.example/ads/";
    private GridView appsGrid;
    /**
     * Poller created by each loadApps call. The previous poller is shut down before a new one
     * replaces it.
     */
    ScheduledExecutorService scheduler;
    Toolbar toolbar;
    Animation adScaleAnimation;
    FrameLayout adPlaceholder;
    /**
     * Kind of the native ad that arrived last. The load callbacks set it, and it decides which
     * layout and which stored ad the popup uses.
     */
    boolean isInstallAd;

    LinearLayout startButton;
    Animation bounceAnimation;

    RelativeLayout popupContainer;

    // Native Ads Stuff
    private NativeContentAd nativeContentAd;
    private NativeAppInstallAd nativeInstallAd;
    private LinearLayout popupButton;
    ImageView popUpImage;
    /**
     * Guards the popup button against opening twice. The close buttons and the back key clear it.
     */
    private boolean popupOpen = false;
    private TextView adHintText;
    private Dialog permissionsDialog;
    /**
     * Set to 0 just before showPermissionDialog, where the value 0 selects the dialog's info text.
     */
    private int permissionState;


    /**
     * Returns null when the ad has no icon or the icon has no drawable; otherwise it casts the
     * drawable to BitmapDrawable. The load callback uses null to fall back to the animated
     * placeholder image.
     */
    private Bitmap getInstallAdIconBitmap(NativeAppInstallAd installAd) {

        NativeAd.Image adIcon = installAd.getIcon();

        if (adIcon == null) {
            return null;
        }

        Drawable drawable = adIcon.getDrawable();

        if (drawable == null) {
            return null;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Same lookup as for install ads but on the content ad's logo. A null result again selects the
     * animated placeholder in the load callback.
     */
    private Bitmap getContentAdLogoBitmap(NativeContentAd contentAd) {

        NativeAd.Image adImage = contentAd.getLogo();

        if (adImage == null) {
            return null;
        }

        Drawable drawable = adImage.getDrawable();

        if (drawable == null) {
            return null;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Builds one ImageInfo per entry of the "share_ads" array. Any JSONException ends parsing but
     * keeps the entries added so far, so if the third entry lacks app_name, two items come back.
     * Malformed text yields an empty list, never null.
     */
    private ArrayList<ImageInfo> parseShareAds(String appsJson) {
        ArrayList<ImageInfo> shareApps = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(appsJson);

            // Checks against the JSONObject.NULL sentinel, the object org.json uses for JSON null.
            if (jsonObj != JSONObject.NULL) {
                // Getting JSON Array node
                JSONArray apps = jsonObj.getJSONArray("share_ads");
                // looping through All share Apps
                if (apps != null) {
                    if (apps.length() > 0) {
                        for (int i = 0; i < apps.length(); i++) {
                            JSONObject obj = apps.getJSONObject(i);
                            if (obj != JSONObject.NULL) {
                                // for share apps
                                ImageInfo sApp = new ImageInfo();

                                //creating new share app
                                String appname = obj.getString(appNameKey);
                                sApp.setAppName(appname);
                                String appicon = obj.getString(appIconLinkKey);
                                sApp.setIconLink(appicon);
                                // Inner catch keeps a missing local icon path from discarding the
                                // whole entry.
                                try {
                                    String localAppIcon = obj.getString(localIconPathKey);
                                    if (localAppIcon != null) {
                                        sApp.setLocalIconPath(localAppIcon);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String appPlaystore = obj.getString(appPlayStoreLinkKey);
                                sApp.setPlayStoreLink(appPlaystore);

                                int versionNumber = obj.getInt(versionNumberKey);
                                sApp.setVersion(versionNumber);
                                //storing new share apps.
                                shareApps.add(sApp);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareApps;
    }

    /**
     * Shows the given share apps in the grid.
     *
     * @param appsGrid grid that shows the share apps
     * @param shareAds share apps to show
     */
    private void populateGrid(GridView appsGrid, ArrayList<ImageInfo> shareAds) {
        // A new adapter is built on each call and replaces whatever the grid showed before.
        GridAdapter adapter = new GridAdapter(getApplicationContext(), shareAds, 2);
        adapter.notifyDataSetChanged();
        appsGrid.setAdapter(adapter);
    }

    /**
     * Registers each asset view with the ad view, wires the close button, sizes the icon, fills
     * text, image and rating, then fixes the container height after layout. setNativeAd comes last
     * so all asset views are registered by then.
     */
    private void bindInstallAd(NativeAppInstallAd installAd, final NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        //Initializing Close ad
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupOpen = false;
                loadNativeAds();
            }
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the resource's size without allocating a bitmap. The icon
        // is sized to 1.5 times that size, so bounds of 40×40 give 60×60.
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.maximize_image, options1);
        double val = 1.5;
        param.width = (int) (options1.outWidth * val);
        param.height = (int) (options1.outHeight * val);
        adView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(param);
        ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(installAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(installAd.getIcon().getDrawable());
        List<NativeAd.Image> images = installAd.getImages();

        // Only the first ad image is shown; an empty list leaves the layout's default image.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing rating uses INVISIBLE rather than GONE, so the rating bar still takes its
        // space in the layout.
        if (installAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(installAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        final RelativeLayout mainLayout = (RelativeLayout) adView.findViewById(R.id.main_relative1);
        final RelativeLayout bottomLayout = (RelativeLayout) adView.findViewById(R.id.bottom_lay);
        final RelativeLayout imageLayout = (RelativeLayout) adView.findViewById(R.id.image_relative);
        // post defers the work until after a layout pass, when measured heights are available. The
        // main layout gets the sum of both parts, for example image 300 plus bottom 120 gives 420,
        // and the image is capped at its measured height.
        imageLayout.post(new Runnable() {
            @Override
            public void run() {
                int imageHeight = imageLayout.getMeasuredHeight();
                int bottomHeight = bottomLayout.getMeasuredHeight();
                int totalHeight = imageHeight + bottomHeight;
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
                mainLayout.setLayoutParams(params1);
                mainLayout.setVisibility(View.VISIBLE);
                ((ImageView) adView.getImageView()).setMaxHeight(imageHeight);
            }
        });
        adView.setNativeAd(installAd);
    }

    /**
     * Same flow as bindInstallAd for content ads, with a logo in place of an icon and no rating. A
     * missing logo is removed with GONE.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView contentAdView) {

        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentAdsTitle));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.contentAdsBody));
        contentAdView.setImageView(contentAdView.findViewById(R.id.contentAdsImage));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentAction));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.contentAdsLogo));

        // The logo is sized like the install ad icon: 1.5 times the bounds of the same mipmap
        // resource.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.maximize_image, options1);
        double val = 1.5;
        param.width = (int) (options1.outWidth * val);
        param.height = (int) (options1.outHeight * val);
        contentAdView.findViewById(R.id.contentAdsLogo).setLayoutParams(param);

        // Same close behaviour as the install ad popup: clear, hide, reset the flag and load a new
        // ad.
        contentAdView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupOpen = false;
                loadNativeAds();
            }
        });
        ((TextView) contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
        contentAdView.getCallToActionView().setVisibility(View.VISIBLE);
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> images = contentAd.getImages();
        // As with install ads, only the first image is used, and an empty list keeps the layout
        // default.
        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }
        contentAdView.setNativeAd(contentAd);
    }

    /**
     * Static accessors for flags shared across the app. The loadApps poller reads shareLoaded
     * through isShareLoaded.
     */
    public static boolean isAdsLoaded() {
        return adsLoaded;
    }

    public static boolean isShareLoaded() {
        return shareLoaded;
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after the
     * user chose not to be asked again. In that case the app settings page opens with a toast
     * instead of the custom dialog. The dialog's continue button requests only
     * READ_EXTERNAL_STORAGE, with request code 0.
     */
    private void showPermissionDialog() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsDialog = new Dialog(this);
            permissionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionsDialog.setContentView(R.layout.permissions_dialog);
            TextView notNowTextView = (TextView) permissionsDialog.findViewById(R.id.notnow);
            TextView infoTextView = (TextView) permissionsDialog.findViewById(R.id.dialogtext);
            String appName = getResources().getString(R.string.app_name);
            // permissionState is only ever 0 in the shown code, so this text is always set.
            if (permissionState == 0) {
                infoTextView.setText("Allow " + appName + " to Access Permissions");
            }
            TextView continueTextView = (TextView) permissionsDialog.findViewById(R.id.continue1);
            notNowTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionsDialog.dismiss();
                }
            });
            continueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(FrontActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                    permissionsDialog.dismiss();
                }
            });
            permissionsDialog.show();
        } else {
            // Opens this package's system details page in a new task that is kept out of history
            // and recents.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            Toast.makeText(FrontActivity.this,
                    "Click on Permissions and Allow Permissions",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Must run after setContentView because it looks up views in the inflated layout. It ends by
     * requesting the first native ad.
     */
    private void setupViews() {
        //Init Admob
        MobileAds.initialize(this,
                getString(R.string.admob_app_id));

        // init Views
        popupButton = (LinearLayout) findViewById(R.id.popupButton);
        adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        popupContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
        adScaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
        popUpImage = (ImageView) findViewById(R.id.popUpImageView);
        adHintText = (TextView) findViewById(R.id.ad_hint);


        //Initial Setup: swallow clicks on the popup container
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        popupContainer.setVisibility(View.INVISIBLE);

        //Handling Popup button clicks
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and clears the pulse animation, hides and disables the button, and shows
                // the popup. It then inflates the layout matching isInstallAd and binds the ad
                // stored by the last load callback.
                if (!popupOpen) {
                    adScaleAnimation.cancel();
                    adScaleAnimation.reset();
                    popupButton.clearAnimation();
                    popupButton.setVisibility(View.GONE);
                    popupButton.setEnabled(false);
                    popupContainer.setVisibility(View.VISIBLE);
                    popupOpen = true;
                    if (popupContainer.getVisibility() == View.VISIBLE) {
                        if (isInstallAd) {
                            View nativeAdView = getLayoutInflater().inflate(R.layout.native_wall_ad_app_install_popup, null);
                            NativeAppInstallAdView installAdObj = (NativeAppInstallAdView) nativeAdView.findViewById(R.id.ad);
                            bindInstallAd(nativeInstallAd, installAdObj);
                            // The placeholder is emptied before adding, so it holds at most one ad
                            // view.
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(nativeAdView);
                        } else {
                            View contentView = getLayoutInflater().inflate(R.layout.native_wall_content_ads, null);
                            NativeContentAdView contentAdObj = (NativeContentAdView) contentView.findViewById(R.id.ad);
                            bindContentAd(nativeContentAd, contentAdObj);
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(contentView);
                        }
                    }
                }
            }
        });

        // An infinite repeat keeps the button pulsing until a click or a fallback image clears the
        // animation. The ad callbacks that start it run only after loading finishes.
        adScaleAnimation.setRepeatCount(Animation.INFINITE);

        loadNativeAds();
    }

    /**
     * One AdLoader accepts both ad kinds under the same unit id. Whichever kind arrives records
     * itself in isInstallAd and its field, then shows and enables the popup button. The failure
     * listener is empty, so a failed load leaves the button as it was.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader
                .Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

        //For Install Ads
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                isInstallAd = true;
                // With an icon, the button shows it, shows the hint and pulses. Without one, it
                // shows the R.drawable.ad resource and starts it as an AnimationDrawable, so that
                // resource must be an animation list for the cast to succeed.
                Bitmap adIcon = getInstallAdIconBitmap(ad);
                if (adIcon != null) {
                    popUpImage.setImageBitmap(adIcon);
                    adHintText.setVisibility(View.VISIBLE);
                    popupButton.startAnimation(adScaleAnimation);
                } else {
                    popUpImage.setImageResource(R.drawable.ad);
                    popupButton.clearAnimation();
                    adHintText.setVisibility(View.GONE);
                    AnimationDrawable drawable2 = (AnimationDrawable) popUpImage.getDrawable();
                    drawable2.start();
                }
                // Stored for the popup click handler, which binds this ad when the popup opens.
                nativeInstallAd = ad;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }
        });

        //For Content Ads
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                isInstallAd = false;
                // Mirrors the install branch: a logo gives the pulsing image with the hint, and no
                // logo gives the animated placeholder without a hint.
                Bitmap adImage = getContentAdLogoBitmap(ad);
                if (adImage == null) {
                    popupButton.clearAnimation();
                    popUpImage.setImageResource(R.drawable.ad);
                    adHintText.setVisibility(View.GONE);
                    AnimationDrawable drawable2 = (AnimationDrawable) popUpImage.getDrawable();
                    drawable2.start();
                } else {
                    popUpImage.setImageBitmap(adImage);
                    popupButton.startAnimation(adScaleAnimation);
                    adHintText.setVisibility(View.VISIBLE);
                }
                nativeContentAd = ad;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
            }
        });

        // The request registers the test device id read from string resources.
        AdRequest adOptions =
                new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(adOptions);
    }

    /**
     * Runs from onCreate and again from every onResume, so it runs twice at startup. It rebuilds
     * shareAds from the file or the fallback list, binds the grid, restarts the poller and sets
     * the click handler.
     */
    public void loadApps() {
        shareAds = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shareAdsJson = readShareAdsFile();
        }

        // Uses the last text read, which may come from an earlier call when permission has since
        // been lost.
        if (shareAdsJson != null && shareAdsJson.length() > 0) {
            shareAds = parseShareAds(shareAdsJson);
        } else {

            // The loop counter only selects one of six fixed entries, 12 through 17. These entries
            // get a store link and a name but no icon link.
            for (int i = 12; i < 18; i++) {
                ImageInfo mi = new ImageInfo();
                if (i == 12) {
                    mi.setPlayStoreLink("market://details?id=com.acmesoft.mobile_sim_and_location_info");
                    mi.setAppName("Mobile, SIM and Location Info");
                } else if (i == 13) {
                    mi.setPlayStoreLink("market://details?id=com.acmesoft.roses_photo_frames_animated");
                    mi.setAppName("Roses Photo Frames");
                } else if (i == 14) {
                    mi.setPlayStoreLink("market://details?id=com.acmesoft.crazy.mirror.magic.echo.effect.photo.editor.maker");
                    mi.setAppName("Crazy Mirror");
                } else if (i == 15) {
                    mi.setPlayStoreLink("market://details?id=com.acmesoft.my_android_mobile_sim_location_information");
                    mi.setAppName("My Mobile Information");
                } else if (i == 16) {
                    mi.setPlayStoreLink("market://details?id=com.acmesoft.mobile.doctor.cleaner.booster.battery.saver");
                    mi.setAppName("Mobile Doctor");
                } else if (i == 17) {
                    mi.setPlayStoreLink("market://details?id=com.acmesoft.tatoo.name.on.my.photo.editor.maker.fashion.art.designs");
                    mi.setAppName("Tattoo Name");
                }
                shareAds.add(mi);
            }
        }

        populateGrid(appsGrid, shareAds);

        // stop the poller of an earlier call
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        // The fixed-rate task first runs immediately, then every 2 seconds, on this pool's
        // threads.
        scheduler = Executors.newScheduledThreadPool(5);

        // poll until the share apps file is ready, then reload the grid once
        scheduler.scheduleAtFixedRate
                (new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // This check runs on a pool thread. When the flag is set, the work
                            // moves to the UI thread, and the file is read 500 ms later there. The
                            // flag stays set, but that delay is shorter than the 2 s period, so
                            // normally the shutdown below ends polling after one reload.
                            if (isShareLoaded()) {
                                System.out.println("AAAA loaded share");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                String json = readShareAdsFile();
                                                System.out.println("AAAA  length=" + json.length());
                                                // An empty file leaves the grid as it is, but
                                                // polling still stops below.
                                                if (json.length() > 0) {
                                                    System.out.println("AAAA  length>0");
                                                    shareAds = parseShareAds(json);
                                                    populateGrid(appsGrid, shareAds);
                                                }

                                                // Stops further ticks after the reload has been
                                                // attempted.
                                                scheduler.shutdownNow();


                                            }
                                        }, 500);
                                    }
                                });


                            } else {
                                System.out.println("AAAA run share");
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                }, 0, 2, TimeUnit.SECONDS);

        // Opens the store link of the tapped entry through an ACTION_VIEW intent, so the index
        // must match the current shareAds list.
        appsGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Uri uri = Uri.parse((shareAds.get(position).getPlayStoreLink()));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                goToMarket.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(goToMarket);
            }
        });
    }

    /**
     * Joins all lines with no separators, which is harmless for JSON. Returns an empty string when
     * the file is missing or a read fails, clearing any partial text, and never returns null.
     */
    public String readShareAdsFile() {
        StringBuilder sb = new StringBuilder();
        File file = new File(shareAdsFilePath);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Request code 10 matches the one used in onBackPressed. The activity finishes only when
        // the exit screen returns RESULT_OK.
        if (requestCode == 10 && resultCode == RESULT_OK) {// exit confirmed
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity directly; it opens the exit screen and waits for its
        // result.
        Intent intent = new Intent(getApplicationContext(), ExitAddsActivity.class);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView. setupViews and the appsGrid lookup
        // must come after it, and appsGrid must be set before loadApps uses it in populateGrid.
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_front);
        //for earlier version vector drawable
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupViews();
        // Asks for both storage permissions at startup. The result callback only calls super, so
        // the grid picks up the file on the next onResume.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        startButton = (LinearLayout) findViewById(R.id.start);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        // Navigation happens when the bounce ends, not on the click itself. On API 23 and above, a
        // missing storage permission shows the permission flow instead.
        bounceAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((ContextCompat.checkSelfPermission
                        (FrontActivity.this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) ||
                        ContextCompat.checkSelfPermission
                                (FrontActivity.this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED)) {

                    permissionState = 0;
                    showPermissionDialog();

                } else {

                    if (SplashScreenActivity.interstitialAd != null) {
                        // When an interstitial exists, its close handler opens LaunchPage, counts
                        // the ad, restarts the shared timer and preloads the next ad.
                        SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent intent = new Intent(FrontActivity.this, LaunchPage.class);
                                startActivity(intent);

                                SplashScreenActivity.adsShown += 1;
                                SplashScreenActivity.adTimer.start();
                                SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                            }
                        });
                    } else {
                        Intent intent = new Intent(FrontActivity.this, LaunchPage.class);
                        startActivity(intent);
                    }

                    // Shows the interstitial when no ad has been shown yet and the timer is still
                    // running, or when the timer has finished after at least one ad. If it has not
                    // loaded, LaunchPage opens directly. In the other two combinations, LaunchPage
                    // opens without an ad. When the interstitial is null, LaunchPage already
                    // opened above, and the returns stop a second launch.
                    if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0) {
                        if (SplashScreenActivity.interstitialAd == null) {
                            return;
                        }

                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            Intent intent = new Intent(FrontActivity.this, LaunchPage.class);
                            startActivity(intent);
                        }
                    } else if (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0) {

                        if (SplashScreenActivity.interstitialAd == null) {
                            return;
                        }

                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            Intent intent = new Intent(FrontActivity.this, LaunchPage.class);
                            startActivity(intent);
                        }
                    } else if (SplashScreenActivity.interstitialAd != null) {
                        Intent intent = new Intent(FrontActivity.this, LaunchPage.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // A click only plays the bounce; the listener above reacts when it ends.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startButton.startAnimation(bounceAnimation);
            }
        });

        // grid that shows the share apps images and titles
        appsGrid = (GridView) findViewById(R.id.gridView);
        // Loads the grid now; onResume will load it again right after creation.
        loadApps();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled here. When the popup is visible, it closes the
        // popup, requests a new ad and returns without calling super, which is where the default
        // back handling leading to onBackPressed starts.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
                loadNativeAds();
                adPlaceholder.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupOpen = false;
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only passes the result on. Any change in access takes effect through the loadApps call
        // in onResume.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //load share apps.
        loadApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poller so it no longer posts work for this activity after it is destroyed.
        scheduler.shutdownNow();
    }


}
