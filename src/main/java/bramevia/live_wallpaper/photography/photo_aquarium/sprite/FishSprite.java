/*
 * Moves a cycling frame list left to right across the screen, mirroring BubbleSprite. advance
 * moves it right and, once it passes wrapX, restarts it left of the screen at a random height with
 * the base speed from AquariumSettings.fishSpeed. nextFrame cycles the frame that draw paints, and
 * accelerate holds a speed of 10 until that restart.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.MainActivity;

import java.util.ArrayList;
import java.util.Random;

public class FishSprite
{

	private int frameIndex;
	private float x;
	private float y;
	private float speed;
	private float baseSpeed;
	private int width;
	private int height;
	/**
	 * The right edge plus fishBitmap's width, so the sprite is fully offscreen before it wraps.
	 */
	private int wrapX;
	private ArrayList<Bitmap> frames;

	public FishSprite(int width, int height, ArrayList<Bitmap> frames)
	{
		Random random = new Random();

		frameIndex = 0;
		this.height = height;
		this.width = width;

		baseSpeed = AquariumSettings.fishSpeed / 20 + 1;
		speed = baseSpeed;

		this.frames = frames;

		y = random.nextFloat() * height;
		wrapX = width + MainActivity.fishBitmap.getWidth();
		// Starts left of the screen: with a width of 1000 and a 100px-wide fishBitmap, x lies
		// between -1099 and -100. nextInt requires a positive width.
		x = -new Random().nextInt(width) - MainActivity.fishBitmap.getWidth();
	}

	public float getX()
	{
		return x;
	}

	/**
	 * Uses the same size bands and the same fishBitmap-based sizing as BubbleSprite.
	 */
	public void scaleFrames(int sizeLevel)
	{
		float scale = 0;

		if(sizeLevel >= 0 && sizeLevel <= 5)
		{
			scale = 0.40f;
		}
		else if(6 <= sizeLevel && sizeLevel <= 10)
		{
			scale = 0.45f;
		}
		else if(11 <= sizeLevel && sizeLevel <= 15)
		{
			scale = 0.50f;
		}
		else if(16 <= sizeLevel && sizeLevel <= 20)
		{
			scale = 0.65f;
		}
		else if(21 <= sizeLevel && sizeLevel <= 25)
		{
			scale = 0.70f;
		}
		else if(26 <= sizeLevel && sizeLevel <= 30)
		{
			scale = 0.75f;
		}
		else
		{
			scale = 0.20f;
		}

		ArrayList<Bitmap> newFrames = new ArrayList<Bitmap>();

		int w = (int) (MainActivity.fishBitmap.getWidth() * scale);
		int h = (int) (MainActivity.fishBitmap.getHeight() * scale);

		if(w == 0 || h == 0)
		{
			w = MainActivity.fishBitmap.getWidth() / 2;
			h = MainActivity.fishBitmap.getHeight() / 2;
		}

		for(int i = 0; i < frames.size(); i++)
		{
			newFrames.add(Bitmap.createScaledBitmap(frames.get(i), w, h, true));
		}

		frames.clear();
		frames.addAll(newFrames);
	}

	public void draw(Canvas c, Paint p)
	{
		// Requires a non-empty frame list; frameIndex stays in range because nextFrame wraps it.
		c.drawBitmap(frames.get(frameIndex), x, y, p);
	}

	public float getY()
	{
		return y;
	}

	public void setSpeedLevel(int level)
	{
		// Integer division, e.g. level 40 gives 2 and level 39 gives 1.
		speed = level / 40 + 1;
	}

	public Bitmap getFirstFrame()
	{
		return frames.get(0);
	}

	public void nextFrame()
	{
		frameIndex++;

		if(frameIndex >= frames.size()) frameIndex = 0;
	}

	public void advance()
	{
		x += speed;

		// On wrap, speed returns to the base, which ends any accelerate, and the sprite restarts
		// at a random height off the left edge.
		if(x >= wrapX)
		{
			x = -frames.get(0).getWidth();
			speed = AquariumSettings.fishSpeed / 20 + 1;
			y = new Random().nextFloat() * height;
			x = -new Random().nextInt(width) - MainActivity.fishBitmap.getWidth();
		}
	}

	public void accelerate()
	{
		speed = 10;
	}
}
