/*
 * Shows one remote image full screen with a back arrow in the toolbar and pinch-to-zoom.
 * setupImage needs toolbar, imageView and imageUrl to be assigned first. A spinning placeholder is
 * shown during the load, and the placeholder icon appears if the load fails.
 */
package com.solnelio.chat;

import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.request.RequestOptions;
import com.solnelio.R;
import com.solnelio.common.BaseActivity;
import com.solnelio.utils.GlideManagers;

public class ImageViewerActivity extends BaseActivity {
    String imageUrl;
    Toolbar toolbar;
    ImageView imageView;

    void setupImage() {
        setSupportActionBar(toolbar);
        // Empty title so only the image and the up arrow show.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        // The progress drawable is started above so it animates while the image loads.
        GlideManagers.getRequestManager(this).load(imageUrl).apply(new RequestOptions().placeholder(circularProgressDrawable).error(R.drawable.place_holder_icon)).into(imageView);
        // Pinch and drag gestures change the image's matrix for zooming and panning.
        imageView.setOnTouchListener(new ImageMatrixTouchHandler(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the viewer, and super still gets the event.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
