/*
 * Outer adapter with exactly one row. That row holds a header whose label, icon and background
 * depend on the subscription type, and a nested RecyclerView backed by a PlanAdapter over the same
 * plan list. The selection listener is passed down to PlanAdapter unchanged, so a tapped plan goes
 * straight to the listener given here, which InAppFragment supplies.
 */
package com.solnelio.profile.subscription;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.models.subscription.SubscriptionDetailsModel;

import java.util.List;

public class SubscriptionSectionAdapter extends RecyclerView.Adapter {

    private List<SubscriptionDetailsModel> plans;
    private final PlanSelectionListener listener;
    private Context context;
    /**
     * Replaced with a new PlanAdapter each time the section row is bound.
     */
    private PlanAdapter childAdapter;
    private SubscriptionActivity.SubscriptionType subscriptionType;

    public SubscriptionSectionAdapter(Context context, List<SubscriptionDetailsModel> plans, PlanSelectionListener listener,
                                      SubscriptionActivity.SubscriptionType subscriptionType) {
        this.plans = plans;
        this.listener = listener;
        this.context = context;
        this.subscriptionType = subscriptionType;
    }

    @Override
    public int getItemCount() {
        // Always one section row, whatever the number of plans. An empty plan list still shows the
        // header, with an empty child list under it.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSectionViewHolder only builds SubscriptionSectionViewHolder
        // instances.
        bindSection((SubscriptionSectionViewHolder) holder, position);
    }

    public void bindSection(SubscriptionSectionViewHolder holder, int position) {
        holder.bindType();
    }

    public SubscriptionSectionViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscritption_layout, parent, false);
        return new SubscriptionSectionViewHolder(view);
    }

    /**
     * Callback for a tapped plan. It is passed through to PlanAdapter, and InAppFragment
     * implements it.
     */
    public interface PlanSelectionListener {
        void onPlanSelected(SubscriptionDetailsModel plan);
    }

    /**
     * A non-static inner class, so bindType can read the adapter's type, plans, listener and
     * context.
     */
    public class SubscriptionSectionViewHolder extends RecyclerView.ViewHolder {
        private TextView likeText;
        private ImageView icon;
        private RecyclerView childList;
        private LinearLayout container;

        public SubscriptionSectionViewHolder(View view) {
            super(view);
            likeText = (TextView) view.findViewById(R.id.tvLike);
            icon = (ImageView) view.findViewById(R.id.ivLike);
            childList = (RecyclerView) view.findViewById(R.id.rvInAppChild);
            container = (LinearLayout) view.findViewById(R.id.llTopContainer);
        }

        public void bindType() {
            // Each type sets its own label, icon and rounded background. If none of the three
            // cases matches, the header keeps its inflated look, but the child list below is still
            // built.
            switch (subscriptionType) {
                case LIKE:
                    likeText.setText(R.string.like);
                    icon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.like_transperent));
                    container.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.background_green_rounded_corner));
                    break;
                case SUPERLIKE:
                    likeText.setText(R.string.super_like);
                    icon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.superlike_transperent));
                    container.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.background_light_yellow_rounded_corner));
                    break;
                case MESSAGE:
                    likeText.setText(R.string.initiations);
                    icon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.message_transperent));
                    container.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.background_blue_rounded_corner));
                    break;
            }
            // A new child adapter and layout manager are created on every bind, so the nested list
            // always reflects the adapter's current plans and type.
            childAdapter = new PlanAdapter(context, plans, listener, subscriptionType);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            childList.setLayoutManager(layoutManager);
            childList.setItemAnimator(new DefaultItemAnimator());
            childList.setAdapter(childAdapter);
        }
    }
}
