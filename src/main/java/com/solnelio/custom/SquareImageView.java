/*
 * Frame layout that sets its height equal to its measured width, giving a square box whatever
 * height the parent offers.
 */
package com.solnelio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareImageView extends FrameLayout
{

    public SquareImageView(final Context context)
    {
        super(context);
    }

    public SquareImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareImageView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Make height equal to width
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // super.onMeasure measures the children against the original specs. The next lines then
        // replace only this view's own height with its width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth(); // get the measured width
        this.setMeasuredDimension(width, width);
    }
}
