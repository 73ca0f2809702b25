/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the list request for chat messages.
 */
package com.quickblox.chat.request;

import com.quickblox.core.request.QBRequestGetBuilder;

public class QBMessageGetBuilder extends QBRequestGetBuilder {
}
