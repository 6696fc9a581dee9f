package bramevia.live_wallpaper.photography.photo_aquarium;

/**
 * Shared aquarium values: the frame and overlay drawables and the settings that MainActivity
 * reads from the preferences.
 */
public class AquariumSettings {

    // The twelve background frames, in the order the frame lists show them.
    public static int[] backgroundImageIds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
            R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8,
            R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12};

    // Foreground overlays; index 0 is "no frame", applyForegroundById reads 1..6.
    public static int[] foregroundImageIds = {R.mipmap.noframe, R.drawable.fg1, R.drawable.fg2,
            R.drawable.fg3, R.drawable.fg4, R.drawable.fg5, R.drawable.fg6};

    /**
     * These match Settings_Activity_new's defaults of 50 bubbles, speed 60 and size 10.
     */
    public static int bubbleNumber = 50;
    /**
     * BubbleSprite turns this into fishSpeed / 20 + 1 with integer division, so 60 gives a speed
     * of 4.
     */
    public static int fishSpeed = 60;
    public static int fishSize = 10;
    // Frames drawn between two animation steps of a sprite; used with %, so never 0.
    public static int defaultProgress = 3;
}
