package bramevia.live_wallpaper.photography.photo_aquarium.RainbowText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws its text with a left-to-right rainbow gradient spread over the view's width.
 */
public class RainbowTextView extends TextView {

    /**
     * With null positions, LinearGradient spaces these seven stops evenly across the width.
     */
    private static final int[] RAINBOW = {Color.RED, Color.rgb(255, 165, 0), Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.rgb(75, 0, 130), Color.rgb(148, 0, 211)};

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This also runs on the first layout, when the size changes from 0; CLAMP keeps the end
        // colours for any text past the width.
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is rebuilt for each new width so all colours fit across the text.
        getPaint().setShader(new LinearGradient(0, 0, w, 0, RAINBOW, null, Shader.TileMode.CLAMP));
    }
}
