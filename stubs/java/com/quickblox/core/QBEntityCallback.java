/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the one callback type of every asynchronous call.
 */
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

public interface QBEntityCallback<T> {
    void onSuccess(T result, Bundle bundle);

    void onError(QBResponseException e);
}
