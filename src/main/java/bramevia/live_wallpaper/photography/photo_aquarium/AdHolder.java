/*
 * Starts one native ad load when it is constructed and keeps whichever format the loader delivers.
 * The loader's callbacks fill the two fields after the constructor has returned. Until then, the
 * getters return null and the is...Loaded checks return false, so a screen must check before
 * showing an ad. Nothing here clears an ad or starts a second load.
 */
package bramevia.live_wallpaper.photography.photo_aquarium;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * One native ad requested when the holder is made; whichever format arrives is kept for a later
 * screen to show.
 */
public class AdHolder {

    /**
     * Written only by the loader callback below, possibly long after construction; null until
     * then.
     */
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;

    public AdHolder(Context context) {
        // Both format listeners go on the same builder, so the one request can be answered with
        // either an app-install or a content ad.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_content_unit_id));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                installAd = ad;
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                contentAd = ad;
            }
        });
        // Both listeners are registered before build(), so the built loader knows both formats.
        // The request carries the test-device id from resources.
        builder.build().loadAd(new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build());
    }

    public NativeAppInstallAd getInstallAd() {
        return installAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    /**
     * Can turn from false to true at any later moment without any call on this object, when the
     * callback stores an ad.
     */
    public boolean isInstallAdLoaded() {
        return installAd != null;
    }

    public boolean isContentAdLoaded() {
        return contentAd != null;
    }
}
