/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar, not served): a bar with two
 * thumbs choosing a range between the layout's app:min_value and app:max_value (0 and 100 if
 * absent). Start values set in code take effect on apply(); the listener hears the whole-number
 * values when it is set, on apply() and while a thumb is dragged.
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

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final int highlightColor;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue;
    private float maxStartValue;
    private float selectedMin;
    private float selectedMax;
    private boolean draggingMax;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only min_value and max_value are read, as raw text through Float.parseFloat, so a
        // resource reference there won't parse and attributes such as start values, steps or
        // colours are ignored; the library reads its attributes as styled attributes.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("min_value".equals(attrs.getAttributeName(i))) {
                minValue = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("max_value".equals(attrs.getAttributeName(i))) {
                maxValue = Float.parseFloat(attrs.getAttributeValue(i));
            }
        }
        minStartValue = selectedMin = minValue;
        maxStartValue = selectedMax = maxValue;
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        highlightColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : Color.DKGRAY;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyChange();
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public void apply() {
        selectedMin = Math.max(minValue, Math.min(maxValue, minStartValue));
        selectedMax = Math.max(selectedMin, Math.min(maxValue, maxStartValue));
        invalidate();
        notifyChange();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    private void notifyChange() {
        if (listener != null) {
            listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float usableWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - left();
    }

    private float xOf(float value) {
        return left() + (value - minValue) / (maxValue - minValue) * usableWidth();
    }

    private float valueAt(float x) {
        float value = minValue + (x - left()) / usableWidth() * (maxValue - minValue);
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + thumbRadius;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, left() + usableWidth(), y, paint);
        paint.setColor(highlightColor);
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
        canvas.drawCircle(xOf(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(xOf(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Any touch on the bar moves the nearer thumb to it, while the library moves a
                // thumb only when the touch starts on that thumb.
                draggingMax = value > selectedMax || Math.abs(value - selectedMax) < Math.abs(value - selectedMin);
                // the touched point moves the nearer thumb at once
            case MotionEvent.ACTION_MOVE:
                if (draggingMax) {
                    selectedMax = Math.max(value, selectedMin);
                } else {
                    selectedMin = Math.min(value, selectedMax);
                }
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
