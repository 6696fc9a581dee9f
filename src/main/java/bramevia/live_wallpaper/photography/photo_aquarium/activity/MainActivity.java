/*
 * Builds an aquarium scene editor: a chosen frame image as background, an optional overlay image
 * and an animated view of bubbles and fish, which can be saved as a PNG or handed to the system
 * live wallpaper picker. onCreate reads the default preferences and starts a background task that
 * decodes and scales every bubble and fish frame. Only when that task finishes is the animated
 * view created and given the stored settings; later preference changes reach it through the change
 * listener. Toolbar buttons set a pending action and play a bounce animation, and the action runs
 * when the animation ends. Frames whose index plus one is a multiple of four stay locked until a
 * rewarded video is watched, and the unlocked indices are kept as a JSON list in a separate
 * preference file.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumService;
import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.Settings_Activity_new;
import bramevia.live_wallpaper.photography.photo_aquarium.KprogressHUD.ProgressHud;
import bramevia.live_wallpaper.photography.photo_aquarium.KprogressHUD.ProgressHud.Style;
import bramevia.live_wallpaper.photography.photo_aquarium.selector.Effects.EffectType;
import bramevia.live_wallpaper.photography.photo_aquarium.selector.EffectAdapter;
import bramevia.live_wallpaper.photography.photo_aquarium.selector.EffectAdapter.EffectListener;
import bramevia.live_wallpaper.photography.photo_aquarium.touch.BubbleTouchListener;
import bramevia.live_wallpaper.photography.photo_aquarium.overlay.AquariumView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own listener for default preference changes, for the end of the shared
 * bounce animation and for picks in the overlay list, so all these callbacks share the fields
 * below and run on the UI thread.
 */
public class MainActivity extends Activity implements OnSharedPreferenceChangeListener,
        AnimationListener, EffectListener {

    /**
     * Decoded in LoadBitmapsTask just before updateFishSize, which takes its width and height as
     * the base for every fish frame size, so it must be set before that call.
     */
    public static Bitmap fishBitmap;
    /**
     * One rewarded video instance for the whole process: onCreate creates it and starts a first
     * load, and FrameAdapter replaces its listener each time it asks for another ad.
     */
    public static com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;

    /**
     * prefsRead is the default preference file; prefsWrite is one editor kept for every write to
     * it, and each put below is followed by its own apply or commit.
     */
    private SharedPreferences prefsRead;
    private Editor prefsWrite;
    private int screenWidth, screenHeight;
    private RecyclerView foregroundList;
    /**
     * Read from fore_ground in onResume; true re-applies the stored overlay id, false only hides
     * the overlay view.
     */
    boolean foregroundEnabled;
    /**
     * Raw bubble images; doInBackground adds them to bubbleBitmaps in the order 3, 2, 1, so index
     * 0 of that list holds waterbubble_3.
     */
    Bitmap bubbleBitmap1, bubbleBitmap2, bubbleBitmap3;
    private RelativeLayout saveRelative, saveDialog, backgroundLayout, foregroundLayout;
    private RelativeLayout mainRelative;
    ArrayList<Bitmap> bubbleBitmaps = new ArrayList<>();
    /**
     * Index of the frame used as background, shared with FrameAdapter, which draws the border on
     * the item at this index; onCreate starts it at the frame position from the intent.
     */
    public static int selectedFrame;

    /**
     * currentState holds one of the four values below; onBackPressed compares it with them to
     * close an open panel before leaving the screen.
     */
    private int currentState = 0;
    private int mainState = 1;
    private int backgroundsState = 2;
    private int foregroundsState = 3;
    private int doneState = 4;
    /**
     * Which toolbar action onAnimationEnd runs once the bounce finishes: 1 opens the photo picker,
     * 2 the background panel, 3 the overlay panel and 4 the settings screen.
     */
    private int pendingAction;
    ImageView backgroundView, foregroundView, galleryView;
    private LinearLayout doneLayout;
    private LinearLayout bottomLayout;
    private Animation slideRightOut, slideLeftIn;
    private Animation bounceAnimation, layoutDown, layoutUp, rightOut, rightIn;
    String bubbleSelection;
    /**
     * imagePrefix is part of every saved file name; maxImageSize is the longest side, in pixels, a
     * gallery photo may have before loadScaledBitmap subsamples it.
     */
    private String imagePrefix = "aquarium";
    private double maxImageSize = 1024;
    /**
     * Size every fish frame is scaled to, set by updateFishSize from fishBitmap and the fish size
     * setting.
     */
    private int fishWidth, fishHeight;
    /**
     * Eight frame lists filled in doInBackground and handed to the AquariumView constructor in a
     * fixed order, so a list's place in that call decides how the view uses it.
     */
    private ArrayList<Bitmap> fishAnimFrames, fishAnimFramesAlt;
    private ArrayList<Bitmap> fishFrames, fishLeftFrames, fishAnimRightFrames,
            fishRightTurnFrames, fishRightFrames, fishHeadFrames;
    private String bubbleDirection;
    /**
     * Overlay choice as a decimal string, where "0" means none; it is stored under
     * paper_foreground and parsed with Integer.parseInt in onCreate, so it must stay numeric.
     */
    String foregroundId;
    private int bubbleSize;
    private Bitmap galleryBitmap;
    private boolean touchBubbleEnabled;
    private String savedImagePath;
    Button addPhotoButton, backgroundsButton, foregroundsButton, fishesButton;
    int backgroundIndex;
    RelativeLayout pickDialog;
    Button saveImageButton, setWallButton;
    RelativeLayout mainLayout;
    private AquariumView aquariumView;
    /**
     * Index from the frames_position extra, default 0; it selects the first background from
     * backgroundImageIds and the initially bordered frame.
     */
    private int framePosition;
    /**
     * Shared by all three background tasks: each onPreExecute replaces it with a new spinner and
     * the matching post step dismisses whichever is stored here at that time.
     */
    private ProgressHud progressHud;
    private ContentResolver contentResolver;
    /**
     * Eight values read from seekbar1 to seekbar8 with default 2; the first four go to
     * setBubbleLimits and the last four to setFishLimits.
     */
    private int seekBarValue1, seekBarValue2, seekBarValue3, seekBarValue4, seekBarValue5, seekBarValue6,
            seekBarValue7, seekBarValue8;

    /**
     * Lists the twelve frames and handles taps: free frames are selected at once, locked ones are
     * selected only if their index is in the unlocked list, otherwise a dialog offers a rewarded
     * video whose completion unlocks and selects the frame.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        /**
         * Set to 1 by onRewarded and back to 0 once the frame is unlocked on close;
         * onRewardedVideoAdClosed reads it to tell a finished video from one closed early.
         */
        public int rewardEarned;
        /**
         * Indices already unlocked, reloaded from preferences at construction, on every tap and
         * after every unlock, so it follows what is stored rather than what is in memory.
         */
        ArrayList<Integer> fpos;
        List<FrameItem> frames = Collections.emptyList();
        Context context;
        /**
         * Frame last tapped; the reward callbacks unlock and select this index, so a tap on
         * another item between showing the ad and its close changes which frame is unlocked.
         */
        int selectedIndex;

        public FrameAdapter(List<FrameItem> frames, Context context) {
            fpos = new ArrayList<>();
            this.frames = frames;
            this.context = context;
            // Replaces the list built just above; loadFramePosition returns an empty list, never
            // null, when nothing is stored.
            fpos = loadFramePosition();
        }

        /**
         * Starts a load only when no ad is ready, then installs a listener on the shared instance,
         * replacing any earlier one. A failed load calls this method again straight away, so with
         * no ad to serve the loads repeat back to back.
         */
        private void loadRewardAd() {// load a reward ad if none is loaded yet
            if (!rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.loadAd(getString(R.string.adapter_rewarded_video_ad_unit_id),
                        new AdRequest.Builder().addTestDevice("853F93BAA31156A049D2A3159B754033").build());
            }
            rewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() // reward ad code
            {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    loadRewardAd();
                }

                @Override
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {// user earned reward
                    // The flag is set here and acted on only when the ad closes, since the reward
                    // can arrive while the video is still on screen.
                    rewardEarned = 1;
                    loadRewardAd();
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // A new load is requested first so the next locked frame has an ad ready. With
                    // the flag set, the frame becomes the selection, is shown as background and is
                    // written to the unlocked list; without it only a toast appears.
                    loadRewardAd();
                    if (rewardEarned == 1) {
                        selectedFrame = selectedIndex;
                        rewardEarned = 0;
                        backgroundView.setImageBitmap(
                                BitmapFactory.decodeResource(getResources(),
                                        AquariumSettings.backgroundImageIds[selectedIndex]));
                        // unlockFrame persists the index and refreshes the list, which redraws the
                        // border on the newly selected frame.
                        unlockFrame(selectedIndex);// unlock this frame using the position selected
                        // by user
                    } else {
                        loadRewardAd();// loading next reward ad
                        Toast.makeText(getApplicationContext(),
                                "Watch Full video to unlock Photo Frame", Toast.LENGTH_SHORT).show();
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

        /**
         * Inflates recycle_layout without attaching it, since RecyclerView attaches item views
         * itself; the holder finds its image by R.id.effect.
         */
        public FrameViewHolder createHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_layout, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHolder(parent, type);
        }

        public void bindFrame(FrameViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            // The frame list and AquariumSettings.backgroundImageIds share indices. The click
            // handlers decode backgroundImageIds[pos], while this line shows frames.get(pos), and
            // the two match because onCreate builds frames from backgroundImageIds 0 through 11.
            holder.image.setImageResource(frames.get(pos).frameRes);
            // The 9 pixel padding leaves a margin around the image where the border background of
            // the selected item shows.
            holder.image.setPadding(9, 9, 9, 9);

            // Clearing the background on other items is needed because holders are reused, and a
            // recycled holder may still carry the border from an earlier position.
            if (selectedFrame == pos) {
                holder.image.setBackgroundResource(R.drawable.boarder_bg);
            } else {
                holder.image.setBackgroundResource(0);
            }

            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedIndex = pos; // remember the tapped frame
                    // When online, an ad load starts as soon as a locked, not yet unlocked frame
                    // is tapped, so it may be ready by the time the dialog's positive button is
                    // pressed.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    fpos = loadFramePosition();
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                        // With twelve frames, indices 3, 7 and 11 give (index + 1) % 4 == 0 and
                        // are locked; index 4 gives 5 % 4 = 1 and is free.
                        if ((selectedIndex + 1) % 4 == 0)// every fourth frame is locked
                        {
                            if (!fpos.contains(selectedIndex)) {
                                loadRewardAd();// loading new ad
                            }
                        }
                    }

                    if ((selectedIndex + 1) % 4 == 0) // every fourth frame is locked
                    {
                        // An index found in fpos was unlocked earlier, so the frame is selected
                        // without any dialog.
                        if (fpos.contains(selectedIndex)) // if this frame is unlocked
                        {
                            selectedFrame = selectedIndex;
                            backgroundView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                    AquariumSettings.backgroundImageIds[pos]));
                        } else {
                            // The unlock dialog is full screen and not cancelable, so only its two
                            // buttons close it.
                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            dialog.setContentView(R.layout.cust_net);
                            ((TextView) dialog.findViewById(R.id.net))
                                    .setText(R.string.to_unlock_this_sticker_category_watch_this_addd);
                            dialog.setCancelable(false);
                            dialog.getWindow()
                                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.findViewById(R.id.positive_button)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // If an ad is ready it is shown and its listener
                                            // finishes the unlock on close; otherwise the user
                                            // gets a toast when online, or a second dialog when
                                            // offline.
                                            if (rewardedVideoAd.isLoaded())// reward ad loaded, so show it
                                            {
                                                rewardedVideoAd.show();// show the ad
                                            } else {
                                                // check internet connection
                                                if (isNetworkAvailable()) {
                                                    Toast.makeText(getApplicationContext(),
                                                            "No video to watch, try after sometime.",
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // This inner dialog reuses the name dialog; its own
                                                    // button dismisses only itself, while the dismiss
                                                    // after this block still refers to the outer unlock
                                                    // dialog.
                                                    final Dialog dialog = new Dialog(MainActivity.this);
                                                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                                    dialog.setContentView(R.layout.cust_no_net);
                                                    dialog.setCancelable(false);
                                                    dialog.getWindow()
                                                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialog.findViewById(R.id.positive_button)
                                                            .setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    dialog.show();
                                                }
                                            }
                                            // The outer unlock dialog closes in every branch,
                                            // whether the ad was shown or not.
                                            dialog.dismiss();
                                        }
                                    });

                            dialog.findViewById(R.id.negative_button)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                            // Returning here skips the refresh below, as the selection has not
                            // changed.
                            return;
                        }
                    } else {
                        selectedFrame = pos;
                        backgroundView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                AquariumSettings.backgroundImageIds[pos]));
                    }
                    // Rebinds every item so the border leaves the old selection and appears on the
                    // new one.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Reads the unlocked indices from the aquarium_frame_position file, where the default
         * string "null" stands for no stored list. Example: a stored value of "[3,7]" gives the
         * list [3, 7]; a missing key gives an empty list.
         */
        public ArrayList<Integer> loadFramePosition() {
            ArrayList<Integer> fpos1 = new ArrayList<>();
            SharedPreferences preferences = getSharedPreferences("aquarium_frame_position", MODE_PRIVATE);
            Gson gson = new Gson();
            String json = preferences.getString("aquarium_framepos", "null");
            if (!json.equals("null")) {
                Integer[] pt = gson.fromJson(json, Integer[].class);
                fpos1 = new ArrayList<>(Arrays.asList(pt));
            }
            return fpos1;
        }

        // unlock a frame and store its position
        public void unlockFrame(int id) {
            // The index is appended without checking for an existing entry, so the same index may
            // be stored twice; contains still answers correctly. Example: stored [3], unlocking 7
            // writes "[3,7]".
            ArrayList<Integer> framId = loadFramePosition();
            framId.add(id);
            SharedPreferences.Editor editor = getSharedPreferences("aquarium_frame_position", MODE_PRIVATE)
                    .edit();
            Gson gson = new Gson();
            String json = gson.toJson(framId);
            editor.putString("aquarium_framepos", json);

            // commit writes synchronously, so the reload just after reads the new list.
            editor.commit();
            fpos = loadFramePosition();
            notifyItemChanged(selectedIndex);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Twelve for the list built in onCreate, which also bounds the positions bindFrame can
            // receive.
            return frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
            // The cast holds because onCreateViewHolder returns only FrameViewHolder instances.
            bindFrame((FrameViewHolder) holder, i);

        }

        // inner class to hold a reference to each item of RecyclerView
        public class FrameViewHolder extends RecyclerView.ViewHolder {
            /**
             * The frame thumbnail, also the view that receives taps and the border background.
             */
            ImageView image;

            public FrameViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.effect);
            }
        }
    }

    /**
     * Holds one drawable resource id per list item; the enclosing adapter reads the private
     * frameRes directly, which Java allows between nested classes of the same outer class.
     */
    public class FrameItem {
        private int frameRes;

        FrameItem(int frameRes) {
            this.frameRes = frameRes;
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its measured size, four bytes per pixel, so a
     * 1080 x 1920 view takes about 8.3 MB. It must run on the UI thread after layout.
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the photo file twice: first only its bounds, then a decode with a power-of-two sample
     * size so the longest side lands near maxImageSize. An IOException gives null, which leaves
     * the gallery image view empty.
     */
    private Bitmap loadScaledBitmap(String path) {

        Uri uri = pathToUri(path);

        try {

            contentResolver = this.getContentResolver();

            // Check if we need to scale down the bitmap
            InputStream input = contentResolver.openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, o);

            if (input != null)
                input.close();

            // Example: a 4096 pixel side gives 1024 / 4096 = 0.25, log ratio 2, sample size 4 and
            // a 1024 side; 3000 gives 0.341, log ratio 1.55 rounded to 2, size 4 and 750; 2000
            // gives 0.512, ratio 0.97 rounded to 1, size 2 and 1000. Photos up to 1024 keep 0,
            // which BitmapFactory treats as 1, full size.
            int scale = 0;
            if (o.outHeight > maxImageSize || o.outWidth > maxImageSize) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(maxImageSize / Math.max(o.outHeight,
                        o.outWidth)) / Math.log(0.5)));
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            // The stream is opened again because the bounds pass already read the first one.
            input = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
            if (input != null)
                input.close();
            return bitmap;

        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Compresses to PNG, which is lossless, so the quality argument of 100 has no effect, and
     * returns the bytes as Base64 text so the image can be stored as a preference string.
     */
    public static String encodeBitmapToBase64(Bitmap toEncode) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        toEncode.compress(CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Showing re-applies the current overlay id, which also writes fore_ground; hiding changes
     * only the view's visibility and leaves the stored flag as it is.
     */
    private void updateForegroundVisibility(boolean show) {
        if (show) {
            applyForegroundById(foregroundId);
            foregroundView.setVisibility(View.VISIBLE);
        } else {
            foregroundView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the live wallpaper from a bitmap of the composed scene: onPreExecute shows a spinner on
     * the UI thread, doInBackground encodes and stores the image and launches the picker intent,
     * and onPostExecute dismisses the spinner.
     */
    private class SetWallpaperTask extends AsyncTask<String, Void, String> {

        /**
         * The drawing cache of mainRelative, built on the UI thread by the set wallpaper button
         * before this task starts.
         */
        private Bitmap bitmap;

        SetWallpaperTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected String setWallpaper(String... path) {

            // The bitmap is encoded before the cache is released on the UI thread, so the stored
            // PNG holds the scene as it was captured.
            String bgString = encodeBitmapToBase64(bitmap);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mainRelative.destroyDrawingCache();
                }
            });

            // Both values go to the default preferences with apply, which writes them to disk
            // asynchronously.
            prefsWrite.putString("paper_background", bgString).apply();
            prefsWrite.putString("paper_foreground", foregroundId).apply();

            Intent intent = new Intent();
            // On API 16 and up the intent names the wallpaper service directly; older versions get
            // the general live wallpaper chooser plus a custom toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // ComponentName expects the application package; here the Java package of
                // AquariumService is used, so the two must be the same.
                String pkg = AquariumService.class.getPackage().getName();
                String cls = AquariumService.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(pkg, cls));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                // the toast is made on the UI thread, as this runs on the task's thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.my_toast,
                                (ViewGroup) findViewById(R.id.custom_toast_layout));

                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();
                    }
                });
            }
            // Request code 0; onActivityResult handles only code 1, so the picker's result is not
            // read.
            startActivityForResult(intent, 0);

            return null;

        }

        protected void onWallpaperSet(String result) {
            progressHud.dismiss();
        }

        protected void updateProgress(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... params) {
            return setWallpaper(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onWallpaperSet(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {

            // The spinner appears before any work starts and dims the screen behind it by half.
            progressHud = ProgressHud.create(MainActivity.this).setStyle(Style.SPIN_DETERMINATE)
                    .setLabel("Setting Wallpaper").setDimAmount(0.5f);
            progressHud.show();

        }
    }

    /**
     * Saves the composed scene as a PNG in external storage, stores it as the wallpaper image in
     * preferences, then opens PhotoShare with the file path, possibly after an interstitial ad.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {

        /**
         * Captured in onPreExecute, on the UI thread, and only read in doInBackground after that.
         */
        private Bitmap bitmap;

        protected String saveImage(String... path) {

            // The same preference writes as SetWallpaperTask, so saving also updates the stored
            // wallpaper image and overlay.
            String bgString = encodeBitmapToBase64(bitmap);
            prefsWrite.putString("paper_background", bgString).apply();
            prefsWrite.putString("paper_foreground", foregroundId).apply();

            savedImagePath = saveBitmap(bitmap);
            // A failed write ends the task with null, so PhotoShare is never opened and
            // onSaveFinished shows its toast.
            if (savedImagePath == null) return null;
            // The gtgt key keeps the path of the last saved image.
            prefsWrite.putString("gtgt", savedImagePath).apply();

            // Each branch below opens PhotoShare exactly once: through the ad listener when a
            // loaded ad is shown, directly when the ad is not loaded or the gate is closed, or in
            // the else branch when there is no ad object.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SplashScreenActivity.interstitialAd != null) {
                        SplashScreenActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
                        {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent intent = new Intent(MainActivity.this, PhotoShare.class);
                                intent.putExtra("path", savedImagePath);
                                startActivity(intent);
                                SplashScreenActivity.adsShown++;
                                SplashScreenActivity.adTimer.start();
                                SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                            }
                        });
                    }
                    else
                    {
                        Intent intent = new Intent(MainActivity.this, PhotoShare.class);
                        intent.putExtra("path", savedImagePath);
                        startActivity(intent);
                    }
                    // The gate opens before the timer finishes only if no ad has been shown yet,
                    // and after it finishes only if at least one has. Example: timerFinished false
                    // and adsShown 0 shows a loaded ad.
                    if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0)
                            || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0))
                    {
                        if (SplashScreenActivity.interstitialAd != null)
                        {
                            if (SplashScreenActivity.interstitialAd.isLoaded()) {
                                SplashScreenActivity.interstitialAd.show();
                            } else {
                                Intent intent = new Intent(MainActivity.this, PhotoShare.class);
                                intent.putExtra("path", savedImagePath);
                                startActivity(intent);
                            }
                        }
                    }
                    else if (SplashScreenActivity.interstitialAd != null)
                    {
                        Intent intent = new Intent(MainActivity.this, PhotoShare.class);
                        intent.putExtra("path", savedImagePath);
                        startActivity(intent);
                    }
                }
            });

            return savedImagePath;

        }

        /**
         * Runs on the UI thread, so the toast can be made directly here.
         */
        protected void onSaveFinished(String result) {
            progressHud.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
            }
        }

        protected void updateProgress(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... params) {
            return saveImage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {

            progressHud = ProgressHud.create(MainActivity.this).setStyle(Style.SPIN_DETERMINATE)
                    .setLabel("Saving Image").setDimAmount(0.5f);
            progressHud.show();
            // The scene is drawn here, on the UI thread, at its measured size, so mainRelative
            // must have been laid out. Bitmap.createBitmap throws when either side is 0.
            bitmap = captureView(mainRelative);

        }
    }

    /**
     * Turns an absolute file path into a file scheme Uri for the content resolver.
     */
    private Uri pathToUri(String path) {
        File file = new File(path);

        return Uri.fromFile(file);
    }

    /**
     * Writes the bitmap as a PNG into a folder at the root of external storage, creating the
     * folder if needed. The name holds a random number from 0 to 9999, e.g. image_aquarium_42.png,
     * so a later save can replace an earlier file of the same name. Returns the absolute path, or
     * null on a write failure.
     */
    private String saveBitmap(Bitmap bitmap) {
        File folder = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Aquarium Live Wallpaper/");
        if (!folder.isDirectory())
        {
            folder.mkdirs();
        }
        Random rand = new Random();
        int n = rand.nextInt(10000);
        String fileName = "image_" + imagePrefix + "_" + n + ".png";

        File file = new File(folder, fileName);
        // An existing file with the chosen name is removed so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // a failed write leaves no file behind and no path to share
            file.delete();
            return null;
        }
        // The file is passed to the media scanner so it appears in gallery apps.
        MediaScannerConnection.scanFile(this, new String[]
                        {file.toString()} /* files */, null /* mimeTypes */,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        return file.getAbsolutePath();

    }

    /**
     * Shows a help dialog after a gallery photo is picked, unless show_dialog has been set to
     * false; ticking the checkbox and pressing OK stores false with commit, so the dialog does not
     * return.
     */
    private void showGifDialog() {
        boolean showDialog = prefsRead.getBoolean("show_dialog", true);
        if (showDialog) {
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_gif);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final WebView gifImage = (WebView) dialog.findViewById(R.id.dialog_gif);
            final CheckBox dontShow = (CheckBox) dialog.findViewById(R.id.dont_show_checkbox);// "don't show
            // me again"
            gifImage.getSettings().setDefaultZoom(ZoomDensity.FAR);
            // The asset base URL lets the relative image.gif inside the HTML load from the app's
            // assets folder.
            gifImage.loadDataWithBaseURL("file:///android_asset/", "<html>\n" + "<body bgcolor=\"white\">\n"
                    + "    <table width=\"100%\" height=\"100%\">\n" + "        <tr>\n"
                    + "            <td align=\"center\" valign=\"center\">\n" + "                <img src=\"image.gif\">\n"
                    + "            </td>\n" + "        </tr>\n" + "    </table>\n" + "</body>", "text/html", "utf-8", "");
            dialog.findViewById(R.id.ok_dialog).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dontShow.isChecked()) {
                        prefsWrite.putBoolean("show_dialog", false).commit();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private void applyForegroundById(String id) {
        // "0" hides the overlay and records fore_ground = false. "1" to "6" decode
        // foregroundImageIds at the same index and record true. Any other id leaves the view and
        // the preference as they are.
        switch (id) {
            case "0":
                foregroundView.setVisibility(View.INVISIBLE);
                prefsWrite.putBoolean("fore_ground", false).apply();
                break;
            // This case sets visibility before the bitmap while the others set it after; all run
            // in one UI thread pass, so the drawn result is the same.
            case "1": {
                Bitmap foregroundBitmap = decodeScaledResource(getResources(),
                        AquariumSettings.foregroundImageIds[1]);
                foregroundView.setVisibility(View.VISIBLE);
                try {
                    prefsWrite.putBoolean("fore_ground", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                foregroundView.setImageBitmap(foregroundBitmap);
            }
            break;
            case "2": {
                Bitmap foregroundBitmap = decodeScaledResource(getResources(),
                        AquariumSettings.foregroundImageIds[2]);
                foregroundView.setImageBitmap(foregroundBitmap);
                try {
                    prefsWrite.putBoolean("fore_ground", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                foregroundView.setVisibility(View.VISIBLE);
            }
            break;
            case "3": {
                Bitmap foregroundBitmap = decodeScaledResource(getResources(),
                        AquariumSettings.foregroundImageIds[3]);
                foregroundView.setImageBitmap(foregroundBitmap);
                try {
                    prefsWrite.putBoolean("fore_ground", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                foregroundView.setVisibility(View.VISIBLE);
            }
            break;
            case "4": {
                Bitmap foregroundBitmap = decodeScaledResource(getResources(),
                        AquariumSettings.foregroundImageIds[4]);
                foregroundView.setImageBitmap(foregroundBitmap);
                try {
                    prefsWrite.putBoolean("fore_ground", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                foregroundView.setVisibility(View.VISIBLE);
            }
            break;
            case "5": {
                Bitmap foregroundBitmap = decodeScaledResource(getResources(),
                        AquariumSettings.foregroundImageIds[5]);
                foregroundView.setImageBitmap(foregroundBitmap);
                try {
                    prefsWrite.putBoolean("fore_ground", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                foregroundView.setVisibility(View.VISIBLE);
            }
            break;
            case "6": {
                Bitmap foregroundBitmap = decodeScaledResource(getResources(),
                        AquariumSettings.foregroundImageIds[6]);
                foregroundView.setImageBitmap(foregroundBitmap);
                try {
                    prefsWrite.putBoolean("fore_ground", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                foregroundView.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainlayout);

        // The listener must be registered before any of the reads below can be changed from the
        // settings screen, and it stays registered until onDestroy unregisters it.
        prefsRead = PreferenceManager.getDefaultSharedPreferences(this);
        // This activity listens for changes to the default preferences until onDestroy. Changes
        // made on the settings screen therefore reach aquariumView while this activity is alive.
        prefsRead.registerOnSharedPreferenceChangeListener(this);
        prefsWrite = prefsRead.edit();

        // The rewarded instance is fetched with the application context and its first load starts
        // here, so an ad may already be ready when a locked frame is tapped.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        rewardedVideoAd.loadAd(getString(R.string.adapter_rewarded_video_ad_unit_id),
                new AdRequest.Builder().addTestDevice("853F93BAA31156A049D2A3159B754033").build());

        pickDialog = (RelativeLayout) findViewById(R.id.pick_dialog);
        saveImageButton = (Button) findViewById(R.id.save_image_btn);
        setWallButton = (Button) findViewById(R.id.setwall_btn);

        // READ THE SEEKBAR VALUES FROM SHARED PREFS
        seekBarValue1 = prefsRead.getInt("seekbar1", 2);
        seekBarValue2 = prefsRead.getInt("seekbar2", 2);
        seekBarValue3 = prefsRead.getInt("seekbar3", 2);
        seekBarValue4 = prefsRead.getInt("seekbar4", 2);
        seekBarValue5 = prefsRead.getInt("seekbar5", 2);
        seekBarValue6 = prefsRead.getInt("seekbar6", 2);
        seekBarValue7 = prefsRead.getInt("seekbar7", 2);
        seekBarValue8 = prefsRead.getInt("seekbar8", 2);
        // Defaults: bubble size 0, fish size 10, fish speed 60. Fish size and speed live in static
        // AquariumSettings fields, which LoadBitmapsTask and the animated view read later.
        bubbleSize = prefsRead.getInt("bubblesize", 0); // bubble size
        AquariumSettings.fishSize = prefsRead.getInt("fishsize", 10);
        AquariumSettings.fishSpeed = prefsRead.getInt("fishspeed", 60);
        // Screen size in pixels, used by computeScale and passed to AquariumView as its drawing
        // bounds.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        mainLayout = (RelativeLayout) findViewById(R.id.main);

        bubbleDirection = prefsRead.getString("bubble_direction", "2");
        bubbleSelection = prefsRead.getString("bubble_selection", "0");
        AquariumSettings.bubbleNumber = prefsRead.getInt("bubblenumber", 50);
        touchBubbleEnabled = prefsRead.getBoolean("touchbubble", true);

        // Every screen starts in the main state, with no side panel open.
        currentState = mainState;
        // INITIALIZING ANIMATION OBJECT FOR CLICKING BUTTON
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // One animation object serves all four toolbar buttons, with this activity as its
        // listener; pendingAction tells onAnimationEnd which button started it.
        bounceAnimation.setAnimationListener(this);
        // LOADING THE ANIMATIONS
        layoutUp = AnimationUtils.loadAnimation(this, R.anim.layout_up);
        layoutDown = AnimationUtils.loadAnimation(this, R.anim.layout_down);

        rightOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
        rightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);

        // INITIALIZING WIDGETS FROM LAYOUT FILE
        backgroundView = (ImageView) findViewById(R.id.backgroundimage);
        foregroundView = (ImageView) findViewById(R.id.foregroundimage);

        backgroundsButton = (Button) findViewById(R.id.backgrounds);
        foregroundsButton = (Button) findViewById(R.id.foregrounds);

        mainRelative = (RelativeLayout) findViewById(R.id.mainrelative);

        addPhotoButton = (Button) findViewById(R.id.addphoto);
        galleryView = (ImageView) findViewById(R.id.galleryimage);

        fishesButton = (Button) findViewById(R.id.fishes);

        Intent intent = getIntent();
        // Default 0; the value must be a valid index into backgroundImageIds, as it is used
        // without a range check.
        framePosition = intent.getIntExtra("frames_position", 0);
        backgroundView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                AquariumSettings.backgroundImageIds[framePosition]));

        saveRelative = (RelativeLayout) findViewById(R.id.saverelative);

        /* Backgrounds */

        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        saveDialog = (RelativeLayout) findViewById(R.id.savedialog);
        RecyclerView backgroundsList = (RecyclerView) findViewById(R.id.background_bgs);
        // The frame list scrolls horizontally; the overlay list built below scrolls vertically.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(MainActivity.this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        backgroundsList.setLayoutManager(horizontalLayoutManager);

        // Exactly twelve frames are listed, which sets the index range 0..11 that both the adapter
        // and the lock rule work with. framePosition from the intent must fall in this range, or
        // backgroundImageIds lookups fail.
        List<FrameItem> frames = new ArrayList<>();
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[0]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[1]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[2]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[3]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[4]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[5]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[6]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[7]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[8]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[9]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[10]));
        frames.add(new FrameItem(AquariumSettings.backgroundImageIds[11]));
        // The adapter constructor reads the unlocked list from preferences at once.
        FrameAdapter backgroundsAdapter = new FrameAdapter(frames, MainActivity.this);
        backgroundsList.setAdapter(backgroundsAdapter);

        // Items are bound at the first layout pass, after onCreate returns, so the border already
        // reflects this value.
        selectedFrame = framePosition;

        // Default "1" selects the first overlay when nothing is stored; this id also sets which
        // thumbnail EffectAdapter starts on.
        foregroundId = prefsRead.getString("paper_foreground", "1");

        foregroundLayout = (RelativeLayout) findViewById(R.id.foreground_layout);
        foregroundList = (RecyclerView) findViewById(R.id.foreground_bgs);
        LinearLayoutManager foregroundLayoutManager = new LinearLayoutManager(MainActivity.this,
                LinearLayoutManager.VERTICAL, false);
        foregroundList.setLayoutManager(foregroundLayoutManager);

        // Six thumbnails: index 0 stands for no overlay and indices 1 to 5 for overlay images,
        // matching the ids that applyForegroundById handles.
        int[] foregroundThumbIds = new int[]{R.mipmap.noframe, R.drawable.fg1, R.drawable.fg2, R.drawable.fg3,
                R.drawable.fg4, R.drawable.fg5};

        EffectAdapter foregroundAdapter = new EffectAdapter(MainActivity.this, foregroundThumbIds,
                EffectType.FOREGROUNDS, Integer.parseInt(foregroundId),1);
        foregroundList.setAdapter(foregroundAdapter);

        addPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo picker opens from onAnimationEnd once the bounce is over, not in this
                // handler.
                pendingAction = 1;
                addPhotoButton.startAnimation(bounceAnimation);
            }
        });

        backgroundsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                backgroundsButton.startAnimation(bounceAnimation);
                pendingAction = 2;
                // The state changes on the click, while the panel itself opens later in
                // onAnimationEnd.
                currentState = backgroundsState;

            }
        });

        foregroundsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                foregroundsButton.startAnimation(bounceAnimation);
                pendingAction = 3;
                currentState = foregroundsState;

            }
        });

        // The loader runs in the background while the overlay is applied on the UI thread; the
        // animated view is added only when the loader finishes.
        new LoadBitmapsTask().execute();
        applyForegroundById(foregroundId);

        fishesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 4;
                fishesButton.startAnimation(bounceAnimation);
            }
        });

        slideLeftIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideRightOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        doneLayout = (LinearLayout) findViewById(R.id.done);

        doneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The done button toggles the save and set wallpaper dialog, sliding it in or out.
                if (pickDialog.getVisibility() == View.INVISIBLE) {
                    pickDialog.setVisibility(View.VISIBLE);
                    pickDialog.startAnimation(
                            AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_left_in));
                    currentState = doneState;
                } else {
                    pickDialog.setVisibility(View.INVISIBLE);
                    pickDialog.startAnimation(
                            AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_right_out));
                }

            }
        });

        setWallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                pickDialog.setVisibility(View.INVISIBLE);
                // The drawing cache is built here on the UI thread; SetWallpaperTask encodes it
                // later on its worker thread.
                mainRelative.setDrawingCacheEnabled(true);
                mainRelative.buildDrawingCache();

                new SetWallpaperTask(mainRelative.getDrawingCache()).execute();

            }
        });
        saveImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is hidden before the task starts; SaveImageTask.onPreExecute then
                // captures the scene at its measured size.
                pickDialog.setVisibility(View.INVISIBLE);
                new SaveImageTask().execute();

            }
        });

    }

    /**
     * Picks a scale that fills the screen height and makes the width at least twice the screen
     * width. Example: screen 1080 x 1920, image 800 x 1200: 1920 / 1200 = 1.6, and 1.6 x 800 =
     * 1280 is less than 2160, so scale becomes 2160 / 800 = 2.7.
     */
    float computeScale(int w, int h) {

        float scale = screenHeight / (float) h;

        Log.i("IL", w + " " + h + " " + scale);

        if (scale * w < screenWidth * 2)
            scale = (screenWidth * 2) / (float) w;

        return scale;
    }

    /**
     * Reads the image bounds first to compute the target size, then decodes at full size and
     * scales. Example: 800 x 1200 on a 1080 x 1920 screen becomes 2160 x 3240, about 28 MB at four
     * bytes per pixel.
     */
    public Bitmap decodeScaledResource(Resources res, int resID) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resID, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        float scale = computeScale(imageWidth, imageHeight);

        int w = (int) (imageWidth * scale);
        int h = (int) (imageHeight * scale);

        options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // On OutOfMemoryError this gives up and returns null, so the image view stays empty
        // rather than the UI thread waiting for memory.
        try {
            Bitmap b = BitmapFactory.decodeResource(res, resID, options);
            // The filter flag is false, so scaling uses nearest neighbour sampling rather than
            // smoothing.
            return Bitmap.createScaledBitmap(b, w, h, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    // AsyncTask used loading the images
    private class LoadBitmapsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Decodes everything off the UI thread. The order matters: fishBitmap comes first, then
         * updateFishSize sets the frame size, then each frame list is decoded and scaled to that
         * size.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            bubbleBitmap3 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.waterbubble_3);
            bubbleBitmap2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.waterbubble_2);
            bubbleBitmap1 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.waterbubble_1);
            fishBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.fish1);

            updateFishSize(AquariumSettings.fishSize);

            // Each resource appears twice in a row, so every list holds two bitmaps per image.
            // Counts: 24 here, then 30, 20, 40, 32, 20, 20 and 20, 206 bitmaps in all.
            final int fishAnimRightFrameIds[] = {R.drawable.fishanimr1,
                    R.drawable.fishanimr1, R.drawable.fishanimr2,
                    R.drawable.fishanimr2, R.drawable.fishanimr3,
                    R.drawable.fishanimr3, R.drawable.fishanimr4,
                    R.drawable.fishanimr4, R.drawable.fishanimr5,
                    R.drawable.fishanimr5, R.drawable.fishanimr6,
                    R.drawable.fishanimr6, R.drawable.fishanimr7,
                    R.drawable.fishanimr7, R.drawable.fishanimr8,
                    R.drawable.fishanimr8, R.drawable.fishanimr9,
                    R.drawable.fishanimr9, R.drawable.fishanimr10,
                    R.drawable.fishanimr10, R.drawable.fishanimr11,
                    R.drawable.fishanimr11, R.drawable.fishanimr12,
                    R.drawable.fishanimr12};

            final int fishAnimRightTurnFrameIds[] = {
                    R.drawable.fishanimrt1, R.drawable.fishanimrt1,
                    R.drawable.fishanimrt2, R.drawable.fishanimrt2,
                    R.drawable.fishanimrt3, R.drawable.fishanimrt3,
                    R.drawable.fishanimrt4, R.drawable.fishanimrt4,
                    R.drawable.fishanimrt5, R.drawable.fishanimrt5,
                    R.drawable.fishanimrt6, R.drawable.fishanimrt6,
                    R.drawable.fishanimrt7, R.drawable.fishanimrt7,
                    R.drawable.fishanimrt8, R.drawable.fishanimrt8,
                    R.drawable.fishanimrt9, R.drawable.fishanimrt9,
                    R.drawable.fishanimrt10, R.drawable.fishanimrt10,
                    R.drawable.fishanimrt11, R.drawable.fishanimrt11,
                    R.drawable.fishanimrt12, R.drawable.fishanimrt12,
                    R.drawable.fishanimrt13, R.drawable.fishanimrt13,
                    R.drawable.fishanimrt14, R.drawable.fishanimrt14,
                    R.drawable.fishanimrt15, R.drawable.fishanimrt15};

            final int fishRightFrameIds[] = {R.drawable.fishr1, R.drawable.fishr1,
                    R.drawable.fishr2, R.drawable.fishr2, R.drawable.fishr3,
                    R.drawable.fishr3, R.drawable.fishr4, R.drawable.fishr4,
                    R.drawable.fishr5, R.drawable.fishr5, R.drawable.fishr6,
                    R.drawable.fishr6, R.drawable.fishr7, R.drawable.fishr7,
                    R.drawable.fishr8, R.drawable.fishr8, R.drawable.fishr9,
                    R.drawable.fishr9, R.drawable.fishr10, R.drawable.fishr10,};

            final int fishHeadFrameIds[] = {R.drawable.fishh1, R.drawable.fishh1,
                    R.drawable.fishh2, R.drawable.fishh2, R.drawable.fishh3,
                    R.drawable.fishh3, R.drawable.fishh4, R.drawable.fishh4,
                    R.drawable.fishh5, R.drawable.fishh5, R.drawable.fishh6,
                    R.drawable.fishh6, R.drawable.fishh7, R.drawable.fishh7,
                    R.drawable.fishh8, R.drawable.fishh8, R.drawable.fishh9,
                    R.drawable.fishh9, R.drawable.fishh10, R.drawable.fishh10,
                    R.drawable.fishh11, R.drawable.fishh11, R.drawable.fishh12,
                    R.drawable.fishh12, R.drawable.fishh13, R.drawable.fishh13,
                    R.drawable.fishh14, R.drawable.fishh14, R.drawable.fishh15,
                    R.drawable.fishh15, R.drawable.fishh16, R.drawable.fishh16,
                    R.drawable.fishh17, R.drawable.fishh17, R.drawable.fishh18,
                    R.drawable.fishh18, R.drawable.fishh19, R.drawable.fishh19,
                    R.drawable.fishh20, R.drawable.fishh20};

            final int fishAnimFrameIds[] = {R.drawable.fishanim_1, R.drawable.fishanim_1,
                    R.drawable.fishanim_2, R.drawable.fishanim_2,
                    R.drawable.fishanim_3, R.drawable.fishanim_3,
                    R.drawable.fishanim_4, R.drawable.fishanim_4,
                    R.drawable.fishanim_5, R.drawable.fishanim_5,
                    R.drawable.fishanim_6, R.drawable.fishanim_6,
                    R.drawable.fishanim_7, R.drawable.fishanim_7,
                    R.drawable.fishanim_8, R.drawable.fishanim_8,
                    R.drawable.fishanim_9, R.drawable.fishanim_9,
                    R.drawable.fishanim_10, R.drawable.fishanim_10,
                    R.drawable.fishanim_11, R.drawable.fishanim_11,
                    R.drawable.fishanim_12, R.drawable.fishanim_12,
                    R.drawable.fishanim_13, R.drawable.fishanim_13,
                    R.drawable.fishanim_14, R.drawable.fishanim_14,
                    R.drawable.fishanim_15, R.drawable.fishanim_15,
                    R.drawable.fishanim_16, R.drawable.fishanim_16};

            final int fishAnimAltFrameIds[] = {R.drawable.fishanim1, R.drawable.fishanim1,
                    R.drawable.fishanim2, R.drawable.fishanim2,
                    R.drawable.fishanim3, R.drawable.fishanim3,
                    R.drawable.fishanim4, R.drawable.fishanim4,
                    R.drawable.fishanim5, R.drawable.fishanim5,
                    R.drawable.fishanim6, R.drawable.fishanim6,
                    R.drawable.fishanim7, R.drawable.fishanim7,
                    R.drawable.fishanim8, R.drawable.fishanim8,
                    R.drawable.fishanim9, R.drawable.fishanim9,
                    R.drawable.fishanim10, R.drawable.fishanim10,};

            final int fishFrameIds[] = {R.drawable.fish1, R.drawable.fish1,
                    R.drawable.fish2, R.drawable.fish2, R.drawable.fish3,
                    R.drawable.fish3, R.drawable.fish4, R.drawable.fish4,
                    R.drawable.fish5, R.drawable.fish5, R.drawable.fish6,
                    R.drawable.fish6, R.drawable.fish7, R.drawable.fish7,
                    R.drawable.fish8, R.drawable.fish8, R.drawable.fish9,
                    R.drawable.fish9, R.drawable.fish10, R.drawable.fish10,};

            final int fishLeftFrameIds[] = {R.drawable.fishl1, R.drawable.fishl1,
                    R.drawable.fishl2, R.drawable.fishl2, R.drawable.fishl3,
                    R.drawable.fishl3, R.drawable.fishl4, R.drawable.fishl4,
                    R.drawable.fishl5, R.drawable.fishl5, R.drawable.fishl6,
                    R.drawable.fishl6, R.drawable.fishl7, R.drawable.fishl7,
                    R.drawable.fishl8, R.drawable.fishl8, R.drawable.fishl9,
                    R.drawable.fishl9, R.drawable.fishl10, R.drawable.fishl10};

            // The bubble list is filled here, off the UI thread, before the animated view that
            // reads it exists.
            bubbleBitmaps.add(bubbleBitmap3);
            bubbleBitmaps.add(bubbleBitmap2);
            bubbleBitmaps.add(bubbleBitmap1);

            fishAnimFrames = new ArrayList<>();

            for (int frameId : fishAnimFrameIds) {
                // Each frame is decoded at full size and then scaled with filtering to fishWidth
                // by fishHeight, so all frames of every list end up the same size.
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameId),
                        fishWidth, fishHeight, true);
                fishAnimFrames.add(frame);
            }

            fishAnimFramesAlt = new ArrayList<>();

            for (int frameId : fishAnimAltFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameId),
                        fishWidth, fishHeight, true);
                fishAnimFramesAlt.add(frame);
            }

            fishFrames = new ArrayList<>();

            for (int frameId : fishFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameId),
                        fishWidth, fishHeight, true);
                fishFrames.add(frame);
            }

            fishLeftFrames = new ArrayList<>();

            for (int frameRes : fishLeftFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameRes),
                        fishWidth, fishHeight, true);
                fishLeftFrames.add(frame);
            }

            fishAnimRightFrames = new ArrayList<>();

            for (int frameId : fishAnimRightFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameId),
                        fishWidth, fishHeight, true);
                fishAnimRightFrames.add(frame);
            }

            fishRightTurnFrames = new ArrayList<>();

            for (int frameId : fishAnimRightTurnFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameId),
                        fishWidth, fishHeight, true);
                fishRightTurnFrames.add(frame);
            }

            fishRightFrames = new ArrayList<>();

            for (int frameId : fishRightFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameId),
                        fishWidth, fishHeight, true);
                fishRightFrames.add(frame);
            }

            fishHeadFrames = new ArrayList<>();

            for (int frameRes : fishHeadFrameIds) {
                Bitmap frame = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), frameRes),
                        fishWidth, fishHeight, true);
                fishHeadFrames.add(frame);
            }

            return null;
        }

        /**
         * Runs on the UI thread: it dismisses the loading spinner, creates the animated view with
         * the decoded frames and applies every stored setting to it, since preference changes that
         * arrived earlier did not reach it.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            progressHud.dismiss();

            aquariumView = new AquariumView(MainActivity.this, bubbleBitmaps,
                    fishAnimFrames, screenWidth, screenHeight, fishAnimFramesAlt,
                    fishFrames, fishLeftFrames, fishAnimRightFrames,
                    fishRightTurnFrames, fishRightFrames, fishHeadFrames);
            // The view is added last to mainLayout, so it draws above everything added before it.
            mainLayout.addView(aquariumView);
            aquariumView.setBitmap(bubbleSelection);
            aquariumView.configure(bubbleDirection, touchBubbleEnabled,
                    bubbleSize);
            aquariumView.setBubbleLimits(seekBarValue1, seekBarValue2,
                    seekBarValue3, seekBarValue4);
            aquariumView.setFishLimits(seekBarValue5, seekBarValue6,
                    seekBarValue7, seekBarValue8);
            aquariumView.setSize(AquariumSettings.fishSize);
            aquariumView.setSpeed(AquariumSettings.fishSpeed);

            // The panels are brought to the front so the animated view added just above does not
            // cover them.
            backgroundLayout.bringToFront();
            foregroundLayout.bringToFront();
            bottomLayout.bringToFront();

            // Elevation keeps the three panels above the animated view on API 21 and later, where
            // z order also follows elevation.
            ViewCompat.setElevation(bottomLayout, 1f);
            ViewCompat.setElevation(backgroundLayout, 1f);
            ViewCompat.setElevation(foregroundLayout, 1f);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressHud = ProgressHud.create(MainActivity.this).setStyle(Style.SPIN_DETERMINATE)
                    .setLabel("Loading...").setDimAmount(0.5f);
            progressHud.show();

        }
    }

    /**
     * Maps the fish size setting to a scale factor in bands of five: 0 to 5 gives 0.40, 6 to 10
     * gives 0.45, up to 26 to 30 giving 0.75, and any value outside 0 to 30 keeps 0.2. Example:
     * size 10 and a 200 x 100 fishBitmap give 90 x 45.
     */
    public void updateFishSize(int val) {
        float scale = 0.2f;

        if (0 <= val && val <= 5){
            scale = 0.40f;
        }else if (6 <= val && val <=10) {
            scale = 0.45f;
        } else if (11 <= val && val <= 15) {
            scale = 0.5f;
        } else if (16 <= val && val <= 20) {
            scale = 0.65f;
        } else if (21 <= val && val <= 25) {
            scale = 0.7f;
        } else if (26 <= val && val <= 30) {
            scale = 0.75f;
        }

        fishWidth = (int) (fishBitmap.getWidth() * scale);
        fishHeight = (int) (fishBitmap.getHeight() * scale);

        // createScaledBitmap needs sides above zero, so a side that rounds down to 0 falls back to
        // half the original size for both sides.
        if (fishWidth == 0 || fishHeight == 0) {
            fishWidth = fishBitmap.getWidth() / 2;
            fishHeight = fishBitmap.getHeight() / 2;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so preference changes stop reaching this destroyed
        // activity.
        prefsRead.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery pick started in onAnimationEnd; other codes, such as 0
        // from the wallpaper intent, are not handled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // The path is read from the first row. With no cursor, no row or no path the
                    // photo stays as it was.
                    if (cursor == null) return;
                    String picturePath = cursor.moveToFirst() ? cursor.getString(
                            cursor.getColumnIndex(filePathColumn[0])) : null;
                    cursor.close();
                    if (picturePath == null) return;
                    // loadScaledBitmap may return null, which leaves the gallery image view empty.
                    galleryBitmap = loadScaledBitmap(picturePath);
                    galleryView.setImageBitmap(galleryBitmap);
                    // The bubble touch listener is attached once a photo is shown, then the help
                    // dialog appears if it is still enabled.
                    galleryView.setOnTouchListener(new BubbleTouchListener());
                    showGifDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Default true, so the overlay shows until it is explicitly turned off.
        foregroundEnabled = prefsRead.getBoolean("fore_ground", true);
        updateForegroundVisibility(foregroundEnabled);

    }

    /**
     * Runs the action stored in pendingAction once the bounce animation ends; every case first
     * slides the save dialog out if it is open.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        switch (pendingAction) {
            case 1:
                if (pickDialog.getVisibility() == View.VISIBLE) {
                    pickDialog.setVisibility(View.INVISIBLE);
                    pickDialog.startAnimation(
                            AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
                }
                // Opens the system image picker with request code 1, which onActivityResult
                // expects.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.bottom_in, R.anim.top_in);
                break;
            case 2:
                if (pickDialog.getVisibility() == View.VISIBLE) {
                    pickDialog.setVisibility(View.INVISIBLE);
                    pickDialog.startAnimation(
                            AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
                }
                doneLayout.setVisibility(View.INVISIBLE);
                // The background panel slides up while the toolbar slides down, and the done
                // button is hidden until back closes the panel.
                backgroundLayout.startAnimation(layoutUp);
                backgroundLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(layoutDown);
                bottomLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                if (pickDialog.getVisibility() == View.VISIBLE) {
                    pickDialog.setVisibility(View.INVISIBLE);
                    pickDialog.startAnimation(
                            AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
                }
                doneLayout.setVisibility(View.INVISIBLE);
                // The overlay panel slides in from the side; onBackPressed reverses it with
                // rightOut.
                foregroundLayout.startAnimation(rightIn);
                foregroundLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(layoutDown);
                bottomLayout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                if (pickDialog.getVisibility() == View.VISIBLE) {
                    pickDialog.setVisibility(View.INVISIBLE);
                    pickDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
                }

                // The settings screen is gated by the same interstitial rule as saving: it opens
                // on ad close when a loaded ad is shown, otherwise directly.
                if(SplashScreenActivity.interstitialAd != null)
                {
                    SplashScreenActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
                    {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(new Intent(MainActivity.this, Settings_Activity_new.class));
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            SplashScreenActivity.adsShown++;
                            SplashScreenActivity.adTimer.start();
                            // A new interstitial load is requested after each close so the next
                            // gated action may have one ready.
                            AdRequest adRequest = new AdRequest.Builder().addTestDevice("853F93BAA31156A049D2A3159B754033")
                                    .build();
                            SplashScreenActivity.interstitialAd.loadAd(adRequest);
                        }
                    });
                }
                else
                {
                    startActivity(new Intent(this, Settings_Activity_new.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }

                if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0)
                        || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
                    if (SplashScreenActivity.interstitialAd != null) {
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                        } else {
                            startActivity(new Intent(MainActivity.this, Settings_Activity_new.class));
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                } else if (SplashScreenActivity.interstitialAd != null) {
                    startActivity(new Intent(MainActivity.this, Settings_Activity_new.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Updates the fields and static settings for the known keys; for keys the view handles
     * directly it also calls the view, and after the switch the bubble and fish settings are
     * pushed again. Unknown keys fall through to that common step.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        switch (key) {
            case "paper_foreground":
                foregroundId = sharedPreferences.getString(key, "1");
                applyForegroundById(foregroundId);
                break;
            case "bubblenumber":
                // Default 15 here, while onCreate reads the same key with default 50, so a removed
                // key gives different values on the two paths.
                AquariumSettings.bubbleNumber = sharedPreferences.getInt(key, 15);
                break;
            case "bubble_selection":
                bubbleSelection = sharedPreferences.getString(key, "0");
                aquariumView.setBitmap(bubbleSelection);
                break;
            case "bubble_direction":
                bubbleDirection = sharedPreferences.getString(key, "0");
                break;
            case "touchbubble":
                touchBubbleEnabled = sharedPreferences.getBoolean(key, true);
                break;
            case "bubblesize":
                bubbleSize = sharedPreferences.getInt(key, 0);
                break;
            case "seekbar1":
                seekBarValue1 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar2":
                seekBarValue2 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar3":
                seekBarValue3 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar4":
                seekBarValue4 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar5":
                seekBarValue5 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar6":
                seekBarValue6 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar7":
                seekBarValue7 = sharedPreferences.getInt(key, 2);
                break;
            case "seekbar8":
                seekBarValue8 = sharedPreferences.getInt(key, 2);
                break;
            case "fishspeed":
                AquariumSettings.fishSpeed = sharedPreferences.getInt(key, 60);
                aquariumView.setSpeed(AquariumSettings.fishSpeed);
                break;
            case "fishsize":
                AquariumSettings.fishSize = sharedPreferences.getInt(key, 10);
                aquariumView.setSize(AquariumSettings.fishSize);
                break;
            default:
                break;
        }

        // These calls need aquariumView to exist, and it is created only in
        // LoadBitmapsTask.onPostExecute, which applies the fields above itself.
        if (aquariumView == null) return;
        aquariumView.configure(bubbleDirection, touchBubbleEnabled, bubbleSize);
        aquariumView.setBubbleLimits(seekBarValue1, seekBarValue2, seekBarValue3,
                seekBarValue4);
        aquariumView.setFishLimits(seekBarValue5, seekBarValue6,
                seekBarValue7, seekBarValue8);

    }

    @Override
    public void onBackgroundSelected(int item) {
        backgroundIndex = item;
        backgroundView.setImageBitmap(
                decodeScaledResource(getResources(), AquariumSettings.backgroundImageIds[backgroundIndex]));
        prefsWrite.putInt("background", backgroundIndex).apply();
    }

    @Override
    public void onForegroundSelected(int item) {
        foregroundId = String.valueOf(item);
        applyForegroundById(foregroundId);
        prefsWrite.putString("paper_foreground", foregroundId).apply();
    }

    /**
     * Returns true while a network is connected or connecting; null info from the connectivity
     * service means no network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connection = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connection.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Back closes whichever panel is open, in order: background panel, overlay panel, then save
     * dialog, returning to the main state; only with none open does the screen finish, possibly
     * after an interstitial ad.
     */
    @Override
    public void onBackPressed() {
        if (currentState == backgroundsState) {
            backgroundLayout.setVisibility(View.INVISIBLE);
            backgroundLayout.startAnimation(layoutDown);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.startAnimation(layoutUp);
            doneLayout.setVisibility(View.VISIBLE);
            currentState = mainState;
        } else if (currentState == foregroundsState) {
            foregroundLayout.setVisibility(View.INVISIBLE);
            foregroundLayout.startAnimation(rightOut);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.startAnimation(layoutUp);
            doneLayout.setVisibility(View.VISIBLE);
            currentState = mainState;
        } else if (pickDialog.getVisibility() == View.VISIBLE) {
            pickDialog.setVisibility(View.INVISIBLE);
            pickDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
            currentState = mainState;
        } else {
            if(SplashScreenActivity.interstitialAd != null)
            {
                SplashScreenActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
                {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The ad close counts as one more shown ad, restarts the timer and loads
                        // the next interstitial after finishing.
                        finish();
                        SplashScreenActivity.adsShown++;
                        SplashScreenActivity.adTimer.start();
                        SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                    }
                });
            }
            else
            {
                finish();
            }
            // Same gate as saving and settings: before the timer ends only the first ad is shown,
            // after it ends only once an ad has been shown.
            if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0))
            {
                if (SplashScreenActivity.interstitialAd != null)
                {
                    if (SplashScreenActivity.interstitialAd.isLoaded()) {
                        SplashScreenActivity.interstitialAd.show();
                    }
                    else
                    {
                        finish();
                    }
                }
            }
            else
            {
                finish();
            }


        }
    }

}
