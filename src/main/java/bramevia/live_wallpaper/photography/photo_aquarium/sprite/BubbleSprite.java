/*
 * Animates a frame list that moves right to left across the screen. nextFrame cycles the frame
 * that draw paints, and advance moves the sprite left and respawns it past the right edge at a
 * random height. accelerate sets a fast speed that lasts until the next respawn resets it from
 * AquariumSettings.fishSpeed. Starting positions and respawns use MainActivity.fishBitmap's width
 * as the offscreen margin.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;
import bramevia.live_wallpaper.photography.photo_aquarium.activity.MainActivity;

import java.util.ArrayList;
import java.util.Random;

public class BubbleSprite
{
	private int frameIndex;
	private float x;
	private float y;
	private float speed;
	private float baseSpeed;
	private int width;
	private int height;
	private ArrayList<Bitmap> frames;

	public BubbleSprite(int width, int height, ArrayList<Bitmap> frames)
	{
		Random random = new Random();

		baseSpeed = AquariumSettings.fishSpeed / 20 + 1;

		speed = baseSpeed;

		this.width = width;
		this.height = height;
		this.frames = frames;

		System.out.println("rrrrrrrrrrr size" + this.frames.size());

		y = random.nextFloat() * height;
		// Starts off the right edge: with a width of 1000 and a 100px-wide fishBitmap, x falls
		// between 1100 and 1599. nextInt requires a width of at least 2.
		x = random.nextInt(width / 2) + width + MainActivity.fishBitmap.getWidth();
	}

	public float getX()
	{
		return x;
	}

	/**
	 * Size levels 0 to 30 map in bands to a scale from 0.40 to 0.75, and anything else gives 0.20.
	 * Every frame is sized from MainActivity.fishBitmap and replaced in the caller's list in place.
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
		// Skips drawing when the index is past the end of the list, as with an empty list.
		if(frames.size() > frameIndex)
		{
			c.drawBitmap(frames.get(frameIndex), x, y, p);
		}
	}

	public float getY()
	{
		return y;
	}

	public void setSpeedLevel(int level)
	{
		// Integer division: level 79 gives 79/40 + 1 = 2, and level 80 gives 3.
		speed = level / 40 + 1;
	}

	public Bitmap getFirstFrame()
	{
		// Throws if the list is empty.
		return frames.get(0);
	}

	public void nextFrame()
	{
		frameIndex++;

		if(frameIndex >= frames.size()) frameIndex = 0;
	}

	public void advance()
	{
		x -= speed;

		// Once the sprite is fully past the left edge, speed returns to the base, which ends any
		// accelerate, and the sprite respawns off the right edge.
		if(x <= -MainActivity.fishBitmap.getWidth())
		{
			speed = AquariumSettings.fishSpeed / 20 + 1;
			x = new Random().nextInt(width / 2) + width + MainActivity.fishBitmap.getWidth();
			y = new Random().nextFloat() * height;
		}
	}

	public void accelerate()
	{
		speed = 10;
	}
}
