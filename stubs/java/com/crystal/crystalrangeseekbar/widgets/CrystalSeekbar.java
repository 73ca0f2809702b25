/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar, not served): a bar with one
 * thumb choosing a value between the layout's app:min_value and app:max_value (0 and 100 if
 * absent). The thumb's value is both the selected min and the selected max. A start value set in
 * code takes effect on apply(); the listener hears the whole-number value when it is set, on apply()
 * and while the thumb is dragged.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

public class CrystalSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final int highlightColor;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue;
    private float selected;
    private OnSeekbarChangeListener listener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only min_value and max_value are read, as raw text through Float.parseFloat, so a
        // resource reference won't parse and other attributes are ignored, unlike the library,
        // which reads styled attributes.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("min_value".equals(attrs.getAttributeName(i))) {
                minValue = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("max_value".equals(attrs.getAttributeName(i))) {
                maxValue = Float.parseFloat(attrs.getAttributeValue(i));
            }
        }
        minStartValue = selected = minValue;
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        highlightColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : Color.DKGRAY;
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        this.listener = listener;
        notifyChange();
    }

    public CrystalSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public void apply() {
        selected = Math.max(minValue, Math.min(maxValue, minStartValue));
        invalidate();
        notifyChange();
    }

    public float getMinValue() {
        return minValue;
    }

    public Number getSelectedMinValue() {
        return Math.round(selected);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selected);
    }

    private void notifyChange() {
        if (listener != null) {
            listener.valueChanged(getSelectedMinValue());
        }
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float usableWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - left();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + thumbRadius;
        float x = left() + (selected - minValue) / (maxValue - minValue) * usableWidth();
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, left() + usableWidth(), y, paint);
        paint.setColor(highlightColor);
        canvas.drawLine(left(), y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                // A touch anywhere on the bar jumps the thumb there; the library moves it only
                // when the touch starts on the thumb.
                float value = minValue + (event.getX() - left()) / usableWidth() * (maxValue - minValue);
                selected = Math.max(minValue, Math.min(maxValue, value));
                invalidate();
                notifyChange();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
