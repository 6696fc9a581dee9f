package bramevia.live_wallpaper.photography.photo_aquarium.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user place a view: dragging with one finger moves it, pinching with two fingers scales
 * it. A gesture that has used two fingers stops dragging until all fingers are lifted, so the view
 * does not jump when one finger of a pinch is lifted first.
 */
public class BubbleTouchListener implements View.OnTouchListener {

    private float lastX;
    private float lastY;
    private float startSpacing;
    private float startScale;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw (screen) coordinates, since the view's own ones move with it.
                lastX = event.getRawX();
                lastY = event.getRawY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third finger does not reset the start
                // values.
                if (event.getPointerCount() == 2) {
                    startSpacing = spacing(view, event);
                    startScale = view.getScaleX();
                    pinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    // A zero start spacing, from two fingers landing on one point, would divide by
                    // zero.
                    if (event.getPointerCount() >= 2 && startSpacing > 0) {
                        // Scale is measured from the pinch start, not the last move. Fingers 100
                        // px apart at scale 1, now 150 apart, give 1.5.
                        float scale = startScale * spacing(view, event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    // The view moves by the raw change since the last event, so it follows the
                    // finger however far it has already been moved.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        // Consuming ACTION_DOWN is what keeps the later move and pointer events coming to this
        // listener.
        return true;
    }

    /**
     * Distance between the first two fingers on screen. Touch coordinates are in the view's
     * unscaled frame, so they are multiplied by its current scale.
     */
    private float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
