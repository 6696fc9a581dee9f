package bramevia.live_wallpaper.photography.photo_aquarium.listener;

/**
 * Told by AdSyncTask when a stored ad list has been brought up to date.
 */
public interface AdEventListener {
    /**
     * SplashScreenActivity leaves this empty; only the main and share calls set FrontActivity
     * flags.
     */
    void onExitAdsReady();

    void onMainAdsReady();

    void onShareAdsReady();
}
