/*
 * Lets the user pick a photo frame and opens MainActivity with the chosen frame index in the
 * "frames_position" extra, first showing an interstitial when the SplashScreenActivity counters
 * allow it. Offline, a GridView lists the frames directly. Online, a two-column RecyclerView shows
 * them with native ad cells placed in three parallel lists, which the activity fills and the
 * adapter reads by position. The lists must be built by populateItems and then insertAdSlots
 * before loadAd fills slots in place. Frames whose index plus one is a multiple of four open only
 * after a rewarded video, and unlocks persist as a JSON array in shared preferences.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.R;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Vertical_frames extends AppCompatActivity {

    /**
     * Index of the last frame tapped, written on both the grid and list paths; being static, it
     * outlives this activity instance.
     */
    public static int selectedFrame = 0;
    /**
     * One entry per list cell: a frame's drawable resource id, null for an empty ad slot, or the
     * loaded NativeContentAd or NativeAppInstallAd once loadAd fills that slot.
     */
    private List<Object> adItems = new ArrayList<>();
    /**
     * Parallel to adItems: null for a frame cell, 200 for an ad slot not filled yet, 1 for a
     * content ad and 0 for an app install ad; onBindViewHolder picks the binder from it.
     */
    private List<Object> adFlags = new ArrayList<>();
    /**
     * Parallel to adItems: the frame index for each frame cell and 1000 for each ad slot, so a
     * frame keeps its index after slots shift later cells.
     */
    private List<Object> itemIds = new ArrayList<>();
    /**
     * Assigned only on the online path; the ad load callbacks notify it, so it has to exist before
     * the first load returns.
     */
    RecyclerView.Adapter recyclerAdapter;
    private RecyclerView recyclerView;
    GridView frameGrid;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Adapter for the offline GridView path only.
     */
    ThumbnailAdapter gridAdapter;



    // Loads a native ad into the given slot, then moves on to the next ad slot.
    private void loadAd(final int position) {
        // Ends the chain once the next slot index passes the end of the list. For example, ten
        // frames plus one slot make eleven cells, so after slot 8 the call for 17 stops here.
        if (position >= adItems.size()) {
            return;
        }

        // One loader accepts either native format, and whichever arrives fills the slot.
        AdLoader adLoader = new AdLoader
                .Builder(getApplicationContext(), getString(R.string.admob_content_unit_id))
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                        // Replacing in place keeps all three lists aligned by position, and the
                        // flag tells onBindViewHolder which cast and binder to use.
                        adItems.set(position, nativeContentAd);
                        adFlags.set(position, 1);
                        recyclerAdapter.notifyItemChanged(position);
                        Log.e("success content...vert", "9");
                        // Requests run one after another, and the next one targets the cell nine
                        // positions on, which matches the spacing insertAdSlots leaves.
                        loadAd(position + 9);
                    }
                }).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                        adItems.set(position, nativeAppInstallAd);
                        adFlags.set(position, 0);
                        recyclerAdapter.notifyItemChanged(position);
                        loadAd(position + 9);
                        Log.e("success insta...vert", "9");
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("fail...vert", position + "");
                        // A failed slot keeps flag 200 and stays an unbound placeholder, but the
                        // chain still moves on to the next slot.
                        loadAd(position + 9);
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // Inserts an empty ad slot after every eight frames.
    private void insertAdSlots() {


        // The bound is reread on each pass, and each insertion grows the list by one, so slots
        // land at 8, 17, 26 and so on. With 20 frames: insert at 8 (size 21), insert at 17 (size
        // 22), then 26 exceeds 22 and the loop ends, leaving frames 16 to 19 after the second
        // slot.
        for (int i = 8; i <= adItems.size(); i += 9) {

            // The frame-count check keeps slots within the original frame count. A list of exactly
            // eight frames gets no slot, where the loop would otherwise append a trailing ad at
            // position 8.
            if (i <= AquariumSettings.backgroundImageIds.length && AquariumSettings.backgroundImageIds.length!=8) {
                // Inserting at the same index in all three lists shifts their later entries
                // together, so positions stay aligned.
                itemIds.add(i, 1000);
                adItems.add(i, null);
                adFlags.add(i, 200);
            }

        }
    }

    private void loadFirstAd() {
        // Posting defers the first request until onCreate has returned, by which time
        // recyclerAdapter, which the load callbacks notify, has been assigned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // 8 is the first slot index insertAdSlots uses. With eight or fewer frames no slot
                // exists and loadAd returns at once because the list is too short.
                loadAd(8);
            }
        });
    }

    private void populateItems() {

        // Builds one frame cell per resource: itemIds gets its index, adItems its resource id and
        // adFlags null. Ad slots are inserted into these lists afterwards.
        for (int i = 0; i < AquariumSettings.backgroundImageIds.length; i++) {
            itemIds.add(i, i);
            adItems.add(AquariumSettings.backgroundImageIds[i]);
            adFlags.add(null);
        }
    }

    /**
     * Binds frame thumbnails and native ad cells from the activity's three lists. When a thumbnail
     * is tapped, it runs the lock check, the rewarded video and the interstitial flow.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These refer to the activity's own lists, so loadAd's in-place replacements are seen here
         * on the next bind.
         */
        private final List<Object> adItems;
        private final List<Object> adFlags;
        private final List<Object> itemIds;
        /**
         * Indexed by the frame index taken from itemIds, not by adapter position.
         */
        private int[] frameResIds = AquariumSettings.backgroundImageIds;
        private final Vertical_frames activity;

        FrameAdapter(Vertical_frames activity, List<Object> itemIds, List<Object> adItems, List<Object> adFlags) {
            this.activity = activity;
            this.adItems = adItems;
            this.adFlags = adFlags;
            this.itemIds = itemIds;

            // Initialises the ads SDK and starts loading a rewarded video during construction, so
            // one may be ready by the first locked tap.
            MobileAds.initialize(activity, getString(R.string.admob_app_id));

            rewardedAd = MobileAds.getRewardedVideoAdInstance(this.activity);
            rewardedAd.loadAd(getString(R.string.adapter_rewarded_video_ad_unit_id),
                    new AdRequest.Builder()

                            .addTestDevice("85CCB9DCE65219132FABA0604FE97BA0")

                            .build());

            // Cached list of unlocked frame indices, refreshed from preferences on each tap and
            // after each save.
            unlockedPositions = loadUnlockedPositions();
        }


        /**
         * Holds both native ad view types; each binder shows one and hides the other, so one
         * inflated layout serves both formats.
         */
        private class AdViewHolder extends RecyclerView.ViewHolder {
            NativeContentAdView contentAdView;
            NativeAppInstallAdView installAdView;
            RelativeLayout adContainer;
            TextView attributionView;

            AdViewHolder(View view) {
                super(view);
                contentAdView = view.findViewById(R.id.native_content_view_card);
                installAdView = view.findViewById(R.id.native_install_view_card);
                adContainer = view.findViewById(R.id.lltt);
                attributionView = view.findViewById(R.id.adsattribution);
            }
        }


        private class ImageViewHolder extends RecyclerView.ViewHolder {
            private final DisplayMetrics metrics;

            private ImageView imageView;

            ImageViewHolder(View view) {

                super(view);
                imageView = view.findViewById(R.id.imageee);
                metrics = activity.getResources().getDisplayMetrics();
                // Sizes each thumbnail from the screen width to a two-by-three cell filling one of
                // the two columns; a 1080-pixel-wide screen gives 540 by 810 pixels.
                imageView.getLayoutParams().width = metrics.widthPixels / 2;
                imageView.getLayoutParams().height = metrics.widthPixels * 3 / 4;

            }
        }

        /**
         * Shows the app install view and hides the content view, maps the child views to asset
         * slots and fills them from the ad, then hides the container layout and shows the
         * attribution label.
         */
        private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView nativeAppInstallAdView, NativeContentAdView nativeContentAdView, RelativeLayout layout, TextView attributionView) {
            nativeContentAdView.setVisibility(View.GONE);
            nativeAppInstallAdView.setVisibility(View.VISIBLE);
            nativeAppInstallAdView.setHeadlineView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
            nativeAppInstallAdView.setImageView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_image));
            nativeAppInstallAdView.setBodyView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_body));
            nativeAppInstallAdView.setCallToActionView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
            nativeAppInstallAdView.setIconView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
            nativeAppInstallAdView.setPriceView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_price));
            nativeAppInstallAdView.setStarRatingView(
                    nativeAppInstallAdView.findViewById(R.id.appinstall_stars));

            ((TextView) nativeAppInstallAdView.getHeadlineView())
                    .setText(nativeAppInstallAd.getHeadline());
            ((TextView) nativeAppInstallAdView.getBodyView())
                    .setText(nativeAppInstallAd.getBody());
            ((Button) nativeAppInstallAdView.getCallToActionView())
                    .setText(nativeAppInstallAd.getCallToAction());
            ((ImageView) nativeAppInstallAdView.getIconView())
                    .setImageDrawable(
                            nativeAppInstallAd.getIcon().getDrawable());

            // Only the first image is used; with no images, the image view keeps whatever drawable
            // it already had.
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images.size() > 0) {
                ((ImageView) nativeAppInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            // These assets aren't guaranteed to be in every app install ad.
            if (nativeAppInstallAd.getPrice() == null) {
                // INVISIBLE rather than GONE keeps the layout spacing the same whether or not a
                // price is present.
                nativeAppInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                nativeAppInstallAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAppInstallAdView.getPriceView())
                        .setText(nativeAppInstallAd.getPrice());
            }


            if (nativeAppInstallAd.getStarRating() == null) {
                nativeAppInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) nativeAppInstallAdView.getStarRatingView())
                        .setRating(nativeAppInstallAd.getStarRating().floatValue());
                nativeAppInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }


            // Registers the ad with its view so the SDK can track clicks and impressions on the
            // mapped assets; it comes after the assets are set.
            nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);

            // layout is the holder's adContainer, which is hidden once an ad has been bound.
            layout.setVisibility(View.GONE);
            attributionView.setVisibility(View.VISIBLE);
        }

        /**
         * Does for the content format what bindInstallAd does for app installs: swaps the visible
         * view, maps headline, image, body, call to action, logo and advertiser, then registers
         * the ad.
         */
        private void bindContentAd(NativeContentAd nativeContentAd, NativeAppInstallAdView nativeAppInstallAdView, NativeContentAdView nativeContentAdView, RelativeLayout layout, TextView attributionView) {
            nativeAppInstallAdView.setVisibility(View.GONE);
            nativeContentAdView.setVisibility(View.VISIBLE);
            nativeContentAdView.setHeadlineView(
                    nativeContentAdView.findViewById(R.id.contentad_headline));
            nativeContentAdView.setImageView(
                    nativeContentAdView.findViewById(R.id.contentad_image));
            nativeContentAdView.setBodyView(
                    nativeContentAdView.findViewById(R.id.contentad_body));
            nativeContentAdView.setCallToActionView(
                    nativeContentAdView.findViewById(R.id.contentad_call_to_action));
            nativeContentAdView.setLogoView(
                    nativeContentAdView.findViewById(R.id.contentad_logo));
            nativeContentAdView.setAdvertiserView(
                    nativeContentAdView.findViewById(R.id.contentad_advertiser));

            ((TextView) nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            ((TextView) nativeContentAdView.getBodyView()).setText(nativeContentAd.getBody());
            ((TextView) nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            ((TextView) nativeContentAdView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

            List<NativeAd.Image> images = nativeContentAd.getImages();
            if (images.size() > 0) {
                ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            // The logo isn't guaranteed, so it is checked.
            NativeAd.Image logoImage = nativeContentAd.getLogo();

            if (logoImage == null) {
                nativeContentAdView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) nativeContentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                nativeContentAdView.getLogoView().setVisibility(View.VISIBLE);
            }


            nativeContentAdView.setNativeAd(nativeContentAd);

            layout.setVisibility(View.GONE);
            attributionView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {

            // Counts frames and ad slots together, so 20 frames plus 2 slots give 22.
            return adItems.size();
        }

        // Type 1 is an ad cell spanning the full row, type 0 a frame thumbnail.
        @Override
        public int getItemViewType(int position) {

            // Mirrors insertAdSlots: position 8 is the first slot, then each position whose index
            // plus one is a multiple of nine, that is 17, 26, 35.
            if (position == 0) {
                return 0;
            } else if (position <= 8) {
                if (position % 8 == 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (getItemCount() % 9 == 0 && position == getItemCount() - 1) {
                return 1;
            } else if ((position + 1) % 9 == 0) {
                return 1;
            } else
                return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                    AdViewHolder adViewHolder = (AdViewHolder) holder;

                    // 200 marks a slot whose ad has not loaded or failed, so the cell stays an
                    // empty placeholder; flag 0 or 1 selects the binder and the matching cast.
                    if ((Integer) adFlags.get(position) != 200) {
                        if ((Integer) adFlags.get(position) == 0 && adItems.get(position) != null) {
                            bindInstallAd((NativeAppInstallAd) adItems.get(position), adViewHolder.installAdView, adViewHolder.contentAdView, adViewHolder.adContainer, adViewHolder.attributionView);
                        }
                        if ((Integer) adFlags.get(position) == 1 && adItems.get(position) != null) {
                            bindContentAd((NativeContentAd) adItems.get(position), adViewHolder.installAdView, adViewHolder.contentAdView, adViewHolder.adContainer, adViewHolder.attributionView);
                        }
                    }
                    break;
                case 0:
                    final ImageViewHolder imageHolder = (ImageViewHolder) holder;
                    // Takes the stored frame index rather than the position, because ad slots
                    // shift frames: position 9 holds frame 8.
                    final int frameIndex = (int) itemIds.get(position);
                    // thumbnail(0.5f) shows a half-resolution pass of the same resource while the
                    // full image loads.
                    Glide.with(activity)
                            .load(frameResIds[frameIndex])
                            .thumbnail(0.5f)

                            .into(imageHolder.imageView);

                    // A new listener is set on each bind, replacing the one left from the holder's
                    // previous position.
                    imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // clickedPosition holds a frame index; the rewarded video callbacks
                            // later read it to open and unlock that frame.
                            Vertical_frames.selectedFrame = frameIndex;
                            clickedPosition = frameIndex;
                            ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                            final NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();

                            // Reread here so that an unlock saved after the adapter was built is
                            // seen.
                            unlockedPositions = loadUnlockedPositions();

                            // Every fourth frame is locked until a rewarded video has been watched.
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {

                                // Locked frames are indices 3, 7, 11 and so on. Offline taps skip
                                // this preload and go straight to the dialog below.
                                if ((clickedPosition + 1) % 4 == 0) {
                                    if (!unlockedPositions.contains(clickedPosition)) {

                                        // Starts loading a rewarded video if none is loaded and
                                        // attaches the listener that later unlocks
                                        // clickedPosition; it does not show the video itself.
                                        showRewardedAd();

                                    }
                                }
                            }

                            // Three outcomes: a locked frame already unlocked, a locked frame
                            // still locked (dialog), or a free frame (straight to the interstitial
                            // flow).
                            if ((clickedPosition + 1) % 4 == 0) {

                                if (unlockedPositions.contains(clickedPosition)) {

                                        // The listener is set before any show. Closing the
                                        // interstitial opens MainActivity with this frame, counts
                                        // the shown ad, starts SplashScreenActivity.adTimer and
                                        // requests the next interstitial. With no interstitial
                                        // object, the frame opens at once instead.
                                        if (SplashScreenActivity.interstitialAd != null) {

                                            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    Intent intent = new Intent(activity, MainActivity.class);
                                                    intent.putExtra("frames_position", frameIndex);
                                                    activity.startActivity(intent);
                                                    finish();
                                                    SplashScreenActivity.adsShown++;
                                                    SplashScreenActivity.adTimer.start();
                                                    AdRequest adRequest = new AdRequest.Builder()
                                                            .addTestDevice("85CCB9DCE65219132FABA0604FE97BA0")
                                                            .build();
                                                    SplashScreenActivity.interstitialAd.loadAd(adRequest);
                                                }
                                            });

                                        } else {
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.putExtra("frames_position", frameIndex);
                                            activity.startActivity(intent);
                                            finish();
                                        }

                                    // && binds tighter than ||: an ad may show before the timer
                                    // finishes only if none has shown yet, or after it finishes
                                    // once one has. Combined with the listener above, this gives
                                    // one launch per tap, either in onAdClosed after a show or
                                    // directly here. When interstitialAd is null, neither branch
                                    // acts, because the launch already happened above.
                                    if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0) {
                                        if (SplashScreenActivity.interstitialAd != null) {
                                            if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                                SplashScreenActivity.interstitialAd.show();

                                            } else {
                                                Intent intent = new Intent(activity, MainActivity.class);
                                                intent.putExtra("frames_position", frameIndex);
                                                activity.startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } else if (SplashScreenActivity.interstitialAd != null) {
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        intent.putExtra("frames_position", frameIndex);
                                        activity.startActivity(intent);
                                        finish();
                                    }
                                    notifyDataSetChanged();
                                } else {


                                    // Prompt for a still-locked frame: full screen with no title,
                                    // a transparent window background, and not cancelable, so only
                                    // its two buttons close it.
                                    final Dialog dialog1 = new Dialog(activity);
                                    dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                    dialog1.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                                    dialog1.setContentView(R.layout.cust_net);

                                    TextView messageText = dialog1.findViewById(R.id.net);

                                    messageText.setText(R.string.to_unlock_this_sticker_category_watch_this_addd);


                                    dialog1.setCancelable(false);
                                    dialog1.getWindow().setBackgroundDrawable(new
                                            ColorDrawable(Color.TRANSPARENT));
                                    dialog1.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Shows the video only if one has loaded, and the
                                            // listener attached by showRewardedAd then handles the
                                            // reward. With none ready, an online device gets a
                                            // toast and an offline one gets a second dialog.
                                            if (rewardedAd.isLoaded()) {

                                                rewardedAd.show();

                                            } else {

                                                if (isOnline()) {
                                                    Toast.makeText(activity, "No video to watch, try after sometime.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    final Dialog dialog = new Dialog(activity);
                                                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                                                    dialog.setContentView(R.layout.cust_no_net);
                                                    dialog.setCancelable(false);
                                                    dialog.getWindow().setBackgroundDrawable(new
                                                            ColorDrawable(Color.TRANSPARENT));

                                                    dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    dialog.show();
                                                }
                                            }
                                            // The prompt is dismissed on both paths of the
                                            // positive button.
                                            dialog1.dismiss();
                                        }
                                    });

                                    dialog1.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dialog1.dismiss();
                                        }
                                    });
                                    dialog1.show();
                                }
                            } else {

                                // Free frames take the same interstitial-then-open path as a
                                // locked frame that has been unlocked.
                                if (SplashScreenActivity.interstitialAd != null) {

                                    SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.putExtra("frames_position", frameIndex);
                                            activity.startActivity(intent);
                                            finish();
                                            SplashScreenActivity.adsShown++;
                                            SplashScreenActivity.adTimer.start();
                                            AdRequest adRequest = new AdRequest.Builder()
                                                    .addTestDevice("85CCB9DCE65219132FABA0604FE97BA0")
                                                    .build();
                                            SplashScreenActivity.interstitialAd.loadAd(adRequest);
                                        }
                                    });

                                } else {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("frames_position", frameIndex);
                                    activity.startActivity(intent);
                                    finish();
                                }

                                if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0) {
                                    if (SplashScreenActivity.interstitialAd != null) {
                                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                            SplashScreenActivity.interstitialAd.show();

                                        } else {
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.putExtra("frames_position", frameIndex);
                                            activity.startActivity(intent);
                                            finish();
                                        }
                                    }
                                } else if (SplashScreenActivity.interstitialAd != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("frames_position", frameIndex);
                                    activity.startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any nonzero type gets the ad layout; type 0 gets the thumbnail layout, whose holder
            // sizes the image.
            if (viewType != 0) {
                View adItemView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.native_express_ad_container1,
                        parent, false);
                return new AdViewHolder(adItemView);
            }
            View imageItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_item_container, parent, false);
            return new ImageViewHolder(imageItemView);

        }

        /**
         * Set to 1 by onRewarded and checked and cleared in onRewardedVideoAdClosed, so within
         * this listener only a video watched to its reward opens and unlocks the frame.
         */
        public int rewardEarned;

        /**
         * Returns the unlocked frame indices, or an empty list when nothing has been saved; a
         * stored "[3,7]" gives [3, 7]. The stored text is compared with the default "null" first
         * so that only a saved value is parsed, and the parsed array is copied into an ArrayList
         * so callers can add to it.
         */
        public ArrayList<Integer> loadUnlockedPositions() {

            ArrayList<Integer> itemList = new ArrayList<>();
            SharedPreferences sharedPreferences1 = getSharedPreferences("aquarium_frame_position", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences1.getString("aquarium_framepos", "null");
            if (!json.equals("null")) {
                Integer[] items = gson.fromJson(json, Integer[].class);
                itemList = new ArrayList<>(Arrays.asList(items));
            }
            return itemList;
        }

        int clickedPosition;
        ArrayList<Integer> unlockedPositions = new ArrayList<>();

        /**
         * Reads the saved list, appends the index without checking for a duplicate, writes the
         * list back as JSON and reloads the cache. commit writes synchronously, so the reload sees
         * the new value; duplicates do not change the contains checks.
         */
        public void saveUnlockedPosition(int position) {


            ArrayList<Integer> ids = loadUnlockedPositions();
            ids.add(position);


            SharedPreferences mPrefs = getSharedPreferences("aquarium_frame_position", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(ids);
            prefsEditor.putString("aquarium_framepos", json);
            prefsEditor.commit();

            unlockedPositions = loadUnlockedPositions();

            notifyItemChanged(clickedPosition);
            notifyDataSetChanged();
        }

        /**
         * Rewarded video instance obtained in the constructor and reloaded from its own listener
         * callbacks.
         */
        public RewardedVideoAd rewardedAd;

        /**
         * Requests a video when none is loaded, then replaces the listener. Each call installs a
         * listener of the same behaviour, and the callbacks below call back in to keep a video
         * loading.
         */
        private void showRewardedAd() {

            if (!rewardedAd.isLoaded()) {
                rewardedAd.loadAd(getString(R.string.adapter_rewarded_video_ad_unit_id),
                        new AdRequest.Builder()

                                .addTestDevice("85CCB9DCE65219132FABA0604FE97BA0")

                                .build());
            }
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // A failed load retries by calling this method again, which requests once more
                    // because nothing is loaded.
                    showRewardedAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The reward is only recorded here; the unlock waits for the close callback.
                    rewardEarned = 1;

                    showRewardedAd();

                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {

                    // Requests the next video as soon as this one closes.
                    showRewardedAd();

                    // Follows the same interstitial-then-open flow as a tap on an unlocked frame,
                    // using clickedPosition from the tap that led to the video; the unlock is
                    // saved afterwards.
                    if (rewardEarned == 1) {

                        rewardEarned = 0;

                        if (SplashScreenActivity.interstitialAd != null) {


                            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("frames_position", clickedPosition);
                                    activity.startActivity(intent);
                                    finish();
                                    SplashScreenActivity.adsShown++;
                                    SplashScreenActivity.adTimer.start();
                                    AdRequest adRequest = new AdRequest.Builder()
                                            .addTestDevice("85CCB9DCE65219132FABA0604FE97BA0")
                                            .build();
                                    SplashScreenActivity.interstitialAd.loadAd(adRequest);
                                }
                            });

                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("frames_position", clickedPosition);
                            activity.startActivity(intent);
                            finish();
                        }

                        if (!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0 || SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0) {
                            if (SplashScreenActivity.interstitialAd != null) {
                                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                    SplashScreenActivity.interstitialAd.show();

                                } else {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("frames_position", clickedPosition);
                                    activity.startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (SplashScreenActivity.interstitialAd != null) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("frames_position", clickedPosition);
                            activity.startActivity(intent);
                            finish();
                        }

                        // Stores the frame so later taps on it skip the prompt.
                        saveUnlockedPosition(clickedPosition);
                    } else {
                        // Closed before a reward: nothing is saved, and the frame stays locked.
                        showRewardedAd();
                        Toast.makeText(activity, "Watch Full video to unlock Photo Frame", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        }
    }

    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Installs the toolbar as the action bar with home, the up arrow and the title shown;
     * onOptionsItemSelected routes the up arrow to onBackPressed.
     */
    private void setupLayout() {

        setContentView(R.layout.select_frames);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        // Uses the same gating as a frame tap, but leaving only finishes this activity. Closing
        // the interstitial counts it, starts the timer and reloads with the request shared from
        // SplashScreenActivity.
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

        // The parentheses spell out the same precedence used in the tap handler: show a loaded
        // interstitial, otherwise finish directly.
        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
            if (SplashScreenActivity.interstitialAd != null) {
                if (SplashScreenActivity.interstitialAd.isLoaded()) {
                    SplashScreenActivity.interstitialAd.show();

                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features have to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_frames);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        this.setTitle("Select Frame");
        setupLayout();


        // Both views are in the layout, and one is made visible below depending on connectivity.
        frameGrid = (GridView) findViewById(R.id.gridview_frames_vertical);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();

        // Runs on both paths, but the grid path uses backgroundImageIds directly. Without slots, a
        // grid position equals the frame index.
        populateItems();

        // Offline: plain grid without ads; online: list with native ad slots.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {

            frameGrid.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // Taps on this path open the frame directly, with no lock check and no interstitial.
            gridAdapter = new ThumbnailAdapter(this,AquariumSettings.backgroundImageIds);
            frameGrid.setAdapter(gridAdapter);
            frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Vertical_frames.selectedFrame = position;
                    Intent i = new Intent(Vertical_frames.this, MainActivity.class);
                    i.putExtra("frames_position",position);
                    startActivity(i);
                    finish();
                }
            });

        } else {

            // Must come after populateItems, and loadFirstAd after this call, so that slot 8
            // exists when the first request is made.
            insertAdSlots();
            loadFirstAd();


            recyclerView.setHasFixedSize(true);
            frameGrid.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);


            recyclerAdapter = new FrameAdapter(this, itemIds, adItems, adFlags);

            // Ad cells span both columns and frames take one, so positions 0 to 7 fill four rows
            // of two and slot 8 takes a full row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (recyclerAdapter.getItemViewType(position)) {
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
            recyclerView.setAdapter(recyclerAdapter);


        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow takes the same interstitial path as the back button, followed by a fade
        // transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }
}
