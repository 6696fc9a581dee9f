/*
 * Shows one image full-screen and lets the user share it, delete it or set it as the app's live
 * wallpaper background. The intent extra "from" picks the source: "gallery" means the image at the
 * passed position in Gallery.imagePaths, and any other value means a direct file path, with the
 * delete button hidden. Deleting a gallery image removes the file and its path entry and reopens
 * Gallery. Setting the wallpaper runs SetWallpaperTask, which stores the image as Base64 in the
 * default shared preferences and then opens the system live-wallpaper picker. Leaving goes through
 * onBackPressed, which may first show the interstitial held by SplashScreenActivity.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.creations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumService;
import bramevia.live_wallpaper.photography.photo_aquarium.KprogressHUD.ProgressHud;
import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.MainActivity;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.SplashScreenActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.IOException;

public class ImageViewer extends AppCompatActivity {
    int position;
    ImageView imageView;
    DisplayMetrics displayMetrics;
    int screenWidth,screenHeight;
    Point screenSize;
    String category;
    private ProgressHud progressHud;
    private LinearLayout shareButton, deleteButton, wallpaperButton;
    private String filePath, source;
    private boolean isBusy = false;



    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.img_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Image Viewer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /**
     * Removes the MediaStore row whose DATA column equals the file's path. The canonical path is
     * tried first, falling back to the absolute path when canonicalization throws. If no row
     * matched and the absolute path differs, for example through a symbolic link, the absolute
     * path is tried too. The file on disk is not touched.
     */
    public static void deleteFromMediaStore(final ContentResolver resolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * On Android 6.0 (API 23) and later, the file is exposed through a FileProvider content URI
     * whose authority must match a provider declared in the manifest; earlier versions send a
     * plain file URI.
     */
    public void shareImage(String fileType) {
        File imageFileToShare = new File(filePath);
        Uri shareUri;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(fileType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        shareUri = FileProvider.getUriForFile(getApplicationContext(), "bramevia.live_wallpaper.photography.photo_aquarium.provider", imageFileToShare);

    }else{
        shareUri = Uri.fromFile(imageFileToShare);
    }

        // Only the app the user picks in the chooser gets read access to the URI, and only for as
        // long as its activity runs: the chooser hands the grant flag on to the chosen target.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, shareUri);

        startActivity(Intent.createChooser(share, "Share to"));
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * When an interstitial exists, a listener is installed first. Closing the ad then finishes
     * this activity, counts the shown ad, restarts the ad timer and loads the next ad.
     */
    @Override
    public void onBackPressed() {

        if (SplashScreenActivity.interstitialAd != null) {
            SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    finish();
                    SplashScreenActivity.adsShown += 1;
                    SplashScreenActivity.adTimer.start();
                    SplashScreenActivity.interstitialAd.loadAd(SplashScreenActivity.adRequest);
                }
            });
        } else {
            finish();
        }


        // The ad is shown in two cases: the timer is still running and no ad has been shown yet,
        // or the timer has finished and at least one ad has been shown. If it is loaded, the
        // method returns and leaves finishing to the listener; otherwise the activity finishes
        // right away.
        if ((!SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown == 0) || (SplashScreenActivity.timerFinished && SplashScreenActivity.adsShown > 0)) {
            if (SplashScreenActivity.interstitialAd == null) {
                return;
            }
            if (SplashScreenActivity.interstitialAd.isLoaded()) {
                SplashScreenActivity.interstitialAd.show();
                return;
            }
        }
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        setupToolbar();
        imageView = (ImageView) findViewById(R.id.viwe_image);

        shareButton = (LinearLayout) findViewById(R.id.share);
        deleteButton = (LinearLayout) findViewById(R.id.delete);
        wallpaperButton = (LinearLayout) findViewById(R.id.setwall);

        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenSize = new Point();
        // One 1.2th of the display in each dimension: a 1080 by 1920 px screen gives 900 by 1600.
        screenSize.set((int)(screenWidth/1.2),(int)(screenHeight/1.2));

        Intent intent = getIntent();
        // Both the extras bundle and the "from" string must be present; a missing one throws here.
        source = intent.getExtras().getString("from");


        // position is kept for the delete handler, which removes the same index from
        // Gallery.imagePaths, so the list must not change between opening and deleting.
        if (source.equals("gallery")) {
            position = intent.getExtras().getInt("position");
            category = intent.getExtras().getString("category");
            filePath = Gallery.imagePaths.get(position);
            Glide.with(this)
                    .load(new File(filePath))
                    .into(imageView);
        } else {



            deleteButton.setVisibility(View.GONE);
            // category receives the file path too, so it is not null in this branch.
            filePath = category = intent.getExtras().getString("filepath");
            Glide.with(this)
                    .load(new File(filePath))
                    .into(imageView);
        }


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage("image/*");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Dialog dialog = new Dialog(ImageViewer.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                dialog.setContentView(R.layout.custom_dialog_completed);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);

                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();


                        // Gallery deletion removes the file from disk and drops its path from the
                        // shared list at the same index. It then restarts Gallery with CLEAR_TOP
                        // and passes the category back, so Gallery lists the remaining images.
                        if (source.equals("gallery")) {
                            File file = new File(filePath);
                            // A missing file returns before finish, leaving the viewer open with
                            // the dialog already dismissed.
                            if (!file.exists()) return;
                            file.delete();
                            Gallery.imagePaths.remove(position);
                            Intent intent = new Intent(ImageViewer.this, Gallery.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("category", category);
                            startActivity(intent);
                        } else {
                            // This branch only removes the MediaStore entry; it does not delete
                            // the file itself.
                            File file = new File(filePath);
                            deleteFromMediaStore(getContentResolver(), file);
                            overridePendingTransition(0, 0);



                        }
                        finish();
                    }
                });
                dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });


        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty argument array; the task reads its file from a field set when the task
                // was created.
                new SetWallpaperTask().execute(new String[0]);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same route as the back key, including the interstitial.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Field initializers run when the task is constructed on the UI thread, so wallpaperFile uses
     * filePath as it was at the click.
     */
    private class SetWallpaperTask extends AsyncTask {
        private final File wallpaperFile = new File(filePath);
        int position = ImageViewer.this.position;

        @SuppressLint("CommitPrefEdits")
        protected String setLiveWallpaper(final String... args) {

            // Runs off the main thread. The whole file is decoded to a bitmap, encoded as Base64
            // and saved under "paper_background" with apply, which writes to disk asynchronously.
            Bitmap bm = BitmapFactory.decodeFile(wallpaperFile.getPath());
            String encodedImage = MainActivity.encodeBitmapToBase64( bm);
            SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor=preference.edit();
            editor.putString("paper_background",encodedImage);
            editor.apply();

            Intent wallpaperIntent = new Intent();
            // From Jelly Bean (API 16) on, the picker opens with AquariumService preselected
            // through CHANGE_LIVE_WALLPAPER. Older versions open the general chooser and show a
            // custom toast, posted to the UI thread because this method runs in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wallpaperIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                wallpaperIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                        new ComponentName(AquariumService.class.getPackage().getName(), AquariumService.class.getCanonicalName()));
            } else {
                wallpaperIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);


                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.my_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();
                    }
                });

            }
            // Uses request code 0; this class does not handle the picker's result.
            startActivityForResult(wallpaperIntent, 0);


            return null;
        }

        /**
         * Runs on the UI thread after the background work and closes the spinner that onPreExecute
         * created.
         */
        protected void onWallpaperSet(final String result) {
            progressHud.dismiss();

        }

        protected void onProgress(final Void... values) {
            super.onProgressUpdate(values);

        }

        /**
         * The raw AsyncTask passes Object arrays; the cast works because execute is called with a
         * String array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return setLiveWallpaper((String[]) (params));
        }

        @Override
        protected void onPostExecute(Object result) {
            onWallpaperSet((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Created and shown here on the UI thread before doInBackground starts, and stored in
            // the activity field that onWallpaperSet dismisses.
            progressHud = ProgressHud.create(ImageViewer.this)
                    .setStyle(ProgressHud.Style.SPIN_DETERMINATE)
                    .setLabel("Setting Live Wallpaper")
                    .setDimAmount(0.5f);
            progressHud.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Void[]) values);
        }
    }
}
