/*
 * Supplies the live-wallpaper engine. The engine repaints the whole surface from the default
 * shared preferences each time the surface changes or becomes visible. Every draw reads both keys
 * fresh and keeps nothing between draws, so a value written elsewhere appears at the next redraw.
 * There is no timer or animation loop: a draw happens only on those two events.
 */
package bramevia.live_wallpaper.photography.photo_aquarium;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: draws the picture saved under "paper_background" (Base64 PNG) filling the
 * surface, with the foreground overlay named by "paper_foreground" ("0" none) over it.
 */
public class AquariumService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new AquariumEngine();
    }

    class AquariumEngine extends Engine {

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Nothing is drawn while hidden; a preference changed meanwhile shows when the
            // wallpaper becomes visible again.
            if (visible) {
                draw();
            }
        }

        void draw() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AquariumService.this);
            String background = prefs.getString("paper_background", null);
            String foregroundId = prefs.getString("paper_foreground", "0");
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas gives null when the surface is not ready; the draw is then skipped, and
            // there is nothing to unlock.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                Rect frame = holder.getSurfaceFrame();
                // Black shows wherever nothing else is drawn: with no stored background, or when
                // the stored bytes do not decode to an image.
                canvas.drawColor(Color.BLACK);
                if (background != null) {
                    byte[] bytes = Base64.decode(background, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, which the
                    // check below turns into a black background.
                    Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (picture != null) {
                        // A null source rectangle with the surface frame as destination stretches
                        // the whole picture to fill it, without keeping its aspect. For example, a
                        // 60x40 picture on a 1080x1920 surface is scaled 18 times across and 48
                        // times down.
                        canvas.drawBitmap(picture, null, frame, null);
                    }
                }
                // The key holds a decimal index into AquariumSettings.foregroundImageIds, so "2"
                // draws entry 2. The string test skips "0", which never reaches parseInt.
                if (!"0".equals(foregroundId)) {
                    Bitmap overlay = BitmapFactory.decodeResource(getResources(),
                            AquariumSettings.foregroundImageIds[Integer.parseInt(foregroundId)]);
                    canvas.drawBitmap(overlay, null, frame, null);
                }
            } finally {
                // Inside finally, so the canvas is posted and the surface unlocked even when
                // decoding or drawing throws; otherwise the next lockCanvas could not succeed.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
