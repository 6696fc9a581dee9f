// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. It serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Drops the listener, which the SDK calls back.
     */
    public void setAdListener(AdListener listener) {
    }

    // No fill: never loaded, so show() is never reached by the callers' checks.
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    // No fill: returns without calling the listener back.
    public void loadAd(AdRequest request) {
    }
}
