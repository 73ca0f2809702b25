/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * progress of a file upload, in percent.
 */
package com.quickblox.core;

public interface QBProgressCallback {
    void onProgressUpdate(int progress);
}
