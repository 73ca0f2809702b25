/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the list of values sent as one request parameter (ids of dialogs, messages, users).
 */
package com.quickblox.core.util;

import java.util.ArrayList;

public class ValueList<T> extends ArrayList<T> {
}
