/*
 * Serves as the launcher activity. In onCreate it fills the static ad state that later screens
 * read. It sets up the ad SDK, one interstitial with its shared request, a 30-second timer, a
 * zeroed counter and three native-ad holders. When storage access is granted it starts the ad-list
 * sync, whose callbacks set FrontActivity's ready flags. Two seconds later it opens FrontActivity
 * and finishes itself. The static fields are valid only after this onCreate has run.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import bramevia.live_wallpaper.photography.photo_aquarium.AdHolder;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.ads.AdSyncTask;
import bramevia.live_wallpaper.photography.photo_aquarium.listener.AdEventListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * The launcher: prepares the ad state every screen shares, starts the ad-list sync, shows the
 * splash for a moment and opens FrontActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static CountDownTimer adTimer;
    public static boolean timerFinished;
    public static int adsShown;
    // LaunchPage reads index 0, PhotoShare 1, Gallery 2.
    public static ArrayList<AdHolder> adHolders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // Kept as a field so other screens can reuse the same request, with its test-device id,
        // for later loads.
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(adRequest);
        // Reset on every launch, so counts and flags do not carry over from an earlier run in the
        // same process.
        adsShown = 0;
        timerFinished = false;

        // The screens start this after each ad; the next ad waits until it has finished.
        adTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // onTick also fires right after start(), so a restarted timer marks itself not
                // finished from its first second until onFinish, 30 s later.
                timerFinished = false;
            }

            @Override
            public void onFinish() {
                timerFinished = true;
            }
        };

        // Each holder starts its own load at construction, so all three requests go out here at
        // once.
        adHolders = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The application context lets the holders and their loads outlive this short-lived
            // activity.
            adHolders.add(new AdHolder(getApplicationContext()));
        }

        // Either permission is enough to start the sync. With neither, no sync starts and
        // FrontActivity's ready flags stay as they were.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new AdSyncTask(getApplicationContext(), new AdEventListener() {
                @Override
                public void onExitAdsReady() {
                }

                @Override
                public void onMainAdsReady() {
                    // Only the main and share lists set a flag here; the exit list's callback does
                    // nothing.
                    FrontActivity.adsLoaded = true;
                }

                @Override
                public void onShareAdsReady() {
                    FrontActivity.shareLoaded = true;
                }
            }).start();
        }

        // Posted to the main looper for 2000 ms later. finish() removes the splash from the back
        // stack, so back from FrontActivity does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, FrontActivity.class));
                finish();
            }
        }, 2000);
    }
}
