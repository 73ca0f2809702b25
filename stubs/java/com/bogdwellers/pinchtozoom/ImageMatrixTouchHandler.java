/*
 * Stand-in for pinchtozoom (com.bogdwellers.pinchtozoom, not served): set as an ImageView's touch
 * listener, it zooms the image with two fingers (about their midpoint) and drags it with one, by
 * moving the view's image matrix from where the view first drew it.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private float startX;
    private float startY;
    private float startDistance;
    private boolean pinching;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(event, false, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                start(event, true, 0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the drag goes on with a finger that stays down
                start(event, false, event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(startMatrix);
                if (pinching) {
                    float scale = distance(event) / startDistance;
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    matrix.postScale(scale, scale, startX, startY);
                    matrix.postTranslate(midX - startX, midY - startY);
                } else {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                imageView.setImageMatrix(matrix);
                break;
        }
        return true;
    }

    // Starts a pinch between the first two fingers, around their midpoint, or a drag at finger 'pointer'.
    private void start(MotionEvent event, boolean pinch, int pointer) {
        startMatrix.set(matrix);
        pinching = pinch;
        if (pinch) {
            startDistance = distance(event);
            startX = (event.getX(0) + event.getX(1)) / 2;
            startY = (event.getY(0) + event.getY(1)) / 2;
        } else {
            startX = event.getX(pointer);
            startY = event.getY(pointer);
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
