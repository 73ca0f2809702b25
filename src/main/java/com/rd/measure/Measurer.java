/*
 * Works out the pixel size of a row of count dots from the attributes, then resolves it against
 * the parent's MeasureSpecs in the way a View's onMeasure does. The result is written back to the
 * attributes and also returned as a width/height pair.
 */
package com.rd.measure;

import android.util.Pair;
import android.view.View;

import com.rd.animation.AnimationType;
import com.rd.draw.data.Attributes;
import com.rd.draw.data.Orientation;

public class Measurer {

    public Pair<Integer, Integer> measure(Attributes attributes, int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int count = attributes.getCount();
        int radius = attributes.getRadius();
        int padding = attributes.getPadding();
        int spacing = attributes.getSpacing();
        int paddingLeft = attributes.getPaddingLeft();
        int paddingTop = attributes.getPaddingTop();
        int paddingRight = attributes.getPaddingRight();
        int paddingBottom = attributes.getPaddingBottom();

        int diameter = radius * 2;
        Orientation orientation = attributes.getOrientation();

        int width = 0;
        int height = 0;
        if (count != 0) {
            // Lengths are first computed for a vertical column: height runs along the dots and
            // width is one dot across. Example: count 3, radius 6, padding 3 and spacing 8 give
            // height 36+18+16 = 70 and width 12+3 = 15, and horizontal swaps them to 70 by 15.
            height = (diameter * count) + (padding * 2 * count) + (spacing * (count - 1));
            width = diameter + padding;
            // horizontal indicators lay the dots out along the width
            if (orientation == Orientation.HORIZONTAL) {
                int oldWidth = width;
                int oldHeight = height;
                width = oldHeight;
                height = oldWidth;
            }
        }

        // The drop animation gets twice the cross-axis room, so the horizontal example becomes 70
        // by 30. With count 0 this doubles zero.
        if (attributes.getAnimationType() == AnimationType.DROP) {
            if (orientation == Orientation.HORIZONTAL)
                height *= 2;
            else
                width *= 2;
        }

        width += paddingLeft + paddingRight;
        height += paddingTop + paddingBottom;

        int finalWidth = 0;
        int finalHeight = 0;

        // EXACTLY takes the parent's size, AT_MOST caps the content size at the parent's size, and
        // UNSPECIFIED keeps the content size.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            finalWidth = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            finalWidth = Math.min(width, widthSize);
        } else {
            finalWidth = width;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            finalHeight = Math.min(height, heightSize);
        } else {
            finalHeight = height;
        }

        if (finalWidth < 0) {
            finalWidth = 0;
        }
        if (finalHeight < 0) {
            finalHeight = 0;
        }

        attributes.setWidth(finalWidth);
        attributes.setHeight(finalHeight);

        return new Pair<>(finalWidth, finalHeight);
    }
}
