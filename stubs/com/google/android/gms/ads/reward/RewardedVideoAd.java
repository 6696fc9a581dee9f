// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. It serves no ad.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    // No fill: a video is never ready, so nothing is ever shown or rewarded.
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    // No fill: returns without calling the listener back.
    public void loadAd(String adUnitId, AdRequest request) {
    }

    /**
     * The listener is dropped, unlike the real SDK, which keeps it for callbacks.
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }
}
