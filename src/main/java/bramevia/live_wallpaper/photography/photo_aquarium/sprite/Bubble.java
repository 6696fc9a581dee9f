/*
 * Holds one bubble image scaled from a shared bitmap and moves it around the screen. move steps it
 * along a straight path that wraps back to a start point when it leaves the screen. moveAwayFrom
 * pushes it away from a touch point and clears the active flag once the push fades. The active
 * flag is set from outside through setActive.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bramevia.live_wallpaper.photography.photo_aquarium.AquariumSettings;

import java.util.Random;

/**
 * A bubble whose direction of travel depends on the direction passed to move().
 */
public class Bubble
{
	private Bitmap bitmap;
	private float x;
	private float y;
	private float xSpeed;
	private float ySpeed;
	private int wrapLimit;
	private int wrapX;
	private float startX;
	private float startY;
	private float turnSpeed;
	private boolean active;
	private float scale;
	/**
	 * Sideways step for each upward move, from -1.5 up to just under 1.5.
	 */
	private float drift;
	/**
	 * Downward step for each sideways move, from 0 up to just under 2.
	 */
	private float wobble;

	public Bubble(Bitmap original, int screenHeight, int screenWidth, int index)
	{
		Random random = new Random();

		xSpeed = 1 + random.nextFloat() * 3;
		ySpeed = 1 + random.nextFloat() * 3;

		// Index 0 picks a random scale under 0.3, with 0.01 or less raised to 0.1. Indexes 1 to 3
		// use 0.1, 0.2 and 0.3. Any other index leaves scale at 0 and falls through to the
		// quarter-size fallback below.
		if(index == 0)
		{
			scale = random.nextFloat() * 0.3f;

			if(scale <= 0.01)
				scale = 0.1f;

		}
		else if(index == 3)
		{
			scale = 0.3f;
		}
		else if(index == 2)
		{
			scale = 0.2f;
		}
		else if(index == 1)
		{
			scale = 0.1f;
		}

		int w = (int) (original.getWidth() * scale);
		int h = (int) (original.getHeight() * scale);

		// A scaled side that truncates to 0 (e.g. a 4px-high image at 0.2 gives 0.8) is replaced
		// by a quarter of the original size, because createScaledBitmap rejects a zero size.
		if(w == 0 || h == 0)
		{
			w = original.getWidth() / 4;
			h = original.getHeight() / 4;
		}

		bitmap = Bitmap.createScaledBitmap(original, w, h, true);

		// Start points lie in the middle third of the screen, e.g. 360 to 720 on a 1080px width; y
		// begins fully above the top edge.
		startX = screenWidth / 3 + random.nextFloat() * screenWidth / 3;
		x = startX;
		startY = screenHeight / 3 + random.nextFloat() * screenHeight / 3;
		y = -bitmap.getHeight();
		wrapLimit = screenHeight + bitmap.getHeight();
		wrapX = screenWidth + bitmap.getWidth();
		turnSpeed = 8;
		active = false;

		drift = random.nextFloat() * 3;
		wobble = random.nextFloat() * 2;

		// Shifts drift from the range 0–3 to a range centred on 0, so bubbles lean either way.
		if(drift >= 1.5)
		{
			drift = drift - 3;
		}
	}

	public float getX()
	{
		return x;
	}

	/**
	 * Pushes the bubble's centre away from (touchX, touchY). The step shrinks by 0.9 on each call, so
	 * starting at 8 it drops below 1 after 20 calls, then resets to 8 and the bubble becomes
	 * inactive.
	 */
	public void moveAwayFrom(float touchX, float touchY)
	{
		float centerX = (x + bitmap.getWidth() / 2.0f);
		float centerY = (y + bitmap.getHeight() / 2.0f);

		if(centerX <= touchX)
		{
			x -= turnSpeed;
			if(centerY <= touchY)
			{
				y -= turnSpeed;
			}
			else
			{
				y += turnSpeed;
			}
		}
		else
		{
			x += turnSpeed;
			if(centerY <= touchY)
			{
				y -= turnSpeed;
			}
			else
			{
				y += turnSpeed;
			}
		}

		turnSpeed *= .9;
		if(turnSpeed < 1)
		{
			turnSpeed = 8;
			active = false;
		}
	}

	/**
	 * Direction 0 moves right, direction 1 moves left and direction 2 moves up; any other direction
	 * does not move the bubble.
	 */
	public void move(int direction)
	{
		if(direction == 0)
		{
			x += xSpeed;
			y += wobble;

			if(x >= wrapX)
			{
				y = startY;
				x = -bitmap.getHeight();
			}
		}
		else if(direction == 1)
		{
			x -= xSpeed;
			y += wobble;

			if(x <= -bitmap.getHeight())
			{
				y = startY;
				x = wrapX;
			}
		}
		else if(direction == 2)
		{
			y -= ySpeed;
			x += drift;

			// Once the bubble is fully above the top, it reappears just below the bottom edge at
			// its start column.
			if(y <= -bitmap.getHeight())
			{
				y = wrapLimit;
				x = startX;
			}
		}
	}

	public void draw(Canvas c, Paint p)
	{
		c.drawBitmap(bitmap, x, y, p);
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public float getY()
	{
		return y;
	}

	public void setLevel(int level)
	{
		level = AquariumSettings.bubbleNumber;
	}

	public boolean isActive()
	{
		return active;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
