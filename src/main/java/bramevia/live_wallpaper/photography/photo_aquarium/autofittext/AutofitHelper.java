/*
 * Shrinks a TextView's text size so its text fits the view's inner width within a line limit, and
 * repeats the fit whenever the text or layout changes. create builds a helper with default limits
 * (8sp minimum, the view's current size as maximum, 0.5px precision), reads optional XML
 * attributes and enables it. Enabling attaches a text watcher and a layout listener, and both call
 * refitText. refitText runs the static autofit, which binary-searches a size with StaticLayout
 * measurements, raises it to the minimum if needed, sets it on the view, and then notifies
 * registered listeners if the size changed. Disabling detaches both listeners and restores the
 * stored original size.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.autofittext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import bramevia.live_wallpaper.photography.photo_aquarium.R;

import java.util.ArrayList;

public class AutofitHelper
{
	/**
	 * Callback given the new and old sizes, in pixels, after a refit changes the view's text size.
	 */
	public interface OnTextSizeChangeListener
	{
		void onTextSizeChange(float textSize, float oldTextSize);
	}

	/**
	 * Starts false, so the setEnabled(true) call in create passes its change check and attaches
	 * the listeners.
	 */
	private boolean enabled;

	/**
	 * True only while refitText runs autofit, so setOriginalTextSize ignores size changes the
	 * helper makes itself.
	 */
	private boolean resizing = false;

	private TextView textView;
	/**
	 * Scratch paint reused for every measurement; autofit copies the view's paint into it first,
	 * so the search never resizes the view's own paint.
	 */
	private TextPaint paint;

	/**
	 * Lower bound in pixels; a fitted size below it is raised to it even if the text then
	 * overflows.
	 */
	private float minTextSize;

	/**
	 * Upper bound in pixels and the first size tested; it defaults to the view's size at
	 * construction.
	 */
	private float maxTextSize;

	/**
	 * Size in pixels that is restored when the helper is disabled.
	 */
	private float originalTextSize;

	/**
	 * The search stops once the low-to-high range is narrower than this many pixels.
	 */
	private float precision;

	/**
	 * Line limit; 0, a negative value or Integer.MAX_VALUE makes autofit leave the size unchanged.
	 */
	private int maxLines;

	private TextWatcher textWatcher = new TextChangeListener();
	private View.OnLayoutChangeListener layoutListener = new LayoutListener();

	private ArrayList<OnTextSizeChangeListener> listeners;


	/**
	 * Returns 1 for a single-line transformation, the view's max lines on API 16 and later, and -1
	 * otherwise, which autofit treats as nothing to fit.
	 */
	private static int getEffectiveMaxLines(TextView textView)
	{
		TransformationMethod method = textView.getTransformationMethod();
		int maxLines = -1;

		if(method != null && method instanceof SingleLineTransformationMethod)
		{
			maxLines = 1;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			maxLines = textView.getMaxLines();
		}

		return maxLines;
	}


	/**
	 * Sets the paint to the size and counts the wrapped lines at the given width; with
	 * COMPLEX_UNIT_PX, applyDimension returns the size unchanged.
	 */
	private static int getLineCountAtSize(CharSequence text, TextPaint paint, float textSize,
			float maxWidth, DisplayMetrics metrics)
	{
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
		StaticLayout layout = new StaticLayout(text, paint, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, true);
		return layout.getLineCount();
	}


	/**
	 * Recursive bisection between the low and high pixel sizes. Too many lines, or a line wider
	 * than maxWidth, moves the upper bound down to mid; fewer lines, or narrower lines, move the
	 * lower bound up to mid. Once the range is under precision it returns low, the largest size
	 * tested that fits. Example: with low 0, high 40 and precision 0.5, an overflow at 20 narrows
	 * the range to 0–20; if 10 fits, the range becomes 10–20, and so on until it is under 0.5.
	 */
	private static float findOptimalTextSize(CharSequence text, TextPaint paint, float maxWidth,
			int maxLines, float low, float high, float precision, DisplayMetrics metrics)
	{
		float mid = (low + high) / 2.0f;
		StaticLayout layout = null;
		int lineCount = 1;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));

		// Single-line mode skips the layout and measures the unwrapped width further down.
		if(maxLines != 1)
		{
			layout = new StaticLayout(text, paint, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
					true);
			lineCount = layout.getLineCount();
		}
		else
		{
			lineCount = 1;
		}

		if(lineCount > maxLines)
		{
			if(high - low < precision)
			{
				return low;
			}

			return findOptimalTextSize(text,
					paint,
					maxWidth,
					maxLines,
					low,
					mid,
					precision,
					metrics);
		}
		else if(lineCount < maxLines)
		{
			return findOptimalTextSize(text,
					paint,
					maxWidth,
					maxLines,
					mid,
					high,
					precision,
					metrics);
		}
		else
		{
			// The line count matches the limit exactly, so the widest line decides which way the
			// search goes.
			float maxLineWidth = 0;

			if(maxLines == 1)
			{
				maxLineWidth = paint.measureText(text, 0, text.length());
			}
			else
			{
				for(int i = 0; i < lineCount; i++)
				{
					if(layout.getLineWidth(i) > maxLineWidth)
					{
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}

			if(high - low < precision)
			{
				return low;
			}
			else if(maxLineWidth > maxWidth)
			{
				return findOptimalTextSize(text,
						paint,
						maxWidth,
						maxLines,
						low,
						mid,
						precision,
						metrics);
			}
			else if(maxLineWidth < maxWidth)
			{
				return findOptimalTextSize(text,
						paint,
						maxWidth,
						maxLines,
						mid,
						high,
						precision,
						metrics);
			}
			else
			{
				// An exact width match ends the search at mid.
				return mid;
			}
		}
	}


	/**
	 * Fits the view's text and sets the result in pixels. It returns without changing anything
	 * when maxLines is unusable or the view has no inner width yet, as before its first layout.
	 */
	private static void autofit(TextView textView, TextPaint paint, float minTextSize,
			float maxTextSize, int maxLines, float precision)
	{
		if(maxLines <= 0 || maxLines == Integer.MAX_VALUE)
		{
			return;
		}

		int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		if(targetWidth <= 0)
		{
			return;
		}

		CharSequence text = textView.getText();
		TransformationMethod method = textView.getTransformationMethod();
		// Measures the displayed form of the text, for example after a single-line or password
		// transformation, so the fit matches what is drawn.
		if(method != null)
		{
			text = method.getTransformation(text, textView);
		}

		Context context = textView.getContext();
		// Falls back to the system display metrics when the view has no context.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		if(context != null)
		{
			metrics = context.getResources().getDisplayMetrics();
		}

		paint.set(textView.getPaint());
		paint.setTextSize(maxTextSize);

		// Searches only when the text overflows at the maximum size; otherwise the maximum is
		// kept. Example: one line measuring 300px at the maximum in a 200px-wide view starts a
		// search from 0 up to the maximum.
		if((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
				|| getLineCountAtSize(text, paint, maxTextSize, targetWidth, metrics) > maxLines)
		{
			maxTextSize = findOptimalTextSize(text,
					paint,
					targetWidth,
					maxLines,
					0.0f,
					maxTextSize,
					precision,
					metrics);
		}

		// The minimum wins over the fit, so very long text can still overflow at minTextSize.
		if(maxTextSize < minTextSize)
		{
			maxTextSize = minTextSize;
		}

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
	}

	/**
	 * 8 * scaledDensity is 8sp in pixels, e.g. 16px at a scaled density of 2.
	 */
	private AutofitHelper(TextView textView)
	{
		Context context = textView.getContext();
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		this.textView = textView;
		this.paint = new TextPaint();

		applyOriginalTextSize(textView.getTextSize());

		this.maxLines = getEffectiveMaxLines(textView);
		this.minTextSize = 8 * scaledDensity;
		this.maxTextSize = this.originalTextSize;
		this.precision = 0.5f;
	}

	public float getPrecision()
	{
		return precision;
	}

	public static AutofitHelper create(TextView textView, AttributeSet attrs, int defaultStyle)
	{
		AutofitHelper helper = new AutofitHelper(textView);
		boolean enabled = true;

		if(attrs != null)
		{
			Context context = textView.getContext();
			// Truncated to int because getDimensionPixelSize takes an int default.
			int minTextSize = (int) helper.getMinTextSize();
			float precision = helper.getPrecision();

			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.AutofitTextView,
					defaultStyle,
					0);

			enabled = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
			ta.recycle();

			// The values are already in pixels, so COMPLEX_UNIT_PX is passed; each setter refits
			// only if its value differs from the default.
			helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
		}

		helper.setEnabled(enabled);

		return helper;
	}

	/**
	 * Like the other setters, this refits only when the value changes; an equal value does
	 * nothing.
	 */
	public AutofitHelper setPrecision(float precision)
	{
		if(this.precision != precision)
		{
			this.precision = precision;
			refitText();
		}

		return this;
	}

	private void notifyListeners(float textSize, float oldTextSize)
	{
		if(listeners == null)
		{
			return;
		}

		for(OnTextSizeChangeListener listener : listeners)
		{
			listener.onTextSizeChange(textSize, oldTextSize);
		}
	}

	/**
	 * Sets the resizing flag around autofit and compares sizes afterwards, so listeners hear only
	 * real changes.
	 */
	private void refitText()
	{
		float oldTextSize = textView.getTextSize();

		resizing = true;
		autofit(textView,
				paint,
				minTextSize,
				maxTextSize,
				maxLines,
				precision);
		resizing = false;

		float newTextSize = textView.getTextSize();

		if(newTextSize != oldTextSize)
		{
			notifyListeners(newTextSize, oldTextSize);
		}
	}

	private void applyMaxTextSize(float size)
	{
		if(size != maxTextSize)
		{
			maxTextSize = size;
			refitText();
		}
	}

	private void applyMinTextSize(float size)
	{
		if(size != minTextSize)
		{
			minTextSize = size;
			refitText();
		}
	}

	private void applyOriginalTextSize(float size)
	{
		if(originalTextSize != size)
		{
			originalTextSize = size;
		}
	}

	public AutofitHelper setMaxLines(int maxLines)
	{
		if(this.maxLines != maxLines)
		{
			this.maxLines = maxLines;
			refitText();
		}

		return this;
	}

	/**
	 * Interprets the size as scaled pixels.
	 */
	public AutofitHelper setMaxTextSize(float size)
	{
		return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public AutofitHelper setMaxTextSize(int unit, float size)
	{
		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if(context != null)
		{
			r = context.getResources();
		}
		float maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

		applyMaxTextSize(maxTextSize);

		return this;
	}

	public float getMaxTextSize()
	{
		return maxTextSize;
	}

	public AutofitHelper setMinTextSize(int unit, float size)
	{
		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if(context != null)
		{
			r = context.getResources();
		}
		float minTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

		applyMinTextSize(minTextSize);

		return this;
	}

	public float getMinTextSize()
	{
		return minTextSize;
	}

	/**
	 * Only records the size for a later restore; it does not refit.
	 */
	public void setOriginalTextSize(int unit, float size)
	{
		if(resizing)
		{
			return;
		}

		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if(context != null)
		{
			r = context.getResources();
		}
		float originalTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

		applyOriginalTextSize(originalTextSize);
	}

	/**
	 * The list is created on first use; a listener added twice is notified twice.
	 */
	public AutofitHelper addListener(OnTextSizeChangeListener listener)
	{
		if(listeners == null)
		{
			listeners = new ArrayList<OnTextSizeChangeListener>();
		}

		listeners.add(listener);
		return this;
	}

	public AutofitHelper setEnabled(boolean enabled)
	{
		if(this.enabled != enabled)
		{
			this.enabled = enabled;

			if(enabled)
			{
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutListener);
				refitText();
			}
			else
			{
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutListener);
				// Restores the size saved at construction or through setOriginalTextSize.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}

		return this;
	}

	private class TextChangeListener implements TextWatcher
	{
		public void afterTextChanged(Editable s)
		{
		}


		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}


		/**
		 * Every text edit triggers a refit.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			refitText();
		}
	}

	private class LayoutListener implements View.OnLayoutChangeListener
	{
		/**
		 * Refits after layout because autofit needs the view's width, which is 0 before the first
		 * layout.
		 */
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
				int oldTop, int oldRight, int oldBottom)
		{
			refitText();
		}
	}
}
