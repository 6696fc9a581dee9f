/*
 * Renders an animated aquarium over a chosen background bitmap, with four fish groups, four sprite
 * bubble groups and a set of background bubbles that are all moved and drawn in each onDraw pass.
 * Each onDraw adds at most one sprite per group on every fifth frame until that group reaches its
 * limit. It then advances and draws the sprites below each limit in a fixed layer order, and calls
 * invalidate so drawing repeats. Touches reach a GestureDetector through onTouchEvent, and its
 * onDown accelerates sprites under the finger and marks nearby background bubbles, which later
 * frames push away from the touch point. configure and setBitmap clear the background bubbles so
 * onDraw rebuilds them with the new settings.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.sprite.Bubble;
import bramevia.live_wallpaper.photography.photo_aquarium.sprite.BubbleSprite;
import bramevia.live_wallpaper.photography.photo_aquarium.sprite.FishSprite;

import java.util.ArrayList;

public class AquariumView extends View implements GestureDetector.OnGestureListener {

    private ArrayList<FishSprite> fishList1;
    private ArrayList<FishSprite> fishList2;
    private ArrayList<FishSprite> fishList3;
    private ArrayList<FishSprite> fishList4;
    private ArrayList<BubbleSprite> bubbleList2;
    private ArrayList<BubbleSprite> bubbleList3;
    private ArrayList<BubbleSprite> bubbleList4;
    private Bitmap background;
    /**
     * Starts at -1 so the first onDraw sees 0, and wraps to 0 at 10000. Since 10000 is divisible
     * by 5, the every-fifth-frame spawn rhythm carries on without a gap across the wrap.
     */
    int frameCount;
    Paint paint;
    /**
     * When false, onDown skips hit-testing fish and sprite bubbles, but it still stores the touch
     * and marks background bubbles.
     */
    boolean interactive;
    int bubbleSize;
    /**
     * Set only in the constructor and passed to each new sprite and background bubble.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Scratch references reused by the loops in onDown and onDraw; nothing reads them across
     * calls.
     */
    private BubbleSprite currentBubble;
    private FishSprite currentFish;
    private ArrayList<BubbleSprite> bubbleList1;
    private ArrayList<Bubble> backgroundBubbles;
    private Context context;
    private boolean bubblesEnabled;
    private GestureDetector gestureDetector;
    /**
     * Last touch position, -1 until the first onDown; background bubbles that have been marked
     * active move away from it.
     */
    private float touchX;
    private float touchY;
    /**
     * Candidate backgrounds indexed by setBitmap; the constructor replaces this empty list with
     * its argument.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Per-group caps. onDraw spawns until a list reaches its limit, and both onDraw and onDown
     * only visit indexes below min(limit, size). Lowering a limit therefore hides extra sprites
     * without removing them, and raising it again shows them without waiting for new spawns.
     */
    private int bubbleLimit1;
    private int bubbleLimit2;
    private int bubbleLimit3;
    private int bubbleLimit4;
    private int fishLimit1;
    private int fishLimit2;
    private int fishLimit3;
    private int fishLimit4;
    /**
     * Parsed from configure's string and passed to Bubble.move for background bubbles that are not
     * active.
     */
    private int bubbleDirection;
    /**
     * Frame images for each group, handed to every new sprite of that group.
     */
    private ArrayList<Bitmap> bubbleImages1;
    private ArrayList<Bitmap> bubbleImages2;
    private ArrayList<Bitmap> bubbleImages3;
    private ArrayList<Bitmap> bubbleImages4;
    private ArrayList<Bitmap> fishImages1;
    private ArrayList<Bitmap> fishImages2;
    private ArrayList<Bitmap> fishImages3;
    private ArrayList<Bitmap> fishImages4;

    /**
     * bitmaps must hold at least one bitmap, since the first becomes the starting background;
     * setBitmap reads up to index 2.
     */
    public AquariumView(Context context, ArrayList<Bitmap> bitmaps, ArrayList<Bitmap> bubbleImages1, int width, int height, ArrayList<Bitmap> bubbleImages2, ArrayList<Bitmap> bubbleImages3, ArrayList<Bitmap> bubbleImages4, ArrayList<Bitmap> fishImages1, ArrayList<Bitmap> fishImages2, ArrayList<Bitmap> fishImages3, ArrayList<Bitmap> fishImages4) {
        super(context);

        this.context = context;
        fishList1 = new ArrayList<>();
        fishList2 = new ArrayList<>();
        fishList3 = new ArrayList<>();
        fishList4 = new ArrayList<>();
        bubbleList2 = new ArrayList<>();
        bubbleList3 = new ArrayList<>();
        bubbleList4 = new ArrayList<>();
        // The view is its own listener, so onDown and the other gesture callbacks below receive
        // the events that onTouchEvent feeds in.
        gestureDetector = new GestureDetector(this);
        touchX = -1;
        touchY = -1;
        this.bitmaps = bitmaps;
        background = bitmaps.get(0);
        this.bubbleImages1 = bubbleImages1;
        this.bubbleImages2 = bubbleImages2;
        this.bubbleImages3 = bubbleImages3;
        this.bubbleImages4 = bubbleImages4;
        this.fishImages1 = fishImages1;
        this.fishImages2 = fishImages2;
        this.fishImages3 = fishImages3;
        this.fishImages4 = fishImages4;

        viewWidth = width;
        viewHeight = height;
        // init creates backgroundBubbles and bubbleList1, which configure, setSpeed, setBitmap and
        // onDraw dereference, so it must run before any of them.
        init();
    }

    private void init() {

        // -1 so the first onDraw increments it to 0. Since 0 % 5 is 0, every group whose limit is
        // above zero spawns one sprite on the very first frame.
        frameCount = -1;
        // One Paint, smoothed for scaled bitmaps, is shared by every sprite and bubble draw.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        backgroundBubbles = new ArrayList<>();
        bubbleList1 = new ArrayList<>();
    }

    public void onDrag(float dx, float dy) {
    }

    /**
     * Advances every fish and bubble group, except the background bubbles, by the same speed.
     */
    public void setSpeed(int speed) {

        // Only sprites already in the lists are updated; sprites that onDraw spawns later are
        // built without a speed level.
        for (FishSprite s : fishList1) {
            s.setSpeedLevel(speed);
        }
        for (FishSprite s : fishList2) {
            s.setSpeedLevel(speed);
        }
        for (FishSprite s : fishList3) {
            s.setSpeedLevel(speed);
        }
        for (FishSprite s : fishList4) {
            s.setSpeedLevel(speed);
        }
        for (BubbleSprite s : bubbleList1) {
            s.setSpeedLevel(speed);
        }
        for (BubbleSprite s : bubbleList2) {
            s.setSpeedLevel(speed);
        }
        for (BubbleSprite s : bubbleList3) {
            s.setSpeedLevel(speed);
        }
        for (BubbleSprite s : bubbleList4) {
            s.setSpeedLevel(speed);
        }
    }

    /**
     * limit1 to limit4 cap bubble groups one to four, in that order.
     */
    public void setBubbleLimits(int limit1, int limit2, int limit3, int limit4) {

        bubbleLimit1 = limit1;
        bubbleLimit2 = limit2;
        bubbleLimit3 = limit3;
        bubbleLimit4 = limit4;
    }

    /**
     * direction must be a decimal integer string, or parseInt throws NumberFormatException.
     * Clearing backgroundBubbles makes the background bubbles rebuild with the new settings.
     */
    public void configure(String direction, boolean enabled, int size) {
        backgroundBubbles.clear();
        bubbleDirection = Integer.parseInt(direction);
        bubblesEnabled = enabled;
        bubbleSize = size;
    }

    /**
     * Rescales the frames of the fish and sprite bubbles that exist now. Sprites spawned
     * afterwards are built without this level, and background bubbles keep the size given through
     * configure.
     */
    public void setSize(int level) {

        for (FishSprite s : fishList1) {
            s.scaleFrames(level);
        }
        for (FishSprite s : fishList2) {
            s.scaleFrames(level);
        }
        for (FishSprite s : fishList3) {
            s.scaleFrames(level);
        }
        for (FishSprite s : fishList4) {
            s.scaleFrames(level);
        }
        for (BubbleSprite s : bubbleList1) {
            s.scaleFrames(level);
        }
        for (BubbleSprite s : bubbleList2) {
            s.scaleFrames(level);
        }
        for (BubbleSprite s : bubbleList3) {
            s.scaleFrames(level);
        }
        for (BubbleSprite s : bubbleList4) {
            s.scaleFrames(level);
        }
    }

    /**
     * limit1 to limit4 cap fish groups one to four, in that order.
     */
    public void setFishLimits(int limit1, int limit2, int limit3, int limit4) {

        fishLimit1 = limit1;
        fishLimit2 = limit2;
        fishLimit3 = limit3;
        fishLimit4 = limit4;
    }

    /**
     * The touch point is always stored, even when interactive is false, because the background
     * bubbles move away from it in onDraw.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (interactive) {
            // Only sprites below the group's limit are drawn, so only those are hit-tested.
            int numFish = Math.min(fishLimit1, fishList1.size());
            int numFish2 = Math.min(fishLimit2, fishList2.size());
            int numFish3 = Math.min(fishLimit3, fishList3.size());
            int numFish4 = Math.min(fishLimit4, fishList4.size());
            for (int i = 0; i < numFish; i++) {
                currentFish = fishList1.get(i);
                // The hit box is the sprite's first frame placed at its position, with coordinates
                // truncated to ints. For a sprite at (10.7, 20.2) with a 50x30 frame, the box is
                // left 10, top 20, right 60, bottom 50.
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    // Every sprite whose box contains the touch is accelerated, so overlapping
                    // sprites all react to one tap.
                    currentFish.accelerate();
                }
            }
            for (int i = 0; i < numFish2; i++) {
                currentFish = fishList2.get(i);
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            for (int i = 0; i < numFish3; i++) {
                currentFish = fishList3.get(i);
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            for (int i = 0; i < numFish4; i++) {
                currentFish = fishList4.get(i);
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            // The same hit test is then applied to the four sprite bubble groups.
            int numBubbles = Math.min(bubbleLimit1, bubbleList1.size());
            int numBubbles2 = Math.min(bubbleLimit2, bubbleList2.size());
            int numBubbles3 = Math.min(bubbleLimit3, bubbleList3.size());
            int numBubbles4 = Math.min(bubbleLimit4, bubbleList4.size());
            for (int i = 0; i < numBubbles; i++) {
                currentBubble = bubbleList1.get(i);
                Region region = new Region((int) currentBubble.getX(), (int) currentBubble.getY(),
                        (int) currentBubble.getX() + currentBubble.getFirstFrame().getWidth(), (int) currentBubble.getY() + currentBubble.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentBubble.accelerate();
                }
            }
            for (int i = 0; i < numBubbles2; i++) {
                currentBubble = bubbleList2.get(i);
                Region region = new Region((int) currentBubble.getX(), (int) currentBubble.getY(),
                        (int) currentBubble.getX() + currentBubble.getFirstFrame().getWidth(), (int) currentBubble.getY() + currentBubble.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentBubble.accelerate();
                }
            }
            for (int i = 0; i < numBubbles3; i++) {
                currentBubble = bubbleList3.get(i);
                Region region = new Region((int) currentBubble.getX(), (int) currentBubble.getY(),
                        (int) currentBubble.getX() + currentBubble.getFirstFrame().getWidth(), (int) currentBubble.getY() + currentBubble.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentBubble.accelerate();
                }
            }
            for (int i = 0; i < numBubbles4; i++) {
                currentBubble = bubbleList4.get(i);
                Region region = new Region((int) currentBubble.getX(), (int) currentBubble.getY(),
                        (int) currentBubble.getX() + currentBubble.getFirstFrame().getWidth(), (int) currentBubble.getY() + currentBubble.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentBubble.accelerate();
                }
            }
        }
        // Background bubbles are only marked here; onDraw then moves each marked one away from
        // touchX, touchY.
        if (bubblesEnabled) {
            int bubbleNumber = Math.min(AquariumSettings.bubbleNumber, backgroundBubbles.size());
            for (int i = 0; i < bubbleNumber; i++) {
                Bubble bubble = backgroundBubbles.get(i);
                // Centre of the bubble's bitmap. A bubble at (50, 60) with a 40x40 bitmap has its
                // centre at (70, 80). A touch at (150, 90) is 80 and 10 away on each axis, both
                // within 100, so that bubble gets marked.
                float x = bubble.getX() + (bubble.getBitmap().getWidth() / 2f);
                float y = bubble.getY() + (bubble.getBitmap().getHeight() / 2f);
                if (!bubble.isActive()) {
                    // The test is a 200-pixel square around the touch, not a circle.
                    if ((Math.abs(x - touchX) <= 100) && (Math.abs(y - touchY) <= 100)) {
                        // A bubble whose centre x exactly equals the touch x stays unmarked.
                        if (x != touchX) {
                            bubble.setActive(true);
                        }
                    }
                }
            }
        }
        // Returning true claims the down event, so the detector goes on to report later callbacks
        // such as onScroll.
        return true;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        frameCount++;
        if (frameCount >= 10000) frameCount = 0;
        // Spawning happens only on frames divisible by 5. With fishLimit1 of 3 and an empty list,
        // fish appear on frames 0, 5 and 10, and the lists never shrink.
        if (fishList1.size() < fishLimit1 && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages1);
            fishList1.add(currentFish);
        }
        if (bubbleList1.size() < bubbleLimit1 && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages1);
            bubbleList1.add(currentBubble);
        }
        if (fishList2.size() < fishLimit2 && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages2);
            fishList2.add(currentFish);
        }
        if (bubbleList2.size() < bubbleLimit2 && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages2);
            bubbleList2.add(currentBubble);
        }
        if (fishList3.size() < fishLimit3 && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages3);
            fishList3.add(currentFish);
        }
        if (bubbleList3.size() < bubbleLimit3 && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages3);
            bubbleList3.add(currentBubble);
        }
        if (fishList4.size() < fishLimit4 && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages4);
            fishList4.add(currentFish);
        }
        if (bubbleList4.size() < bubbleLimit4 && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages4);
            bubbleList4.add(currentBubble);
        }

        // A new background bubble is added on every frame while enabled, until bubbleNumber are
        // held; configure and setBitmap clear the list.
        if (bubblesEnabled && backgroundBubbles.size() < AquariumSettings.bubbleNumber) {
            // Each bubble takes the current background bitmap, and unlike the sprites it takes
            // height before width.
            Bubble b = new Bubble(background, viewHeight, viewWidth, bubbleSize);
            backgroundBubbles.add(b);
        }
        // Draw order sets the layering: fish 1, bubbles 3, fish 2, bubbles 2, background bubbles,
        // fish 3, bubbles 4, fish 4, and last, on top, bubbles 1.
        try {
            for (int i = 0; i < Math.min(fishLimit1, fishList1.size()); i++) {
                currentFish = fishList1.get(i);
                // Animation frames step only every defaultProgress frames, while the position
                // advances on every frame.
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(bubbleLimit3, bubbleList3.size()); i++) {
                currentBubble = bubbleList3.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(fishLimit2, fishList2.size()); i++) {
                currentFish = fishList2.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(bubbleLimit2, bubbleList2.size()); i++) {
                currentBubble = bubbleList2.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
            if (bubblesEnabled) {
                // The bound uses the current setting, so lowering bubbleNumber hides extra
                // background bubbles until the next clear.
                int numBubbles = Math.min(AquariumSettings.bubbleNumber, backgroundBubbles.size());
                for (int i = 0; i < numBubbles; i++) {
                    Bubble bubble = backgroundBubbles.get(i);
                    // A captured bubble moves away from the last touch point instead of moving in
                    // bubbleDirection.
                    if (bubble.isActive()) {
                        bubble.moveAwayFrom(touchX, touchY);
                    } else {
                        bubble.move(bubbleDirection);
                    }
                    bubble.draw(canvas, paint);
                }
            }
            for (int i = 0; i < Math.min(fishLimit3, fishList3.size()); i++) {
                currentFish = fishList3.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(bubbleLimit4, bubbleList4.size()); i++) {
                currentBubble = bubbleList4.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(fishLimit4, fishList4.size()); i++) {
                currentFish = fishList4.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(bubbleLimit1, bubbleList1.size()); i++) {
                currentBubble = bubbleList1.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests the next draw at once, which drives both the animation and frameCount.
        invalidate();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Scroll distances are forwarded to onDrag, and returning true reports the scroll as
        // handled.
        onDrag(distanceX, distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to the detector, which calls onDown and the other callbacks above. This
        // method returns false whatever either call reports.
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void setBitmap(String position) {
        // Clearing makes onDraw rebuild the background bubbles from the new background. A position
        // other than "0", "1" or "2" keeps the old background but still clears them.
        backgroundBubbles.clear();
        switch (position) {

            case "0":
                background = bitmaps.get(0);
                break;
            case "1":
                background = bitmaps.get(1);
                break;
            case "2":
                background = bitmaps.get(2);
                break;

        }
    }
}
