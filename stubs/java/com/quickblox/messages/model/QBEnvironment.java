/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the push environment of an event.
 */
package com.quickblox.messages.model;

public enum QBEnvironment {
    /**
     * The SDK enum also has PRODUCTION; this stub offers only DEVELOPMENT.
     */
    DEVELOPMENT
}
