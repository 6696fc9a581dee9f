/*
 * Robolectric tests of the sprite rules: how FishSprite and BubbleSprite scale by size and step by
 * speed level, how a touched Bubble flees with shrinking steps until it is released, and how
 * sideways bubbles wrap around the screen width. Native graphics mode lets the real bitmaps be
 * created and measured.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.sprite;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

import bramevia.live_wallpaper.photography.photo_aquarium.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteRulesTest {

    @Before
    public void fish() {
        // The expected sizes below come from this 200 by 100 bitmap, not from the 10 by 10 frames,
        // so it must be set before any sprite is scaled.
        MainActivity.fishBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    }

    static ArrayList<Bitmap> frames() {
        // The list holds the same bitmap three times, not three separate bitmaps.
        return new ArrayList<>(Collections.nCopies(3, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void sizeBandsAndSpeedLevels() {
        // Sizes come in bands of five. For example, 1 to 5 give .40, 16 to 20 give .65 (130 by
        // 65), and 0 shares the .40 band, while -1 and 31 fall outside every band and get .20.
        int[] sizes = {-1, 0, 5, 6, 10, 11, 15, 16, 20, 21, 25, 26, 30, 31};
        float[] scales = {.20f, .40f, .40f, .45f, .45f, .50f, .50f, .65f, .65f, .70f, .70f, .75f, .75f, .20f};
        for (int i = 0; i < sizes.length; i++) {
            FishSprite fish = new FishSprite(400, 300, frames());
            BubbleSprite bubble = new BubbleSprite(400, 300, frames());
            fish.scaleFrames(sizes[i]);
            bubble.scaleFrames(sizes[i]);
            String band = "size " + sizes[i];
            assertEquals(band, (int) (200 * scales[i]), fish.getFirstFrame().getWidth());
            assertEquals(band, (int) (100 * scales[i]), fish.getFirstFrame().getHeight());
            assertEquals(band, (int) (200 * scales[i]), bubble.getFirstFrame().getWidth());
        }

        // Levels below 40 step 1, 40 to 79 step 2 and 80 steps 3, while 120 steps 4. Fish move
        // right and bubble sprites move left by the same amount.
        int[] levels = {0, 39, 40, 79, 80, 120};
        int[] speeds = {1, 1, 2, 2, 3, 4};
        for (int i = 0; i < levels.length; i++) {
            FishSprite fish = new FishSprite(400, 300, frames());
            BubbleSprite bubble = new BubbleSprite(400, 300, frames());
            fish.setSpeedLevel(levels[i]);
            bubble.setSpeedLevel(levels[i]);
            float fishX = fish.getX(), bubbleX = bubble.getX();
            fish.advance();
            bubble.advance();
            // A delta of 0 demands an exact step per advance, with no rounding drift.
            assertEquals("level " + levels[i], speeds[i], fish.getX() - fishX, 0);
            assertEquals("level " + levels[i], -speeds[i], bubble.getX() - bubbleX, 0);
        }
    }

    @Test
    public void capturedBubbleFleesTheTouchWithDecayingStepsThenIsReleased() {
        Bubble bubble = new Bubble(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 600, 400, 1);
        bubble.setActive(true);
        // Only x is refreshed before later touches, so the touch point's y stays 100 below the
        // starting position.
        float x = bubble.getX(), y = bubble.getY();
        // touch below and to the right of the bubble: it moves up and left, first by 8
        bubble.moveAwayFrom(x + 100, y + 100);
        assertEquals(-8, bubble.getX() - x, 0.001);
        assertEquals(-8, bubble.getY() - y, 0.001);
        x = bubble.getX();
        bubble.moveAwayFrom(x + 100, y + 100);
        // The second step is 8 times 0.9.
        assertEquals(-7.2, bubble.getX() - x, 0.001);
        int steps = 2;
        // The count includes the two calls above, so 20 means the twentieth call released the
        // bubble; the cap of 100 ends the loop if it is never released.
        while (bubble.isActive() && steps < 100) {
            bubble.moveAwayFrom(x + 100, y + 100);
            steps++;
        }
        assertEquals(20, steps);
        // released with its step back at 8; a touch to its upper left pushes it down and right
        x = bubble.getX();
        y = bubble.getY();
        // A released bubble still moves away from a touch, by the reset step of 8, and stays
        // inactive.
        bubble.moveAwayFrom(x - 100, y - 100);
        assertEquals(8, bubble.getX() - x, 0.001);
        assertEquals(8, bubble.getY() - y, 0.001);
        assertFalse(bubble.isActive());
    }

    @Test
    public void sidewaysBubblesWrapAtTheScreenWidth() {
        // a screen 600 high and 400 wide; index 1 scales the bubble to 4x4
        Bubble right = new Bubble(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 600, 400, 1);
        Bubble left = new Bubble(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 600, 400, 1);
        // rightmost starts at 0 and keeps the largest x seen before each wrap.
        float rightmost = 0, leftLast = left.getX();
        for (int i = 0; i < 500; i++) {
            right.move(0);
            rightmost = Math.max(rightmost, right.getX());
            left.move(1);
            // moving left, it comes back in just past the right edge
            if (left.getX() > leftLast) assertEquals(404, left.getX(), 0);
            leftLast = left.getX();
        }
        // moving right, it reaches the right edge and wraps once it has passed it (steps are 1 to 4)
        assertTrue("rightmost " + rightmost, rightmost >= 400 && rightmost < 404);
    }
}
