/*
 * Supplies the image viewer screen with its image address from the launch intent and its toolbar
 * and image view from the layout, then calls setupImage from ImageViewerActivity. onCreate
 * installs this activity's notifier, registers itself and reads the extra, calls super.onCreate,
 * and then restores the previous notifier. setContentView fires the notifier, so onViewChanged
 * binds the views and loads the image. setIntent reads the extra again.
 */
package com.solnelio.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatDetailImageActivity_
    extends ImageViewerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listener and is notified from every setContentView
     * overload.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    private void injectBindings(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // imageUrl changes only when the "chat_image" key is present; otherwise it keeps its
        // earlier value, which starts as null.
        if (((extras_!= null)&&extras_ .containsKey("chat_image")) && (extras_!= null)) {
            imageUrl = extras_.getString("chat_image");
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.ivChatImage));
        // Runs only after toolbar, imageView and imageUrl are all set, which setupImage requires.
        setupImage();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration and extra reading happen while this notifier is installed; the saved one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousInjectionHelper = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        injectBindings(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper);
        // Triggers onViewChanged through the override below.
        setContentView(R.layout.activity_chat_detail_image);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Updates imageUrl only; the image already shown is not reloaded.
        readIntentExtras();
    }

}
