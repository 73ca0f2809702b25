/*
 * Text view that paints its glyphs with a two-color linear gradient read from the GradientTextView
 * styleable attributes. Each constructor that receives attributes applies the gradient unless the
 * view runs in the layout editor. The context-only constructor sets no shader, so text keeps the
 * normal paint color. clearGradient removes the shader again.
 */
package com.solnelio.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.solnelio.R;

public class GradientTextView extends AppCompatTextView
{

    /**
     * Built on each attribute load from fixed pixel coordinates, independent of the view's size.
     */
    Shader gradient;
    int startColor;
    int endColor;

    public GradientTextView(final Context context)
    {
        super(context);
    }

    public GradientTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        if (!isInEditMode())
        {
            applyGradientAttributes(context, attrs, 0);
        }

    }

    public GradientTextView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        if (!this.isInEditMode())
        {
            applyGradientAttributes(context, attrs, defStyle);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradientTextView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes)
    {
        super(context, attrs, defStyle);
        if (!this.isInEditMode())
        {
            applyGradientAttributes(context, attrs, defStyle);
        }
    }

    public void clearGradient()
    {
        final TextPaint paint = getPaint();
        // With no shader, the paint draws in its plain text color.
        paint.setShader(null);
    }

    public void applyGradientAttributes(final Context context, final AttributeSet attrs, final int defStyle)
    {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, defStyle, 0);
        try
        {
            // A missing value gives 0, which is fully transparent.
            this.startColor = typedArray.getInt(R.styleable.GradientTextView_gradientStartColor, 0);
            this.endColor = typedArray.getInt(R.styleable.GradientTextView_gradientEndColor, 0);

            // The gradient runs diagonally from (-5,-5) to (100,100) pixels. CLAMP keeps endColor
            // past that point, so text wider than about 100 px is mostly the end color.
            this.gradient = new LinearGradient(-5, -5, 100, 100,
                    new int[]{this.startColor,this.endColor},
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP);

            final TextPaint paint = getPaint();
            paint.setShader(this.gradient);
        }
        finally
        {
            // Recycled in finally, so the typed array is returned even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

}
