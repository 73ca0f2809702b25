/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a request to the backend, run at once (perform) or answered on the main thread (performAsync).
 */
package com.quickblox.core.server;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public interface Performer<T> {
    T perform() throws QBResponseException;

    /** Extras of the answer, such as "total_entries" of a list. */
    default Bundle getBundle() {
        return new Bundle();
    }

    default void performAsync(QBEntityCallback<T> callback) {
        try {
            // perform() runs on the calling thread here; the SDK requests in the background.
            T result = perform();
            Bundle bundle = getBundle();
            QBServer.post(() -> callback.onSuccess(result, bundle));
        } catch (QBResponseException e) {
            QBServer.post(() -> callback.onError(e));
        }
    }
}
