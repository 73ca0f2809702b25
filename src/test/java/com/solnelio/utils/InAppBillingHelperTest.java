package com.solnelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnelio.common.BaseActivity;
import com.solnelio.utils.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying through InAppBillingHelper against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingHelperTest {

    public static class Host extends BaseActivity {
    }

    private final StringBuilder heard = new StringBuilder();
    private final PurchaseListener listener = new PurchaseListener() {
        @Override
        public void onFailure() {
            heard.append("failure;");
        }

        @Override
        public void onError(String sku) {
            heard.append("bought ").append(sku).append(';');
        }
    };

    private BaseActivity setUp() {
        BaseActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        InAppBillingHelper.getInstance().init(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unpaidPurchaseIsReportedAsFailure() {
        BaseActivity activity = setUp();
        InAppBillingHelper.getInstance().launchPurchaseFlow(activity, "likes_10");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failure;", heard.toString());
    }

    @Test
    public void purchasePaidByTheTestIsConsumedAndPassedOn() {
        BaseActivity activity = setUp();
        IabHelper.setNextPurchasePaid("likes_10");
        InAppBillingHelper.getInstance().launchPurchaseFlow(activity, "likes_10");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bought likes_10;", heard.toString());
    }
}
