/*
 * Stand-in for the page-indicator library's drawing attributes (not served in the form that
 * com.rd.measure.Measurer reads and writes): dot count and sizes, paddings, orientation,
 * animation kind, and the measured size.
 */
package com.rd.draw.data;

import com.rd.animation.AnimationType;

public class Attributes {
    private int count;
    private int radius;
    private int padding;
    private int spacing;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int width;
    private int height;
    private Orientation orientation = Orientation.HORIZONTAL;
    private AnimationType animationType = AnimationType.WORM;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getRadius() { return radius; }
    public void setRadius(int radius) { this.radius = radius; }
    public int getPadding() { return padding; }
    public void setPadding(int padding) { this.padding = padding; }
    public int getSpacing() { return spacing; }
    public void setSpacing(int spacing) { this.spacing = spacing; }
    public int getPaddingLeft() { return paddingLeft; }
    public int getPaddingTop() { return paddingTop; }
    public int getPaddingRight() { return paddingRight; }
    public int getPaddingBottom() { return paddingBottom; }

    public void setPaddings(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public Orientation getOrientation() { return orientation; }
    public void setOrientation(Orientation orientation) { this.orientation = orientation; }
    public AnimationType getAnimationType() { return animationType; }
    public void setAnimationType(AnimationType animationType) { this.animationType = animationType; }
}
