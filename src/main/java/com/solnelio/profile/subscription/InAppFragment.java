/*
 * Shows the plans of one type (likes, superlikes or message initiations) by wrapping the matching
 * list in a SubscriptionSectionAdapter. When a plan is chosen, it builds a SubscriptionModel for
 * the hosting SubscriptionView. setSubscriptionType has to be called before showPlans, because
 * both showPlans and onPlanSelected switch on that field. The last plans object is cached, and
 * onViewCreated replays it so that a recreated view shows the list again.
 */
package com.solnelio.profile.subscription;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnelio.R;
import com.solnelio.models.subscription.SubscriptionDetailPojo;
import com.solnelio.models.subscription.SubscriptionDetailsModel;
import com.solnelio.models.subscription.SubscriptionModel;

public class InAppFragment extends android.support.v4.app.Fragment implements SubscriptionSectionAdapter.PlanSelectionListener {
    private SubscriptionSectionAdapter adapter;
    private RecyclerView recyclerView;
    private SubscriptionView listener;
    private SubscriptionActivity.SubscriptionType subscriptionType;
    /**
     * The most recent plans passed to showPlans. onViewCreated reads it to rebuild the list.
     */
    private SubscriptionDetailPojo plans;

    /**
     * Stores the plans first, then picks the list that matches subscriptionType. The RecyclerView
     * must already exist when the layout manager and adapter are set.
     */
    public void showPlans(SubscriptionDetailPojo plans) {
        this.plans = plans;
        // Switching on a null enum throws a NullPointerException, so subscriptionType must be set
        // beforehand.
        switch (subscriptionType) {
            case LIKE:
                adapter = new SubscriptionSectionAdapter(getContext(), this.plans.getLikePlans(), this, subscriptionType);
                break;
            case SUPERLIKE:
                adapter = new SubscriptionSectionAdapter(getContext(), this.plans.getSuperlikePlans(), this, subscriptionType);
                break;
            case MESSAGE:
                adapter = new SubscriptionSectionAdapter(getContext(), this.plans.getMessagePlans(), this, subscriptionType);
                break;
        }
        // The adapter is still null only if no earlier call built one and the type matched none of
        // the three cases, for example BUNDLE. In that case the list is left unchanged.
        if (adapter == null) {
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPlanSelected(SubscriptionDetailsModel plan) {
        if (listener != null) {
            SubscriptionModel subscriptionmodel = new SubscriptionModel();
            subscriptionmodel.setSubscriptionType(subscriptionType);
            subscriptionmodel.setPrice(plan.getPrice());
            // Only the quantity field that matches the fragment's type is filled. For example, a
            // LIKE plan with a quantity of 50 sets like_qty to 50 and leaves the superlike and
            // message quantities unset.
            switch (subscriptionType) {
                case LIKE:
                    subscriptionmodel.setLike_qty(plan.getQty());
                    break;
                case SUPERLIKE:
                    subscriptionmodel.setSuperlike_qty(plan.getQty());
                    break;
                case MESSAGE:
                    subscriptionmodel.setMessage_qty(plan.getQty());
                    break;
            }
            // The in-app purchase id is passed on as the SKU for the host's purchase flow.
            subscriptionmodel.setSKU_TYPE(plan.getInAppPurchaseId());
            listener.showSubscription(subscriptionmodel);
        }
    }

    public void setSubscriptionType(SubscriptionActivity.SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binds the host as the listener and throws if the host does not implement
        // SubscriptionView.
        if (context instanceof SubscriptionView) {
            listener = (SubscriptionView) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_in_app, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means late row clicks no longer reach a detached host.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView is assigned here, after which the cached plans, if any, are rebuilt into
        // the list.
        recyclerView = (RecyclerView) view.findViewById(R.id.rvInApp);
        if (plans != null) {
            showPlans(plans);
        }
    }
}
