/*
 * Reads the chat detail screen's launch extras into fields inherited from BaseChatActivity, then
 * binds its views and starts the chat. onCreate installs this activity's own notifier, registers
 * itself and reads the extras before super.onCreate runs, and then puts the previous notifier
 * back. It then sets the content view. Every setContentView overload fires the notifier, which
 * calls onViewChanged to look up views, attach click handlers and call initializeChat. setIntent
 * reads the extras again, so the fields follow a replaced intent.
 */
package com.solnelio.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatDialog;
import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatDetailActivity_ extends BaseChatActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; listeners registered while it is the installed notifier are held
     * here and notified after each setContentView.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    /**
     * Only valid while injectionHelper is the installed notifier, which onCreate arranges, so the
     * static registration lands on this activity's notifier; the extras are also read here, before
     * super.onCreate runs.
     */
    private void injectBindings(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }
    /**
     * Each field is copied only when its key is present, so an absent key keeps the field's
     * earlier value and a missing bundle changes nothing; keys must match the sender's strings
     * exactly as written.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (((extras_ .containsKey("qb_chat_dialog"))&&(extras_!= null))) {
                // The stored value must be a QBChatDialog or this cast throws ClassCastException.
                this.pendingDialog = ((QBChatDialog) extras_.getSerializable("qb_chat_dialog"));
            }
            if (((extras_ .containsKey("user_id"))&&(extras_!= null))) {
                this.otherUserId = extras_.getString("user_id");
            }
            if (((extras_ .containsKey("qb_id"))&&(extras_!= null))) {
                this.recipientId = extras_.getString("qb_id");
            }
            if (((extras_ .containsKey("user_name"))&&(extras_!= null))) {
                this.userName = extras_.getString("user_name");
            }
            if (((extras_ .containsKey("user_image"))&&(extras_!= null))) {
                this.avatarUrl = extras_.getString("user_image");
            }
            if (((extras_ .containsKey("is_from_inititation"))&&(extras_!= null))) {
                this.notifyFirstMessage = extras_.getBoolean("is_from_inititation");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after the layout is set; an id not present in the layout yields null for that
        // field.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rvChat));
        // Kept local because it is only needed to attach the send handler below.
        ImageView sendButton = ((ImageView) hasViews.internalFindViewById(R.id.ivSend));
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.etSendMessage));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.pbChat));
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.ivUserImage));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tvUserName));
        {
            View view = hasViews.internalFindViewById(R.id.ivSelectImage);
            // Skips wiring when the layout has no image-picker view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onSelectImageClick();
                    }

                }
                );
            }
        }
        if (sendButton!= null) {
            sendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendMessage();
                }


            }
            );
        }
        // Called last so initializeChat sees every view field assigned and both click handlers
        // attached.
        initializeChat();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was installed, which is restored right after
        // super.onCreate so this activity's registration does not leak into others.
        OnViewChangedNotifier previousInjectionHelper = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        injectBindings(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper);
        // Fires notifyViewChanged through the override below, which leads to onViewChanged and
        // initializeChat.
        setContentView(R.layout.activity_chatdetail);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so views are rebound whichever form of setContentView is
        // used.
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps the extra-backed fields in step with the new intent; views are not rebound here.
        readIntentExtras();
    }

}
