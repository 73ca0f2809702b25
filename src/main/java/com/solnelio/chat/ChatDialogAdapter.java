/*
 * Shows a searchable list of chat dialogs, each row with name, last message, unread badge and
 * recipient avatar. Rows read filteredDialogs, which starts as the same list as dialogs; getFilter
 * replaces it with name matches and reports the new size to CountListener. Avatars come from
 * UserCache when the recipient is cached. Otherwise a UserFetchTask loads the user in the
 * background, and loadAvatar stores it in the cache and draws it only if the holder still shows
 * that dialog. Row and avatar clicks pass the dialog with the parsed custom data, which is null
 * until it has been parsed.
 */
package com.solnelio.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.solnelio.R;
import com.solnelio.models.home.UserCustomDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs adapter for a RecyclerView.
 */
public class ChatDialogAdapter extends RecyclerView.Adapter implements Filterable {
    private final ImageClickListener imageClickListener;
    private Context context;
    /**
     * The full list; filtering reads it but never changes it.
     */
    private List<QBChatDialog> dialogs;
    /**
     * Initially the same list object as dialogs; publishResults replaces it.
     */
    private List<QBChatDialog> filteredDialogs;
    private final ItemClickListener itemClickListener;
    private CountListener countListener;

    public ChatDialogAdapter(Context context, List<QBChatDialog> dialogs, ItemClickListener itemClickListener, ImageClickListener listener, CountListener countListener) {
        this.dialogs = dialogs;
        this.filteredDialogs = dialogs;
        this.itemClickListener = itemClickListener;
        this.imageClickListener = listener;
        this.countListener = countListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return filteredDialogs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DialogViewHolder) holder, position);
    }

    public void bindViewHolder(DialogViewHolder holder, int position) {
        // Positions index the filtered list, so they match what getItemCount reports.
        QBChatDialog dialog = filteredDialogs.get(position);
        holder.bind(dialog, itemClickListener, position);
    }

    public DialogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat, parent, false);
        return new DialogViewHolder(view);
    }

    public class DialogViewHolder extends RecyclerView.ViewHolder {
        private QBUser user;
        private TextView nameView;
        private TextView messageView;
        private ImageView avatarView;
        private LinearLayout unreadContainer;
        private TextView unreadCountView;
        private UserCustomDataModel customData;
        /**
         * Compared by identity in loadAvatar to drop stale fetch results after this holder is
         * recycled.
         */
        private QBChatDialog boundDialog;

        public DialogViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            messageView = itemView.findViewById(R.id.tvmsg);
            avatarView = itemView.findViewById(R.id.imgUser);
            unreadCountView=itemView.findViewById(R.id.tvMessageCount);
            unreadContainer=itemView.findViewById(R.id.llCount);
        }

        /**
         * Every visible property is reset on each call because holders are reused across dialogs.
         */
        public void bind(QBChatDialog chatDialog, ItemClickListener itemClickListener, int position) {
            boundDialog = chatDialog;
            // Cleared so a click before the user's data is parsed passes null rather than data
            // from the previously bound dialog.
            this.customData = null;
            nameView.setText(chatDialog.getName());
            messageView.setText(chatDialog.getLastMessage());

            // For example, a count of 3 shows the badge "3" and accent-colored text; a count of 0
            // hides the badge and restores hint and black colors.
            if(chatDialog.getUnreadMessageCount()>0){
                unreadContainer.setVisibility(View.VISIBLE);
                messageView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                nameView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                unreadCountView.setText(String.valueOf(chatDialog.getUnreadMessageCount()));
            }else {
                unreadContainer.setVisibility(View.GONE);
                messageView.setTextColor(ContextCompat.getColor(context, R.color.text_hint));
                nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            // Placeholder first, so a recycled row never keeps the previous dialog's avatar while
            // loading.
            Glide.with(context).load(R.drawable.place_holder_icon).apply(RequestOptions.circleCropTransform()).into(avatarView);
            user = UserCache.getInstance().getUser(chatDialog.getRecipientId());
            if (user != null) {
                String customData = user.getCustomData();
                this.customData = new Gson().fromJson(customData, UserCustomDataModel.class);
                // Falls back to the placeholder when the custom data is absent or has no image
                // name.
                if (this.customData != null && !TextUtils.isEmpty(this.customData.getImageName()))
                    Glide.with(context).load(this.customData.getImageName()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon)).into(avatarView);
                else
                    Glide.with(context).load(R.drawable.place_holder_icon).apply(RequestOptions.circleCropTransform()).into(avatarView);
            } else if (chatDialog.getRecipientId() != null) {
                // User is not cached yet, fetch it in the background
                new UserFetchTask(u -> loadAvatar(chatDialog, u)).execute(chatDialog.getRecipientId());
            }

            // Listeners are rebound each time so clicks report this row's dialog and not an
            // earlier one.
            itemView.setOnClickListener(v -> onRowClick(itemClickListener, chatDialog, v));
            avatarView.setOnClickListener(v -> onAvatarClick(chatDialog, v));
        }

        /**
         * Runs on the main thread from onPostExecute; a null user, for example after a failed
         * fetch, changes nothing.
         */
        private void loadAvatar(QBChatDialog chatDialog, QBUser u) {
            try {
                if (u != null) {
                    user = u;
                    UserCache.getInstance().putUser(chatDialog.getRecipientId(), u);
                    // A recycled holder showing another dialog by now keeps that dialog's row.
                    if (chatDialog != boundDialog)
                        return;
                    // Empty custom data leaves this.customData as bind set it (null), so the else
                    // branch below draws the placeholder.
                    String customData = u.getCustomData();
                    if (!TextUtils.isEmpty(customData))
                        this.customData = new Gson().fromJson(customData, UserCustomDataModel.class);

                    if (!TextUtils.isEmpty(customData) && !TextUtils.isEmpty(this.customData.getImageName())) {
                        Glide.with(context).load(this.customData.getImageName()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon)).into(avatarView);
                    } else {
                        Glide.with(context).load(R.drawable.place_holder_icon).apply(RequestOptions.circleCropTransform()).into(avatarView);
                    }
                }
            }catch (Exception e){
                // Any failure while parsing or loading is printed and the row keeps its
                // placeholder.
                e.printStackTrace();
            }
        }

        private void onRowClick(ItemClickListener itemClickListener, QBChatDialog chatDialog, View v) {
            if (itemClickListener != null) {
                // Passes whatever customData holds at click time, which may still be null.
                itemClickListener.onItemClick(chatDialog, customData);
            }
        }

        private void onAvatarClick(QBChatDialog chatDialog, View v) {
            // Unlike row clicks, there is no null check here, so the adapter needs an image
            // listener.
            imageClickListener.onImageClick(chatDialog, customData);
        }
    }

    @Override
    public Filter getFilter() {


        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Runs on the Filter's worker thread.
                String charString = charSequence.toString();
                List<QBChatDialog> filtered;


                // An empty query restores the full list object itself, not a copy.
                if (charString.isEmpty()) {

                    filtered = dialogs;
                } else {

                    ArrayList<QBChatDialog> filteredList = new ArrayList<>();

                    for (QBChatDialog row : dialogs) {

                        // Case-insensitive substring match on the dialog name; for example "an"
                        // matches "Dana" and "ANNA".
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the main thread; the count callback fires before the list is redrawn.
                filteredDialogs = (ArrayList<QBChatDialog>) filterResults.values;
                countListener.onCountChanged(filteredDialogs.size());
                notifyDataSetChanged();
            }
        };
    }

    public interface ImageClickListener {
        void onImageClick(QBChatDialog dialog, UserCustomDataModel customData);
    }

    public interface ItemClickListener {
        void onItemClick(QBChatDialog dialog, UserCustomDataModel customData);
    }

    public interface CountListener {
        void onCountChanged(int count);
    }

    public static class UserFetchTask extends AsyncTask<Integer, Void, QBUser> {
        UserCallback callback;

        public UserFetchTask(UserCallback callback) {
            this.callback = callback;
        }

        @Override
        protected QBUser doInBackground(Integer... id) {
            // Uses only the first id passed to execute.
            return fetchUser(id);
        }

        @Override
        protected void onPostExecute(QBUser user) {
            deliverUser(user);
        }

        protected QBUser fetchUser(Integer... id) {
            QBUser user = null;
            try {
                // Synchronous request, allowed here because doInBackground runs off the main
                // thread.
                user = QBUsers.getUser(id[0]).perform();
            } catch (QBResponseException e) {
                // A failed request is printed and yields null, which the callback receives.
                e.printStackTrace();
            }
            return user;
        }

        protected void deliverUser(QBUser user) {
            super.onPostExecute(user);
            // Called on the main thread, so the callback may touch views.
            callback.onResult(user);
        }

    }

    public interface UserCallback {
        void onResult(QBUser user);
    }
}
