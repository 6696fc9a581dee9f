package bramevia.live_wallpaper.photography.photo_aquarium.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.sprite.Bubble;
import bramevia.live_wallpaper.photography.photo_aquarium.sprite.BubbleSprite;
import bramevia.live_wallpaper.photography.photo_aquarium.sprite.FishSprite;

import java.util.ArrayList;

/**
 * Draws an animated scene: four fish groups and four bubble groups, each grown toward its own
 * limit, plus optional bubbles built from the background.
 */
public class AquariumView extends View implements GestureDetector.OnGestureListener {

    private ArrayList<FishSprite> fishList1;
    private ArrayList<FishSprite> fishList2;
    private ArrayList<FishSprite> fishList3;
    private ArrayList<FishSprite> fishList4;
    private ArrayList<BubbleSprite> bubbleList2;
    private ArrayList<BubbleSprite> bubbleList3;
    private ArrayList<BubbleSprite> bubbleList4;
    private Bitmap background;
    int frameCount;
    Paint paint;
    boolean interactive;
    int bubbleAlpha;
    private int viewWidth;
    private int viewHeight;
    private BubbleSprite currentBubble;
    private FishSprite currentFish;
    private ArrayList<BubbleSprite> bubbles;
    private ArrayList<Bubble> stillSprites;
    private Context context;
    private boolean bubblesEnabled;
    private GestureDetector gestureDetector;
    private float touchX;
    private float touchY;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private int limitSmallA;
    private int limitSmallB;
    private int limitMediumA;
    private int limitMediumB;
    private int limitLargeA;
    private int limitLargeB;
    private int limitLargeC;
    private int limitLargeD;
    private int parsedSpeed;
    private ArrayList<Bitmap> bubbleImages1;
    private ArrayList<Bitmap> bubbleImages2;
    private ArrayList<Bitmap> bubbleImages3;
    private ArrayList<Bitmap> bubbleImages4;
    private ArrayList<Bitmap> fishImages1;
    private ArrayList<Bitmap> fishImages2;
    private ArrayList<Bitmap> fishImages3;
    private ArrayList<Bitmap> fishImages4;

    /**
     * bitmaps1 must hold at least one bitmap, since the first becomes the starting background;
     * setBitmap reads up to index 2.
     */
    public AquariumView(Context context, ArrayList<Bitmap> bitmaps1, ArrayList<Bitmap> bubbleImages5, int width, int height, ArrayList<Bitmap> bubbleImages6, ArrayList<Bitmap> bubbleImages7, ArrayList<Bitmap> bubbleImages8, ArrayList<Bitmap> fishImages5, ArrayList<Bitmap> fishImages6, ArrayList<Bitmap> fishImages7, ArrayList<Bitmap> fishImages8) {
        super(context);

        this.context = context;
        fishList1 = new ArrayList<>();
        fishList2 = new ArrayList<>();
        fishList3 = new ArrayList<>();
        fishList4 = new ArrayList<>();
        bubbleList2 = new ArrayList<>();
        bubbleList3 = new ArrayList<>();
        bubbleList4 = new ArrayList<>();
        gestureDetector = new GestureDetector(this);
        // -1 marks that no touch has happened yet.
        touchX = -1;
        touchY = -1;
        this.bitmaps = bitmaps1;
        background = bitmaps.get(0);
        bubbleImages1 = bubbleImages5;
        bubbleImages2 = bubbleImages6;
        bubbleImages3 = bubbleImages7;
        bubbleImages4 = bubbleImages8;
        fishImages1 = fishImages5;
        fishImages2 = fishImages6;
        fishImages3 = fishImages7;
        fishImages4 = fishImages8;

        viewWidth = width;
        viewHeight = height;
        init();
    }

    private void init() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Starts at -1 so the first onDraw increment gives frame 0, which passes every "% 5" spawn
        // check.
        frameCount = -1;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        stillSprites = new ArrayList<>();
        bubbles = new ArrayList<>();
    }

    public void onDrag(float dx, float dy) {
    }

    /**
     * Advances every fish and bubble group, except the background bubbles in stillSprites, by the
     * same speed.
     */
    public void setSpeed(int speed) {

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
        for (BubbleSprite s : bubbles) {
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
     * a and b cap the first two bubble groups; c and d cap the third and fourth.
     */
    public void setSmallLimits(int a, int b, int c, int d) {

        limitSmallA = a;
        limitSmallB = b;
        limitMediumA = c;
        limitMediumB = d;
    }

    /**
     * speed must be a decimal integer string, or parseInt throws NumberFormatException. Clearing
     * stillSprites makes the background bubbles rebuild with the new settings.
     */
    public void configure(String speed, boolean enabled, int alpha) {
        stillSprites.clear();
        parsedSpeed = Integer.parseInt(speed);
        bubblesEnabled = enabled;
        bubbleAlpha = alpha;
    }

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
        for (BubbleSprite s : bubbles) {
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
     * a to d cap fish groups one to four, in that order.
     */
    public void setLargeLimits(int a, int b, int c, int d) {

        limitLargeA = a;
        limitLargeB = b;
        limitLargeC = c;
        limitLargeD = d;
    }

    /**
     * The touch point is always stored, even when interactive is false, because the background
     * bubbles follow it in onDraw.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (interactive) {
            // Only sprites below both the group limit and the current list size are tested, so
            // lists still filling up cannot be indexed past their end.
            int numBubbleFish = Math.min(limitLargeA, fishList1.size());
            int numBubbleFish2 = Math.min(limitLargeB, fishList2.size());
            int numBubbleFish3 = Math.min(limitLargeC, fishList3.size());
            int numBubbleFish4 = Math.min(limitLargeD, fishList4.size());
            for (int i = 0; i < numBubbleFish; i++) {
                currentFish = fishList1.get(i);
                // Hit box is the sprite's current bitmap bounds with its top-left at (getX, getY),
                // truncated to whole pixels.
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            for (int i = 0; i < numBubbleFish2; i++) {
                currentFish = fishList2.get(i);
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            for (int i = 0; i < numBubbleFish3; i++) {
                currentFish = fishList3.get(i);
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            for (int i = 0; i < numBubbleFish4; i++) {
                currentFish = fishList4.get(i);
                Region region = new Region((int) currentFish.getX(), (int) currentFish.getY(),
                        (int) currentFish.getX() + currentFish.getFirstFrame().getWidth(), (int) currentFish.getY() + currentFish.getFirstFrame().getHeight());
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    currentFish.accelerate();
                }
            }
            int numBubbles = Math.min(limitSmallA, bubbles.size());
            int numBubbles2 = Math.min(limitSmallB, bubbleList2.size());
            int numBubbles3 = Math.min(limitMediumA, bubbleList3.size());
            int numBubbles4 = Math.min(limitMediumB, bubbleList4.size());
            for (int i = 0; i < numBubbles; i++) {
                currentBubble = bubbles.get(i);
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
        if (bubblesEnabled) {
            // Only the first AquariumSettings.bubbleNumber background bubbles are live, matching
            // the count drawn in onDraw.
            int bubbleNumber = Math.min(AquariumSettings.bubbleNumber, stillSprites.size());
            for (int i = 0; i < bubbleNumber; i++) {
                Bubble bubble = stillSprites.get(i);
                // Distance is measured from the bubble's centre, e.g. a 40x40 bitmap at (100, 200)
                // has its centre at (120, 220).
                float x = bubble.getX() + (bubble.getBitmap().getWidth() / 2f);
                float y = bubble.getY() + (bubble.getBitmap().getHeight() / 2f);
                if (!bubble.isActive()) {
                    // A bubble is captured when the touch falls within a 200x200 square centred on
                    // it, i.e. at most 100 px away on each axis.
                    if ((Math.abs(x - touchX) <= 100) && (Math.abs(y - touchY) <= 100)) {
                        if (x != touchX) {
                            bubble.setActive(true);
                        }
                    }
                }
            }
        }
        // Returning true claims the gesture so the detector keeps delivering scroll events for it.
        return true;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        frameCount++;
        // Wraps the counter so it never overflows; 10000 is a multiple of 5, so the spawn rhythm
        // stays even across the wrap.
        if (frameCount >= 10000) frameCount = 0;
        // Each group gains at most one sprite every fifth frame until it reaches its limit, e.g. a
        // limit of 4 is full by frame 15.
        if (fishList1.size() < limitLargeA && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages1);
            fishList1.add(currentFish);
        }
        if (bubbles.size() < limitSmallA && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages1);
            bubbles.add(currentBubble);
        }
        if (fishList2.size() < limitLargeB && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages2);
            fishList2.add(currentFish);
        }
        if (bubbleList2.size() < limitSmallB && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages2);
            bubbleList2.add(currentBubble);
        }
        if (fishList3.size() < limitLargeC && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages3);
            fishList3.add(currentFish);
        }
        if (bubbleList3.size() < limitMediumA && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages3);
            bubbleList3.add(currentBubble);
        }
        if (fishList4.size() < limitLargeD && frameCount % 5 == 0) {
            currentFish = new FishSprite(viewWidth, viewHeight, fishImages4);
            fishList4.add(currentFish);
        }
        if (bubbleList4.size() < limitMediumB && frameCount % 5 == 0) {
            currentBubble = new BubbleSprite(viewWidth, viewHeight, bubbleImages4);
            bubbleList4.add(currentBubble);
        }

        // A new background bubble is added on every frame while enabled, until bubbleNumber are
        // held; configure and setBitmap clear the list.
        if (bubblesEnabled && stillSprites.size() < AquariumSettings.bubbleNumber) {
            Bubble b = new Bubble(background, viewHeight, viewWidth, bubbleAlpha);
            stillSprites.add(b);
        }
        // Groups are drawn in a fixed order, so later groups paint over earlier ones; the
        // background bubbles sit between the second and third fish groups.
        try {
            for (int i = 0; i < Math.min(limitLargeA, fishList1.size()); i++) {
                currentFish = fishList1.get(i);
                // Animation frames advance only every defaultProgress frames, while position
                // updates run each frame.
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(limitMediumA, bubbleList3.size()); i++) {
                currentBubble = bubbleList3.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(limitLargeB, fishList2.size()); i++) {
                currentFish = fishList2.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(limitSmallB, bubbleList2.size()); i++) {
                currentBubble = bubbleList2.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
            if (bubblesEnabled) {
                int numBubbles = Math.min(AquariumSettings.bubbleNumber, stillSprites.size());
                for (int i = 0; i < numBubbles; i++) {
                    Bubble bubble = stillSprites.get(i);
                    // A captured bubble tracks the last touch point instead of moving at
                    // parsedSpeed.
                    if (bubble.isActive()) {
                        bubble.steerToward(touchX, touchY);
                    } else {
                        bubble.move(parsedSpeed);
                    }
                    bubble.draw(canvas, paint);
                }
            }
            for (int i = 0; i < Math.min(limitLargeC, fishList3.size()); i++) {
                currentFish = fishList3.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(limitMediumB, bubbleList4.size()); i++) {
                currentBubble = bubbleList4.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(limitLargeD, fishList4.size()); i++) {
                currentFish = fishList4.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentFish.nextFrame();
                }
                currentFish.advance();
                currentFish.draw(canvas, paint);
            }
            for (int i = 0; i < Math.min(limitSmallA, bubbles.size()); i++) {
                currentBubble = bubbles.get(i);
                if (frameCount % AquariumSettings.defaultProgress == 0) {
                    currentBubble.nextFrame();
                }
                currentBubble.advance();
                currentBubble.draw(canvas, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests the next frame at once, so drawing runs continuously while the view is shown.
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
        // Returns false after passing the event to the gesture detector, so the view itself does
        // not keep the touch stream.
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Only "0", "1" and "2" change the background; any other string leaves it as is, though the
     * background bubbles are still cleared.
     */
    public void setBitmap(String position) {
        stillSprites.clear();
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
