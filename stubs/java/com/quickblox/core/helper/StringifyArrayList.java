/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the public name of ValueList.
 */
package com.quickblox.core.helper;

import com.quickblox.core.util.ValueList;

public class StringifyArrayList<E> extends ValueList<E> {
}
