/*
 * Renders chat messages as rows that show either the current user's side or the other side. The
 * side is picked by comparing each message's sender id with the stored "qb_id" preference. Text
 * shows unless the message has attachments; then only the first attachment's image is shown, and
 * tapping it passes its URL to UrlClickListener. A date header is built for a row when the next
 * message's date differs or when it is the last row. formatDate and formatTime turn send times in
 * seconds into local-time strings. addMessage inserts into the shared list and animates only that
 * one row.
 */
package com.solnelio.chat;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.solnelio.R;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.GlideManagers;
import com.solnelio.utils.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Messages adapter for a RecyclerView.
 */
public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller; addMessage changes it in place.
     */
    private ArrayList<QBChatMessage> messages;
    private UrlClickListener urlClickListener;

    public MessageAdapter(ArrayList<QBChatMessage> messages, UrlClickListener urlClickListener) {
        this.messages = messages;
        this.urlClickListener = urlClickListener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns "" on any exception, and a header can then show an empty date.
     */
    public String formatDate(long time) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            // Send times are in seconds, so they are scaled to milliseconds.
            calendar.setTimeInMillis(time * 1000);
            // Adds the local zone offset and then formats in GMT, which gives local wall time; for
            // example, time 0 with a +2h offset becomes 7,200,000 ms, shown as 01 Jan 1970.
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = calendar.getTime();
            return sdf.format(date);

        } catch (Exception e) {
        }
        return "";
    }

    public String formatTime(long time, Locale locale) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(time * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));

            // 12-hour clock with an AM/PM marker, such as "03:07 PM" in an English locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", locale);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = calendar.getTime();
            return sdf.format(date);

        } catch (Exception e) {
            return "";
        }
    }

    public void addMessage(int position, QBChatMessage chatMessage) {
        messages.add(position, chatMessage);
        // Only the inserted row is notified, so existing rows keep their date headers until they
        // are rebound.
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder) holder, position);
    }

    public void bindViewHolder(MessageViewHolder holder, int position) {
        QBChatMessage message = messages.get(position);
        holder.bind(message, position);
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat_layout, parent, false);
        return new MessageViewHolder(view);
    }

    public interface UrlClickListener {
        void onUrlClick(String url);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView senderTimeView;
        private TextView receiverTimeView;
        private TextView senderMessageView;
        private TextView receiverMessageView;
        private ImageView senderImageView;
        private ImageView receiverImageView;
        private LinearLayout headerLayout;
        private LinearLayout senderLayout;
        private LinearLayout receiverLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            senderTimeView = itemView.findViewById(R.id.tvSenderTime);
            receiverTimeView = itemView.findViewById(R.id.tvReceiverTime);
            senderMessageView = itemView.findViewById(R.id.tvSenderMsg);
            receiverMessageView = itemView.findViewById(R.id.tvReceiverMsg);
            senderImageView = itemView.findViewById(R.id.ivSenderImage);
            receiverImageView = itemView.findViewById(R.id.ivReceiverImageImage);
            headerLayout = itemView.findViewById(R.id.llHeaderView);
            senderLayout = itemView.findViewById(R.id.llSenderView);
            receiverLayout = itemView.findViewById(R.id.llReceiverView);
        }

        public void bind(QBChatMessage message, int currentPosition) {
            // Sizes each date header label to its text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Headers from a recycled row's earlier message are cleared first.
            headerLayout.removeAllViews();
            // Compares with the following message; the last position compares with itself, which
            // is why the last row is handled by name below.
            String nextDate = formatDate(messages.get(currentPosition == messages.size() - 1 ? messages.size() - 1 : currentPosition + 1).getDateSent());

            String date = formatDate(message.getDateSent());
            // Date header when the next message has another date, or for the last message
            if (!nextDate.equals(date) || (messages.size() - 1 == currentPosition)) {

                TextView textView=new TextView(headerLayout.getContext());
                textView.setLayoutParams(layoutParams);
                textView.setPadding(10,0,10,0);
                textView.setAllCaps(true);
                textView.setText(formatDate(messages.get(currentPosition).getDateSent()));
                textView.setBackground(ContextCompat.getDrawable(headerLayout.getContext(),R.drawable.background_grey_gradation));
                headerLayout.addView(textView);

            }

            Locale locale = Locale.getDefault();
            // A match means the current user sent the message and the sender layout is used.
            if (message.getSenderId().intValue() == Integer.parseInt(PreferencesHelper.getPreference(receiverMessageView.getContext(), "qb_id", String.class, ""))) {
                // Both layouts and both view types are reset because holders are reused.
                receiverLayout.setVisibility(View.GONE);
                senderLayout.setVisibility(View.VISIBLE);
                senderImageView.setVisibility(View.GONE);
                senderMessageView.setVisibility(View.VISIBLE);
                if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                    for (QBAttachment attachment : message.getAttachments()) {
                        senderImageView.setVisibility(View.VISIBLE);
                        senderMessageView.setVisibility(View.GONE);
                        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(itemView.getContext());
                        circularProgressDrawable.setStrokeWidth(5f);
                        circularProgressDrawable.setCenterRadius(30f);
                        circularProgressDrawable.start();
                        GlideManagers.getRequestManager(itemView.getContext()).load(attachment.getUrl()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(14)).placeholder(circularProgressDrawable).error(R.drawable.place_holder_icon)).into(senderImageView);
                        senderImageView.setOnClickListener(v -> onSenderImageClick(attachment, v));
                        // Only the first attachment is shown; the text view is hidden, though its
                        // body is still set below.
                        break;
                    }
                }
                senderMessageView.setText(message.getBody());
                senderTimeView.setText(formatTime(message.getDateSent(), locale));
            } else {
                senderLayout.setVisibility(View.GONE);
                receiverLayout.setVisibility(View.VISIBLE);
                receiverImageView.setVisibility(View.GONE);
                receiverMessageView.setVisibility(View.VISIBLE);
                if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                    for (QBAttachment attachment : message.getAttachments()) {
                        receiverImageView.setVisibility(View.VISIBLE);
                        receiverMessageView.setVisibility(View.GONE);
                        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(itemView.getContext());
                        circularProgressDrawable.setStrokeWidth(5f);
                        circularProgressDrawable.setCenterRadius(30f);
                        circularProgressDrawable.start();
                        GlideManagers.getRequestManager(itemView.getContext()).load(attachment.getUrl()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(14)).placeholder(circularProgressDrawable).error(R.drawable.place_holder_icon)).into(receiverImageView);
                        receiverImageView.setOnClickListener(v -> onReceiverImageClick(attachment, v));
                        break;
                    }
                }
                receiverMessageView.setText(message.getBody());
                receiverTimeView.setText(formatTime(message.getDateSent(), locale));
            }
            // Logs each bound send time.
            DebugLog.logInfo("onBind: date sent" + message.getDateSent());
        }

        private void onSenderImageClick(QBAttachment attachment, View v) {
            // Hands the attachment URL to the listener, as the receiver-side handler also does.
            urlClickListener.onUrlClick(attachment.getUrl());
        }

        private void onReceiverImageClick(QBAttachment attachment, View v) {
            urlClickListener.onUrlClick(attachment.getUrl());
        }
    }
}
