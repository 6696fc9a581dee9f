// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. It serves no ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<Image> getImages();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
