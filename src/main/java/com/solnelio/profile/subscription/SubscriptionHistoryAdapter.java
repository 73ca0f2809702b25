/*
 * Binds each purchase history record to one row showing its price, payment date and a sentence
 * listing what was bought. The list is held by reference, so rows reflect changes the owning
 * screen makes before it notifies the adapter. onCreateViewHolder always builds a
 * HistoryViewHolder, which is what lets onBindViewHolder cast every holder to it.
 */
package com.solnelio.profile.subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.models.subscription.SubscriptionHistoryModel;

import java.util.List;

public class SubscriptionHistoryAdapter extends RecyclerView.Adapter {

    private List<SubscriptionHistoryModel> items;

    /**
     * Used in bind to read the string resources for the description.
     */
    private Context context;

    public SubscriptionHistoryAdapter(Context ctx, List<SubscriptionHistoryModel> itemList) {
        items = itemList;
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HistoryViewHolder) holder, position);
    }

    public void bindViewHolder(HistoryViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_history, parent, false);
        return new HistoryViewHolder(view);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView priceView;
        private TextView dateView;
        private TextView descView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            descView = (TextView) itemView.findViewById(R.id.tvDesc);
        }

        /**
         * The price text is the model price followed by GHS. The description starts with the
         * subscription_for string and adds each count that is non-null and above zero, followed by
         * its label, with a comma only after an earlier printed count. For likes 5, superlikes
         * null and messages 3 it reads subscription_for, 5 likes, a comma, then 3 messages; if
         * every count is zero or null, only the opening string remains.
         */
        public void bind(SubscriptionHistoryModel model, int position) {
            priceView.setText(model.getPrice() + " GHS");
            dateView.setText(model.getPaymentDate());
            StringBuilder subscribedText = new StringBuilder();
            subscribedText.append(context.getString(R.string.subscription_for));
            subscribedText.append("  ");
            if (model.getLikes() != null && model.getLikes() > 0) {
                subscribedText.append(String.valueOf(model.getLikes()));
                subscribedText.append("  ");
                subscribedText.append(context.getString(R.string.likes));
            }
            if (model.getSuperlikes() != null && model.getSuperlikes() > 0) {
                if (model.getLikes() != null && model.getLikes() > 0) {
                    subscribedText.append(" , ");
                }
                subscribedText.append(String.valueOf(model.getSuperlikes()));
                subscribedText.append("  ");
                subscribedText.append(context.getString(R.string.superlikes));
            }
            if (model.getMessages() != null && model.getMessages() > 0) {
                // Checks both earlier counts, so the comma appears when either was printed, for
                // example with likes 0 and superlikes 2.
                if ((model.getLikes() != null && model.getLikes() > 0) || (model.getSuperlikes() != null && model.getSuperlikes() > 0)) {
                    subscribedText.append(" , ");
                }
                subscribedText.append(String.valueOf(model.getMessages()));
                subscribedText.append("  ");
                subscribedText.append(context.getString(R.string.messages));
            }
            descView.setText(subscribedText);
        }
    }
}
