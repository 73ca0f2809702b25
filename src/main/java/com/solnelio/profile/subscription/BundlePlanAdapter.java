/*
 * Lists bundle plans with one row per plan, inflated from row_inapp_child_layout. Each row shows
 * the price followed by "GHS" in a solid colour and a comma-joined summary of whichever like,
 * superlike and message quantities are non-null. Tapping a row passes that row's plan to a
 * BundlePlanSelectionListener, which BundleFragment implements. The adapter keeps the list it was
 * given and does not copy it.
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

public class BundlePlanAdapter extends RecyclerView.Adapter {

    private List<SubscriptionDetailsModel> plans;
    private final BundlePlanSelectionListener listener;
    /**
     * Used by the inner view holder to resolve colours and string resources while binding.
     */
    private Context context;

    public BundlePlanAdapter(Context context, List<SubscriptionDetailsModel> plans, BundlePlanSelectionListener listener) {
        this.plans = plans;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Row count equals the list size, so the list passed to the constructor must not be null.
     */
    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlanViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BundlePlanViewHolder.
        bindPlan((BundlePlanViewHolder) holder, position);
    }

    public void bindPlan(BundlePlanViewHolder holder, int position) {
        holder.bindData(plans.get(position), listener, position);
    }

    public BundlePlanViewHolder createPlanViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inapp_child_layout, parent, false);
        return new BundlePlanViewHolder(view);
    }

    /**
     * A non-static inner class, so bindData can read the adapter's context.
     */
    public class BundlePlanViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextView quantityText;
        private TextView buyText;
        private View dividerView;

        public BundlePlanViewHolder(View view) {
            super(view);
            priceText = (TextView) view.findViewById(R.id.tvPrice);
            quantityText = (TextView) view.findViewById(R.id.tvQuantity);
            buyText = (TextView) view.findViewById(R.id.tvBuy);
            dividerView = view.findViewById(R.id.viewLine);
        }

        public void bindData(SubscriptionDetailsModel model, BundlePlanSelectionListener listener, int position) {
            // The format string joins the price and the currency code. For example, a price of
            // "20" is shown as "20 GHS".
            priceText.setText(String.format("%1$s %2$s", model.getPrice(), "GHS"));
            ((GradientTextView) priceText).clearGradient();
            priceText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_start));
            // Each non-null quantity is appended, with ", " between items after the first. For
            // example, likes 10, superlikes null and messages 5 give "10 <likes>, 5
            // <message_initiations>", using the localized strings.
            String quantity = null;
            if (model.getLikeQty() != null) {
                quantity = model.getLikeQty() + " " + context.getString(R.string.likes);
            }
            if (model.getSuperlikeQty() != null) {
                if (quantity == null) {
                    quantity = model.getSuperlikeQty() + " " + context.getString(R.string.superlikes);
                } else {
                    quantity += ", " + model.getSuperlikeQty() + " " + context.getString(R.string.superlikes);
                }
            }
            if (model.getMessageQty() != null) {
                if (quantity == null) {
                    quantity = model.getMessageQty() + " " + context.getString(R.string.message_initiations);
                } else {
                    quantity += ", " + model.getMessageQty() + " " + context.getString(R.string.message_initiations);
                }
            }
            // When all three quantities are null, the quantity text view is not touched during
            // this bind.
            if (quantity != null) {
                quantityText.setText(quantity);
            }
            // The click listener is set again on every bind, so a recycled row reports the plan it
            // currently shows.
            itemView.setOnClickListener((view) -> dispatchClick(listener, model, view));
        }

        private void dispatchClick(BundlePlanSelectionListener listener, SubscriptionDetailsModel model, View view) {
            // Guards against a null listener having been passed to the adapter.
            if (listener != null) {
                listener.onPlanSelected(model);
            }
        }
    }

    /**
     * Callback for a tapped bundle row. BundleFragment implements it.
     */
    public interface BundlePlanSelectionListener {
        void onPlanSelected(SubscriptionDetailsModel plan);
    }
}
