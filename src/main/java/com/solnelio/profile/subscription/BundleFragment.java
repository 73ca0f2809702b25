/*
 * Shows the bundle plans in a vertical list and turns a tapped plan into a SubscriptionModel that
 * it hands to the hosting activity. The host is captured in onAttach and must implement
 * SubscriptionView. onViewCreated looks up the RecyclerView, so showPlans has to run after the
 * view exists. Taps arrive from BundlePlanAdapter rows through onPlanSelected. When there are no
 * bundle plans, the host is asked to refresh its tabs instead.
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

public class BundleFragment extends android.support.v4.app.Fragment implements BundlePlanAdapter.BundlePlanSelectionListener {
    private BundlePlanAdapter adapter;
    private RecyclerView recyclerView;
    private SubscriptionView listener;
    private SubscriptionActivity.SubscriptionType subscriptionType;

    /**
     * Needs a non-null plans object and a view that has already been created, because recyclerView
     * is only assigned in onViewCreated. Each call builds a new adapter over the current bundle
     * list rather than updating the old one.
     */
    public void showPlans(SubscriptionDetailPojo plans) {
        // Both a null list and an empty list take the else branch, so an empty list never becomes
        // an empty RecyclerView.
        if (plans.getBundlePlans() != null && plans.getBundlePlans().size() > 0) {
            adapter = new BundlePlanAdapter(getContext(), plans.getBundlePlans(), this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            listener.refreshTabs();
        }
    }

    @Override
    public void onPlanSelected(SubscriptionDetailsModel plan) {
        if (listener != null) {
            SubscriptionModel subscriptionmodel = new SubscriptionModel();
            // The type is always BUNDLE here, whatever was passed to setSubscriptionType. All
            // three quantities are copied because a bundle row carries likes, superlikes and
            // message initiations together.
            subscriptionmodel.setSubscriptionType(SubscriptionActivity.SubscriptionType.BUNDLE);
            subscriptionmodel.setLike_qty(Integer.valueOf(plan.getLikeQty()));
            subscriptionmodel.setSuperlike_qty(Integer.valueOf(plan.getSuperlikeQty()));
            subscriptionmodel.setMessage_qty(Integer.valueOf(plan.getMessageQty()));
            // The in-app purchase id becomes the SKU that the host uses for the purchase flow.
            subscriptionmodel.setSKU_TYPE(plan.getInAppPurchaseId());
            subscriptionmodel.setPrice(plan.getPrice());
            listener.showSubscription(subscriptionmodel);
        }
    }

    public void setSubscriptionType(SubscriptionActivity.SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        return inflater.inflate(R.layout.fragment_bundle, container, false);
    }

    @Override
    public void onDetach() {
        // Clearing the listener here lets onPlanSelected ignore clicks that arrive after the
        // fragment has left its host.
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the only place recyclerView is assigned, which is why showPlans depends on the
        // view already existing.
        recyclerView = (RecyclerView) view.findViewById(R.id.rvBundle);
    }
}
