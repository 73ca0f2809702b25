/*
 * Child list for a single subscription type, placed inside the section row of
 * SubscriptionSectionAdapter. Each row shows the price followed by "GHS" and a detail line. A
 * negative quantity gives the "unlimited" text for the type; any other quantity gives "additional
 * N <type>". The row position decides the price colour. A tap passes the row's plan to the
 * PlanSelectionListener handed down from the section adapter.
 */
package com.solnelio.profile.subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.custom.GradientTextView;
import com.solnelio.models.subscription.SubscriptionDetailsModel;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter {

    private List<SubscriptionDetailsModel> plans;
    private final SubscriptionSectionAdapter.PlanSelectionListener listener;
    private Context context;
    /**
     * Chooses which detail strings bind uses, and must match the kind of plans in the list.
     */
    private SubscriptionActivity.SubscriptionType subscriptionType;

    public PlanAdapter(Context context, List<SubscriptionDetailsModel> plans, SubscriptionSectionAdapter.PlanSelectionListener listener,
                       SubscriptionActivity.SubscriptionType subscriptionType) {
        this.plans = plans;
        this.listener = listener;
        this.context = context;
        this.subscriptionType = subscriptionType;
    }

    @Override
    public int getItemCount() {
        // Row count equals the list size, so the list must not be null.
        return plans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlanViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPlanViewHolder only builds PlanViewHolder instances.
        bindPlan((PlanViewHolder) holder, position);
    }

    public void bindPlan(PlanViewHolder holder, int position) {
        holder.bind(plans.get(position), listener, position);
    }

    public PlanViewHolder createPlanViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inapp_child_layout, parent, false);
        return new PlanViewHolder(view);
    }

    /**
     * A non-static inner class, so bind can reach the adapter's context and subscriptionType.
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextView detailsText;
        private TextView buyText;

        public PlanViewHolder(View view) {
            super(view);
            priceText = (TextView) view.findViewById(R.id.tvPrice);
            detailsText = (TextView) view.findViewById(R.id.tvQuantity);
            buyText = (TextView) view.findViewById(R.id.tvBuy);
        }

        public void bind(SubscriptionDetailsModel model, SubscriptionSectionAdapter.PlanSelectionListener listener, int position) {
            // Price colour depends on the row position; row 1 keeps its gradient
            switch (position) {
                case 0:
                    ((GradientTextView) priceText).clearGradient();
                    priceText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_start));
                    break;
                case 1:
                    break;
                case 2:
                    ((GradientTextView) priceText).clearGradient();
                    priceText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark_red));
                    break;
                // Rows from position 3 onward get the same solid blue as row 0.
                default:
                    ((GradientTextView) priceText).clearGradient();
                    priceText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_start));
            }
            // If the type is none of the three cases, for example BUNDLE, the detail text is left
            // unchanged.
            switch (subscriptionType) {
                case LIKE:
                    // A negative quantity is treated as unlimited. For example, a quantity of -1
                    // shows get_unlimited_likes, while 50 shows "<additional> 50 <likes>".
                    if (model.getQty() < 0) {
                        detailsText.setText(R.string.get_unlimited_likes);
                    } else {
                        detailsText.setText(String.format("%1$s %2$s %3$s", context.getString(R.string.additional),
                                model.getQty(), context.getString(R.string.likes)));
                    }
                    break;
                case SUPERLIKE:
                    if (model.getQty() < 0) {
                        detailsText.setText(R.string.get_unlimited_superlikes);
                    } else {
                        detailsText.setText(String.format("%1$s %2$s %3$s", context.getString(R.string.additional),
                                model.getQty(), context.getString(R.string.superlikes)));
                    }
                    break;
                case MESSAGE:
                    if (model.getQty() < 0) {
                        detailsText.setText(R.string.get_unlimited_message_initations);
                    } else {
                        detailsText.setText(String.format("%1$s %2$s %3$s", context.getString(R.string.additional),
                                model.getQty(), context.getString(R.string.messages)));
                    }
                    break;
            }
            // The price is followed by the currency code. For example, a price of "15" becomes "15
            // GHS".
            priceText.setText(String.format("%1$s %2$s", model.getPrice(), "GHS"));
            // The listener is rebound on every bind, so a recycled row reports the plan it
            // currently displays.
            itemView.setOnClickListener((view) -> dispatchClick(listener, model, view));
        }

        private void dispatchClick(SubscriptionSectionAdapter.PlanSelectionListener listener, SubscriptionDetailsModel detailsModel, View view) {
            if (listener != null) {
                listener.onPlanSelected(detailsModel);
            }
        }
    }
}
