/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * file upload; a public file gets a URL that the app can load.
 */
package com.quickblox.content;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;

import java.io.File;

public class QBContent {
    public static Performer<QBFile> uploadFileTask(File file, boolean isPublic, String tags, QBProgressCallback progressCallback) {
        // Ignores tags, which the SDK stores with the file.
        return () -> QBServer.upload(file, isPublic, progressCallback);
    }
}
