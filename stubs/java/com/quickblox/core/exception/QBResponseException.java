/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * an error answer of the backend: its HTTP status and error texts.
 */
package com.quickblox.core.exception;

import java.util.Arrays;
import java.util.List;

public class QBResponseException extends Exception {
    private final int httpStatusCode;
    private final List<String> errors;

    public QBResponseException(int httpStatusCode, String... errors) {
        super(String.join(", ", errors));
        this.httpStatusCode = httpStatusCode;
        this.errors = Arrays.asList(errors);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public List<String> getErrors() {
        return errors;
    }
}
