package bramevia.live_wallpaper.photography.photo_aquarium.autofittext;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutofitHelperTest {

    @Test
    public void longTextShrinksToTheWidthButNotBelowTheMinimum() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        String text = "Photo Aquarium Live Wallpaper";
        view.setText(text);
        // A null attribute set and style 0 leave the helper's defaults in force, including the
        // minimum size.
        AutofitHelper helper = AutofitHelper.create(view, null, 0);

        // the fit runs once the view gets its width
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        float size = view.getTextSize();
        // The width available to the text excludes the view's horizontal padding.
        int width = 200 - view.getPaddingLeft() - view.getPaddingRight();
        assertTrue("size " + size, size < 40 && size > helper.getMinTextSize());
        assertTrue(view.getPaint().measureText(text) <= width);
        TextPaint larger = new TextPaint(view.getPaint());
        larger.setTextSize(size + 1);
        // A size 1 px larger must overflow, so the chosen size is the largest fit to within 1 px.
        // For example, if 23.5 fits, 24.5 must not.
        assertTrue("not the largest fitting size", larger.measureText(text) > width);

        // a text that cannot fit stops at the minimum
        view.setText(text + text + text + text + text + text);
        // The refit happens on setText alone, without a new measure or layout, and it lands
        // exactly on the minimum.
        assertEquals(helper.getMinTextSize(), view.getTextSize(), 0f);
    }
}
