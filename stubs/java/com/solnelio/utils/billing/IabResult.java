/*
 * Stand-in for the Play In-app Billing v3 helper package (com.solnelio.utils.billing, not in the
 * first commit; Play billing is not rebuilt). It answers unpaid: setup succeeds, nothing is owned,
 * a purchase fails. Only a test's own call to IabHelper.setNextPurchasePaid makes one purchase
 * succeed.
 * This file: the outcome of a billing operation, a Play response code and a message.
 */
package com.solnelio.utils.billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message is kept as given, while the sample class adds a text description of the
        // response code.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
