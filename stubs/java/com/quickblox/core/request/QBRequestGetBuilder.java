/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a list request with filter rules and sort order.
 */
package com.quickblox.core.request;

import java.util.Arrays;

public class QBRequestGetBuilder extends PagedRequestBuilder {
    public QBRequestGetBuilder in(String field, Object... values) {
        rules.put(field, Arrays.asList(values));
        return this;
    }

    public QBRequestGetBuilder sortDesc(String field) {
        sortDesc = field;
        return this;
    }
}
