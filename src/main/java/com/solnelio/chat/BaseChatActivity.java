/*
 * Runs a one-to-one QuickBlox chat screen. It opens the dialog handed in as pendingDialog, or
 * creates a private dialog with recipientId, and loads history in pages of 30 newest-first into a
 * reversed RecyclerView. It also listens for incoming messages. Typed text and gallery photos
 * (compressed and uploaded first) are shown in the list at once, then sent to QuickBlox with a
 * push notification. The options menu reports, unmatches, mutes or opens the other user's profile
 * through the app API and the local database. The scroll listener and the load callbacks share the
 * paging counters messageOffset, lastBatchSize, messageCount, canLoadMore and initialLoad.
 */
package com.solnelio.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.chat.ChatPerformerFactory;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.solnelio.Home.UserDetailActivity_;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.db.AppDatabase;
import com.solnelio.db.NotificationModel;
import com.solnelio.fcm.NotificationHelper;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.home.UserCustomDataModel;
import com.solnelio.utils.AppRequestBuilder;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.GlideManagers;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.QuickBloxManager;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements MessageAdapter.UrlClickListener so that a tapped image in the message list reaches
 * onUrlClick.
 */
public class BaseChatActivity extends BaseActivity implements MessageAdapter.UrlClickListener {

    /**
     * None of these views is assigned in this class, yet initializeChat and the callbacks
     * dereference them, so they must be set before initializeChat runs.
     */
    Toolbar toolbar;
    RecyclerView recyclerView;
    ImageView optionsImage;
    EditText messageInput;
    ProgressBar progressBar;
    ImageView avatarView;
    TextView titleView;

    /**
     * An existing dialog to open. When it is null, initializeChat creates a new private dialog
     * with recipientId instead. loadRecipientUser also depends on it and returns at once when it
     * is null.
     */
    QBChatDialog pendingDialog;
    /**
     * The other user's QuickBlox id as a string. createPrivateDialog, sendMessage, uploadPhoto and
     * the mute item parse it as an int, so it must hold digits only, or parsing throws
     * NumberFormatException.
     */
    String recipientId;
    /**
     * Works together with isNewConversation: only when both are true does sending a text or photo
     * also call the notifyFirstMessage API.
     */
    boolean notifyFirstMessage;
    /**
     * The other user's app-side id, taken from the QBUser custom data in loadRecipientUser. Report
     * and unmatch show a try-again alert while it is empty, and the profile item passes it as is.
     */
    String otherUserId;
    /**
     * Holds the current dialog's id while the screen is shown; set to null in onStop and back in
     * onRestart.
     */
    public String dialogId;
    /**
     * When null, initializeChat shows a placeholder and tries to fetch the recipient's picture 5
     * seconds later.
     */
    String avatarUrl;
    /**
     * The dialog in use. It stays null until initializeChat or the createPrivateDialog callback
     * sets it, and sendMessage and uploadPhoto do nothing while it is null.
     */
    private QBChatDialog chatDialog;
    /**
     * Saved in onCreateOptionsMenu. updateMuteMenuItem reads it without a null check, so the menu
     * must exist before that method is called.
     */
    private Menu menu;
    /**
     * The reason chosen in the report dialog. It starts empty and is never reset, so a later
     * opening of the dialog still holds the previous choice.
     */
    private String reportReason = "";
    /**
     * The unmatch reason. After a successful unmatch it is set to null, which TextUtils.isEmpty
     * treats as empty, so the next unmatch needs a new choice.
     */
    String reason = "";
    /**
     * Loaded history, newest at index 0. loadMoreMessages appends older pages at the end of the
     * list.
     */
    private ArrayList<QBChatMessage> messages = new ArrayList<>();
    /**
     * Stays true until the first scroll-triggered page. While it is true, a successful load
     * empties the list, binds a new adapter and registers the incoming-message listener.
     */
    private boolean initialLoad = true;
    /**
     * Blocks overlapping page requests. It is false until a first page arrives, is cleared when a
     * page request starts, and is set back in both load callbacks.
     */
    private boolean canLoadMore = false;
    private boolean isNewConversation = false;
    String userName;
    private MessageAdapter adapter;
    /**
     * The number of messages to skip in the next page request. It grows by 30 per scroll-triggered
     * page: 0, 30, 60 and so on.
     */
    private int messageOffset = 0;
    /**
     * The size of the last page received. A value below 30 means the server had no more older
     * messages, so the scroll listener stops asking.
     */
    private int lastBatchSize;
    /**
     * The number of messages loaded by the load callbacks. The scroll listener compares it with
     * the last visible position to spot the third-oldest loaded item.
     */
    private int messageCount = 0;

    /**
     * Fills the given Dialog with the report-sent layout, full screen with a transparent
     * background, and shows it. The caller keeps the reference and dismisses it.
     */
    private void showReportSentDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report_sent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Sets up the toolbar, title, avatar, list and chat-service settings, then either opens
     * pendingDialog and loads its first page, or creates a new private dialog.
     */
    void initializeChat() {
        setSupportActionBar(toolbar);
        // Swaps in the red overflow icon only when the toolbar already has an overflow icon.
        if (toolbar.getOverflowIcon() != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.more_red);
            toolbar.setOverflowIcon(drawable);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView.setText(userName);
        if (avatarUrl!=null){
            AppRequestBuilder<Drawable> requestBuilder = GlideManagers.getRequestManager(this).loadString(avatarUrl);
            requestBuilder.applyOptions(RequestOptions.circleCropTransform().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon)).into(avatarView);
        }else{
            GlideManagers.getRequestManager(this).loadResourceId(R.drawable.place_holder_icon).applyOptions(RequestOptions.circleCropTransform()).into(avatarView);
            // After 5000 ms loadRecipientUser looks up the picture. That method returns at once
            // without pendingDialog, so on the create path no lookup happens.
            new Handler().postDelayed(this::loadRecipientUser, 5000);
        }
        setupRecyclerView();
        // These are static QBChatService settings, so they apply to the chat service as a whole,
        // not only to this screen.
        QBChatService.ConfigurationBuilder chatServiceConfigurationBuilder = new QBChatService.ConfigurationBuilder();
        chatServiceConfigurationBuilder.setSocketTimeout(180);
        chatServiceConfigurationBuilder.setKeepAlive(true);
        QBChatService.setConfigurationBuilder(chatServiceConfigurationBuilder);
        QBChatService.setDefaultAutoSendPresenceInterval(60L);
        if (pendingDialog != null) {
            // The progress bar is hidden again by the loadMoreMessages callbacks.
            progressBar.setVisibility(View.VISIBLE);
            chatDialog = pendingDialog;
            dialogId = chatDialog.getDialogId();
            // The push token is set to this dialog's id while the chat is open; onStop sets it
            // back to null and onRestart to the id again.
            QuickBloxManager.getInstance().setOpenDialogId(chatDialog.getDialogId());
            // Cancels the notification that NotificationHelper keeps for this recipient, since
            // that chat is now on screen.
            NotificationHelper.cancelNotification(this, pendingDialog.getRecipientId());
            try {
                // Binds the dialog to the running QBChatService instance. A failure is only
                // logged, and loading goes on.
                chatDialog.initForChat(QBChatService.getInstance());
            } catch (Exception ex) {
                DebugLog.logInfo("loadView: exception" + ex.getMessage());
            }
            // With messageOffset 0 and initialLoad true, this fetches the newest 30 messages and
            // registers the message listener.
            loadMoreMessages();
        } else {
            // With no dialog handed in, a new one is requested; history loading and the listener
            // follow in its callback.
            createPrivateDialog();
        }
    }

    /**
     * Opens the gallery picker. The chosen image then passes through handleResult, sendImage, the
     * Compressor and uploadPhoto.
     */
    public void onSelectImageClick() {
        pickFromGallery();
    }

    private void pickFromGallery() {
        // The picker runs on the io scheduler, and its result is observed on the main thread,
        // where handleResult and the later view updates run.
        com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo.single(this)
                .usingGallery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> handleResult(result));
    }

    /**
     * Any result other than OK goes to onPickCancelled, which does nothing; an OK result is passed on
     * to sendImage.
     */
    private static void handleResult(com.miguelbcr.ui.rx_paparazzo2.entities.Response result) {
        if (result.resultCode() != Activity.RESULT_OK) {
            ((BaseChatActivity) result.targetUI()).onPickCancelled();
            return;
        }
        ((BaseChatActivity) result.targetUI()).sendImage((com.miguelbcr.ui.rx_paparazzo2.entities.FileData) result.data());
    }

    /**
     * The upload progress callback used by uploadPhoto; the values are ignored.
     */
    private static void onProgress(int progress) {
    }

    private void onPickCancelled() {

    }

    /**
     * Shows the typed text at once, clears the input, sends a push to the recipient, and only then
     * creates the message on QuickBlox.
     */
    public void sendMessage() {
        // Returns without any effect when the trimmed text is empty, the dialog or adapter is
        // missing, there is no network, or either id is empty. The body sent later keeps the
        // untrimmed text.
        if (TextUtils.isEmpty(messageInput.getText().toString().trim()) || chatDialog == null || adapter == null || !AppUtils.isNetworkAvailable(this) || qbId.isEmpty() || recipientId == null || recipientId.isEmpty()) return;
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setSaveToHistory(true);
        chatMessage.setBody(messageInput.getText().toString());
        chatMessage.setDialogId(chatDialog.getDialogId());
        // This local shadows the userName field. It is the sender's own name from preferences,
        // "user" when unset, and it labels the push.
        String userName = PreferencesHelper.getPreference(this, "user_name", String.class, "user");
        // The push goes out before createMessage is called, so it is sent even if creating the
        // message later fails.
        QuickBloxManager.getInstance().sendPushNotification(chatDialog.getDialogId(), qbId, recipientId, messageInput.getText().toString(), userName);
        recyclerView.scrollToPosition(0);
        chatMessage.setSenderId(Integer.parseInt(qbId));
        chatMessage.setRecipientId(Integer.parseInt(recipientId));
        // Seconds since the epoch: 5,999 ms becomes 5 after integer division. The GMT zone does
        // not change the value, since epoch milliseconds do not depend on a zone.
        chatMessage.setDateSent(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000);
        // Position 0 is the bottom of the reversed list. The message shows before the server
        // confirms it, and onError below only logs, so a failed message stays visible.
        adapter.addMessage(0, chatMessage);
        messageInput.setText("");
        // isNewConversation is set only in createPrivateDialog, so on the pendingDialog path this
        // call is skipped.
        if (isNewConversation && notifyFirstMessage){
            notifyFirstMessage();
        }
        ChatPerformerFactory.createMessage(chatMessage, true).performAsync(new QBEntityCallback<QBChatMessage>() {
            @Override
            public void onSuccess(QBChatMessage qbChatMessage, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException ex) {
                DebugLog.logInfo("onError: chat" + ex.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests a PRIVATE dialog whose occupant list holds only the recipient's id. It then loads
     * the newest 30 messages, binds them to a new adapter and registers the listener.
     */
    private void createPrivateDialog() {
        progressBar.setVisibility(View.VISIBLE);
        int userId = Integer.parseInt(recipientId);
        ArrayList<Integer> occupantIdsList = new ArrayList<>();
        occupantIdsList.add(userId);
        chatDialog = new QBChatDialog();
        chatDialog.setType(QBDialogType.PRIVATE);
        chatDialog.setOccupantsIds(occupantIdsList);
        ChatPerformerFactory.createChatDialog(chatDialog).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                // Each callback in this method returns early once the activity is finishing, so no
                // view is touched after finish.
                if (isFinishing()){
                    return;
                }
                chatDialog = dialog;
                dialogId = dialog.getDialogId();
                QuickBloxManager.getInstance().setOpenDialogId(dialog.getDialogId());
                QBMessageGetBuilder messageGetBuilder = new QBMessageGetBuilder();
                messageGetBuilder.setLimit(30);
                messageGetBuilder.sortDesc("date_sent");
                // A dialog with no last-message sender has no messages yet, which marks the
                // conversation as new for notifyFirstMessage.
                isNewConversation = dialog.getLastMessageUserId() == null;
                ChatPerformerFactory.getDialogMessages(chatDialog, messageGetBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatMessage> page, Bundle bundle) {
                        if (isFinishing()){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (initialLoad) messages.clear();
                        canLoadMore = true;
                        // Both counters take the page size. A full page of 30 enables scroll
                        // paging, while a page of 12 leaves lastBatchSize at 12 and no further
                        // page is asked for.
                        lastBatchSize = page.size();
                        messageCount = page.size();
                        // The listener is registered once, here, for the created dialog.
                        registerMessageListener();
                        // messages now refers to the returned page list itself, and the adapter is
                        // built on it. Later pages from loadMoreMessages are appended to this
                        // list.
                        messages = page;
                        adapter = new MessageAdapter(page, BaseChatActivity.this);
                        recyclerView.setAdapter(adapter);
                        recyclerView.smoothScrollToPosition(0);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        if (isFinishing()){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        DebugLog.logInfo("onError: "+e.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                if (isFinishing()){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                DebugLog.logInfo("onError: createDialog" + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches up to 30 messages newest-first, skipping messageOffset of them. The first call skips
     * 0, and each scroll-triggered call skips 30 more than the one before.
     */
    private void loadMoreMessages() {
        QBMessageGetBuilder messageGetBuilder = new QBMessageGetBuilder();
        messageGetBuilder.setLimit(30);
        messageGetBuilder.setSkip(messageOffset);
        messageGetBuilder.sortDesc("date_sent");
        ChatPerformerFactory.getDialogMessages(chatDialog, messageGetBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> page, Bundle bundle) {
                if (isFinishing()){
                    return;
                }
                try {
                    progressBar.setVisibility(View.GONE);
                    dismissProgress();
                    // On the first load the list is emptied and a new adapter is built on it. The
                    // page is then appended and notifyDataSetChanged is called.
                    if (initialLoad) {
                        messages.clear();
                        adapter = new MessageAdapter(messages, BaseChatActivity.this);
                        recyclerView.setAdapter(adapter);
                        recyclerView.smoothScrollToPosition(0);
                    }
                    lastBatchSize = page.size();
                    canLoadMore = true;
                    DebugLog.logInfo("onSuccess: " + page.size());
                    // Only the first load registers the listener; later pages must not add a
                    // second one, or each incoming message would be inserted twice.
                    if (initialLoad) registerMessageListener();
                    // Appended at the end: in newest-first order an older page belongs after the
                    // messages already loaded, and the reversed layout draws it above them.
                    messages.addAll(messages.size(), page);
                    // For example, 30 loaded plus a second page of 30 gives 60, so the next
                    // request fires when the last visible position is 57.
                    messageCount = messages.size();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any exception while updating the list is reported to Crashlytics instead of
                    // crashing the screen.
                    Crashlytics.logException(e);
                }

            }

            @Override
            public void onError(QBResponseException e) {
                if (isFinishing()){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                dismissProgress();
                DebugLog.logInfo("onError: " + e.getLocalizedMessage());
                // The failed page can be asked for again by scrolling.
                if (!initialLoad) messageOffset -= 30;
                // Paging is re-enabled after a failure. For example, a request with offset 60
                // fails, the offset drops back to 30, and the next scroll asks again with skip 60.
                canLoadMore = true;
            }
        });
    }

    /**
     * Fetches the recipient's QBUser, caches it, and takes the app user id and picture from its
     * JSON custom data.
     */
    private void loadRecipientUser(){
        if (pendingDialog == null){
            return;
        }
        com.quickblox.users.QBUsers.getUser(pendingDialog.getRecipientId()).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle bundle) {
                if (isFinishing()){
                    return;
                }
                // Stores the fetched user in UserCache under the recipient's id.
                UserCache.getInstance().putUser(pendingDialog.getRecipientId(), user);
                String customData = user.getCustomData();
                // Gson parses the custom data string into UserCustomDataModel. Its user id becomes
                // otherUserId, which the report, unmatch and profile items use.
                UserCustomDataModel customDataModel = new Gson().fromJson(customData, UserCustomDataModel.class);
                otherUserId = String.valueOf(customDataModel.getUserId());
                // The mute title depends on the menu already existing, because updateMuteMenuItem
                // reads the saved menu.
                updateMuteMenuItem();
                if (!TextUtils.isEmpty(customDataModel.getImageName())) {
                    try {
                        // Loads the picture circle-cropped into the avatar. Failures are only
                        // printed.
                        Glide.with(BaseChatActivity.this).load(customDataModel.getImageName()).
                                apply(RequestOptions.circleCropTransform().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon)).into(avatarView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(QBResponseException e) {
            }
        });
    }

    /**
     * Each call adds a new listener to chatDialog. The load callbacks call it only on the initial
     * load, so incoming messages are not handled twice.
     */
    private void registerMessageListener() {
        if (isFinishing()){
            return;
        }
        QBChatDialogMessageListener incomingMessagesManagerListener = new QBChatDialogMessageListener() {
            @Override
            public void processMessage(String s, QBChatMessage chatMessage, Integer integer) {
                DebugLog.logInfo("processMessage: " + chatMessage);
                // Incoming messages are marked read right away, since the chat is on screen, and
                // then inserted at the bottom.
                markMessageRead(chatMessage);
                recyclerView.scrollToPosition(0);
                adapter.addMessage(0, chatMessage);
            }

            @Override
            public void processError(String s, QBChatException e, QBChatMessage chatMessage, Integer integer) {

            }
        };
        chatDialog.addMessageListener(incomingMessagesManagerListener);
    }

    /**
     * Tells the app server through sendFirstMessageNotification, using userId and userToken, that
     * a first message went out. Both the answer and any failure are ignored.
     */
    private void notifyFirstMessage(){
        if (!AppUtils.checkNetwork(this, true)) return;
        ApiFactory.getSwypeApi().sendFirstMessageNotification(userId, userToken).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the loading dialog, then compresses the picked file on the io scheduler. On the main
     * thread, the result goes to sendPhoto and an error to showRequestError. The loading dialog
     * stays up until uploadPhoto or showRequestError closes it.
     */
    private void sendImage(com.miguelbcr.ui.rx_paparazzo2.entities.FileData callback) {
        showLoading(this);
        new Compressor(this).compressToFileAsFlowable(callback.getFile())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendPhoto, this::showRequestError);
    }

    /**
     * Error path for compression: closes the loading dialog and shows a short toast.
     */
    private void showRequestError(Throwable error) {
        error.printStackTrace();
        dismissProgress();
        Toast.makeText(this, getString(R.string.error_while_requesting), Toast.LENGTH_SHORT).show();
    }

    private void sendPhoto(File image) {
        uploadPhoto(image);
    }

    /**
     * Uploads the file to QuickBlox content, then sends a message that carries it as a photo
     * attachment with the body "Image/Photo", showing it locally first like sendMessage does.
     */
    public void uploadPhoto(File file) {
        // Returns silently when there is no dialog or adapter yet or no network; nothing is
        // uploaded and the loading dialog of sendImage is closed.
        if (chatDialog == null || adapter == null || !AppUtils.isNetworkAvailable(this)) { dismissProgress(); return; }
        // Upload progress goes to onProgress, which ignores it.
        QBContent.uploadFileTask(file, true, null, progress -> onProgress(progress)).performAsync(new QBEntityCallback<QBFile>() {
            @Override
            public void onSuccess(final QBFile file, Bundle params) {
                dismissProgress();
                QBAttachment attachment = new QBAttachment("photo");
                attachment.setId(file.getId().toString());
                // The attachment carries the uploaded file's id and its public URL.
                attachment.setUrl(file.getPublicUrl());
                QBChatMessage chatMessage = new QBChatMessage();
                chatMessage.setSaveToHistory(true);
                chatMessage.setDialogId(chatDialog.getDialogId());
                // The fixed body "Image/Photo" is also the push text, so the push does not contain
                // the picture.
                chatMessage.setBody("Image/Photo");
                String userName = PreferencesHelper.getPreference(BaseChatActivity.this, "user_name", String.class, "user");
                QuickBloxManager.getInstance().sendPushNotification(chatDialog.getDialogId(), qbId, recipientId, "Image/Photo", userName);
                recyclerView.scrollToPosition(0);
                chatMessage.setSenderId(Integer.parseInt(qbId));
                chatMessage.setRecipientId(Integer.parseInt(recipientId));
                chatMessage.addAttachment(attachment);
                chatMessage.setDateSent(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000);
                // Shown at the bottom before the server confirms it. A failure of createMessage
                // below is only logged.
                adapter.addMessage(0, chatMessage);
                if (isNewConversation && notifyFirstMessage){
                    notifyFirstMessage();
                }
                ChatPerformerFactory.createMessage(chatMessage, true).performAsync(new QBEntityCallback<QBChatMessage>() {
                    @Override
                    public void onSuccess(QBChatMessage qbChatMessage, Bundle bundle) {
                    }

                    @Override
                    public void onError(QBResponseException ex) {
                        DebugLog.logInfo("onError: chat" + ex.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                // A failed upload only closes the loading dialog. No message is added and no error
                // is shown.
                dismissProgress();
            }
        });
    }

    /**
     * Marks a single message read on QuickBlox. The result and any error are ignored.
     */
    private void markMessageRead(QBChatMessage message) {
        StringifyArrayList<String> messageIds = new StringifyArrayList<>();
        messageIds.add(message.getId());
        ChatPerformerFactory.markMessagesRead(chatDialog.getDialogId(), messageIds).performAsync(
                new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void result, Bundle b) {
                    }

                    @Override
                    public void onError(QBResponseException e) {
                    }
                });
    }

    /**
     * Configures the list as reversed and adds the resize and paging listeners that keep it
     * anchored to the newest message.
     */
    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Reversed layout puts position 0, the newest message, at the bottom. Scrolling up reveals
        // older messages at higher positions.
        layoutManager.setReverseLayout(true);
        // Scrolls back to the newest message when the list shrinks; see onChatLayoutChanged.
        recyclerView.addOnLayoutChangeListener(this::onChatLayoutChanged);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) BaseChatActivity.this.recyclerView.getLayoutManager();
                // The highest visible position, which is the oldest message currently on screen.
                int last = manager.findLastVisibleItemPosition();
                // Scrolling up near the oldest loaded message fetches the next page of 30
                if (dy < 0 && messageCount-3 == last && lastBatchSize >= 30 && canLoadMore) {
                    // For example, with 30 loaded, messageCount is 30 and the request starts only
                    // when the last visible position is exactly 27. lastBatchSize of 30 shows the
                    // previous page was full.
                    showLoading(BaseChatActivity.this);
                    // Skips what is already loaded: 0 becomes 30 for the second page.
                    messageOffset = messageOffset + 30;
                    // From now on, a result is appended rather than resetting the list, and a
                    // failure rolls the offset back.
                    initialLoad = false;
                    // This blocks further scroll events from starting a second request; the answer
                    // in loadMoreMessages sets it back to true.
                    canLoadMore = false;
                    loadMoreMessages();
                }
            }
        });
    }

    /**
     * When the bottom edge moves up, for example as the keyboard opens, the newest message is
     * scrolled back into view after 100 ms, once the resize has been laid out.
     */
    private void onChatLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){
        if (bottom < oldBottom) {
            recyclerView.postDelayed(this::scrollToBottom, 100);
        }
    }

    /**
     * Sets the mute item's title from the stored record for recipientId. With no record, the title
     * stays as inflated from the menu resource.
     */
    private void updateMuteMenuItem(){
        MenuItem item = this.menu.findItem(R.id.menu_mute);
        AppDatabase db = AppDatabase.getInstance(this);
        NotificationModel notification = db.notificationDao().findByUserId(recipientId);
        if (notification != null) {
            item.setTitle(getString(notification.isMute() ? R.string.unmute : R.string.mute));
        }
    }

    /**
     * Keeps the menu so that loadRecipientUser and the mute item can refresh the title later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        updateMuteMenuItem();
        return true;
    }

    /**
     * Shows the four-choice report dialog. Submitting sends the chosen reason through
     * submitReport.
     */
    private void showReportDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportuser);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout llPhotos = (LinearLayout) dialog.findViewById(R.id.llPhotos);
        LinearLayout llMessages = (LinearLayout) dialog.findViewById(R.id.llMessages);
        LinearLayout llSpam = (LinearLayout) dialog.findViewById(R.id.llSpam);
        LinearLayout llOther = (LinearLayout) dialog.findViewById(R.id.llOther);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.imgClose);
        TextView tvSubmit = (TextView) dialog.findViewById(R.id.tvSubmit);
        // Submit stays disabled until a reason row is tapped.
        tvSubmit.setEnabled(false);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Each row sets reportReason and highlights itself with the gray box while resetting the
        // other three; the next three listeners repeat this pattern.
        llPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSubmit.setEnabled(true);
                reportReason = getString(R.string.inappropriate_photos);
                llPhotos.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llMessages.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llSpam.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSubmit.setEnabled(true);
                reportReason = getString(R.string.inappropriate_messages);
                llPhotos.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llMessages.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llSpam.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSubmit.setEnabled(true);
                reportReason = getString(R.string.spam_content);
                llPhotos.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llMessages.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llSpam.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSubmit.setEnabled(true);
                reportReason = getString(R.string.other);
                llPhotos.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llMessages.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llSpam.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the check. With no reason or no otherUserId (recipient
                // not yet loaded), a try-again alert is shown instead of a report.
                dialog.dismiss();
                if (TextUtils.isEmpty(reportReason) || TextUtils.isEmpty(otherUserId)) {
                    AppUtils.showAlert(BaseChatActivity.this, getString(R.string.please_try_again));
                    return;
                }
                submitReport(reportReason);
            }
        });
        dialog.show();
    }

    /**
     * Shows the five-choice unmatch dialog. Unmatch goes ahead through unmatchUser only with a
     * reason and a known otherUserId.
     */
    private void showUnmatchDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reason_unmatch);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        final LinearLayout llNoreason = (LinearLayout) dialog.findViewById(R.id.llNoReason);
        final LinearLayout llBad = (LinearLayout) dialog.findViewById(R.id.llBad);
        final LinearLayout llFake = (LinearLayout) dialog.findViewById(R.id.llFake);
        final LinearLayout llPhoto = (LinearLayout) dialog.findViewById(R.id.llPhoto);
        final LinearLayout llOther = (LinearLayout) dialog.findViewById(R.id.llOther);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.imgClose);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Each row sets reason and highlights itself while resetting the other four; the next four
        // listeners repeat this pattern.
        llNoreason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reason = getString(R.string.no_reason);
                llNoreason.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llBad.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reason = getString(R.string.bad_behaviour);
                llNoreason.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llFake.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llFake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reason = getString(R.string.fake_profile);
                llNoreason.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llPhoto.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reason = getString(R.string.inappropriate_photos);
                llNoreason.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
            }
        });
        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reason = getString(R.string.other);
                llNoreason.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(BaseChatActivity.this, R.drawable.dialog_gray_box));
            }
        });
        TextView tvUnmatch = (TextView) dialog.findViewById(R.id.tvUnmatch);
        tvUnmatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is ignored and the dialog stays open until a reason is set. Because
                // reason is a field, a choice left from an earlier opening also passes.
                if (TextUtils.isEmpty(reason)) return;
                dialog.dismiss();
                if (!TextUtils.isEmpty(otherUserId)) {
                    // otherUserId must hold digits only, or Integer.valueOf throws
                    // NumberFormatException.
                    unmatchUser(Integer.valueOf(otherUserId));
                } else {
                    AppUtils.showAlert(BaseChatActivity.this, getString(R.string.please_try_again));
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the app server to unmatch. On success it deletes the QuickBlox dialog, broadcasts
     * "unmatch" and finishes the screen.
     */
    private void unmatchUser(int otherId) {
        if (!AppUtils.checkNetwork(this, true)) {
            return;
        }
        showLoading(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_user_id", userId);
        params.put("other_user_id", otherId);
        params.put("reason", reason);
        ApiFactory.getSwypeApi().unmatchUser(userToken, params).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                if (response.body() != null) {
                    // Clears the reason, so the next unmatch dialog needs a new choice.
                    reason = null;
                    // A second loading dialog covers the dialog deletion.
                    showLoading(BaseChatActivity.this);
                    StringifyArrayList<String> dialogIds = new StringifyArrayList<>();
                    // Uses the dialogId field, which onStop clears and onRestart restores.
                    dialogIds.add(dialogId);
                    ChatPerformerFactory.deleteDialogs(dialogIds, false, new Bundle()).performAsync(new QBEntityCallback<ArrayList<String>>() {
                        @Override
                        public void onSuccess(ArrayList<String> strings, Bundle bundle) {
                            // Other screens listening through LocalBroadcastManager for "unmatch"
                            // receive otherUserId under "user_id".
                            Intent intent = new Intent("unmatch");
                            intent.putExtra("user_id", otherUserId);
                            LocalBroadcastManager.getInstance(BaseChatActivity.this).sendBroadcast(intent);
                            dismissProgress();
                            finish();
                        }

                        @Override
                        public void onError(QBResponseException ex) {
                            DebugLog.logInfo("onError: delete Dialog" + ex.getLocalizedMessage());
                            dismissProgress();
                            // The screen closes even when deleting the dialog fails, because the
                            // server unmatch has already succeeded.
                            finish();
                        }
                    });

                } else if (response.errorBody() != null) {
                    // The error body is parsed as CommanResponse only when its text contains
                    // "message"; otherwise a generic error is shown.
                    String error = AppUtils.readStream(response.errorBody().byteStream());
                    if (error.contains("message")) {
                        CommanResponse commanResponse = new Gson().fromJson(error, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(BaseChatActivity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(BaseChatActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(BaseChatActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Sends the report with the sender, the reported user and the reason. A success shows the
     * report-sent dialog for 3 seconds.
     */
    private void submitReport(final String reason) {
        if (!AppUtils.checkNetwork(this, true)) {
            return;
        }
        showLoading(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("fk_from_user_id", userId);
        params.put("fk_to_user_id", otherUserId);
        params.put("report_message", reason);
        ApiFactory.getSwypeApi().reportUser(userToken, params).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                if (response.body() != null) {
                    final Dialog dialog = new Dialog(BaseChatActivity.this);
                    showReportSentDialog(dialog);
                    // The report-sent dialog is dismissed after 3000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 3000);
                } else {
                    // Reads errorBody whenever body is null, then handles it the same way as in
                    // unmatchUser.
                    String error = AppUtils.readStream(response.errorBody().byteStream());
                    if (error.contains("message")) {
                        CommanResponse commanResponse = new Gson().fromJson(error, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(BaseChatActivity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(BaseChatActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(BaseChatActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Position 0 is the newest message at the bottom of the reversed list.
     */
    private void scrollToBottom() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Returns true for every item, including unknown ones, so no selection reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_report:
                showReportDialog();
                break;
            case R.id.menu_unmatch:
                showUnmatchDialog();
                break;
            case R.id.menu_profile:
                // Opens the profile with otherUserId, which is still null if loadRecipientUser has
                // not filled it.
                startActivity(new Intent(this, UserDetailActivity_.class).putExtra("user_id", otherUserId));
                break;
            case R.id.menu_mute:
                if (recipientId == null) break;
                // A title equal to the mute string means the chat is not muted, so the tap mutes
                // it; any other title, such as unmute, stores false.
                boolean mute = item.getTitle().equals(getString(R.string.mute));
                NotificationModel notification = new NotificationModel();
                notification.setUserId(Integer.valueOf(recipientId));
                notification.setMute(mute);
                // Writes the new state, then reads it back through updateMuteMenuItem to refresh
                // the title.
                AppDatabase.getInstance(this).notificationDao().insert(notification);
                updateMuteMenuItem();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onUrlClick(String url) {
        // Opens the tapped chat image in ChatDetailImageActivity_ under the "chat_image" extra.
        startActivity(new Intent(this, ChatDetailImageActivity_.class).putExtra("chat_image", url));
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialogId = null;
        QuickBloxManager.getInstance().setOpenDialogId(null);
    }

    /**
     * Back in front, for example from the image picker: dialogId and QuickBloxManager's open dialog
     * id are the open dialog's id again, once the dialog is there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Nothing to restore while dialog creation is still running; the createPrivateDialog
        // callback then sets both ids itself.
        if (chatDialog == null) return;
        dialogId = chatDialog.getDialogId();
        QuickBloxManager.getInstance().setOpenDialogId(dialogId);
    }

}
