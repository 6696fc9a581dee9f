package bramevia.live_wallpaper.photography.photo_aquarium.selector;

/**
 * Class responsible for holding information about Backgrounds and Foregrounds.
 */
public class Effects {

    /**
     * Tells EffectAdapter which EffectListener callback a click should fire.
     */
    public enum EffectType {
        BACKGROUNDS,
        FOREGROUNDS
    }
}
