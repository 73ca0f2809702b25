/*
 * Checks that the gradient text view reads its two colours from XML attributes, sets a linear
 * gradient shader on its paint, draws with it, and removes it when `clearGradient` is called. The
 * colour fields are read directly, which works because the test shares the view's package.
 */
package com.solnelio.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.util.AttributeSet;

import com.solnelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradientTextViewTest {

    @Test
    public void gradientTextViewTakesItsColoursFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Red and blue as hex strings, so the parsed values can be compared with the `Color`
        // constants.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gradientStartColor, "#FF0000")
                .addAttribute(R.attr.gradientEndColor, "#0000FF").build();
        GradientTextView view = new GradientTextView(activity, attrs);
        assertEquals(Color.RED, view.startColor);
        assertEquals(Color.BLUE, view.endColor);
        assertTrue(view.getPaint().getShader() instanceof LinearGradient);
        view.setText("$9.99");
        // A measure spec of 0 is UNSPECIFIED in both directions, so the view takes the natural
        // size of its text before layout.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Draws into a 100×50 bitmap while the gradient is set, so drawing with the shader must
        // not fail.
        view.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        view.clearGradient();
        assertNull(view.getPaint().getShader());
    }
}
