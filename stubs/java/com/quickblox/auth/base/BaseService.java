/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the base class of the SDK's REST services; ChatPerformerFactory extends it.
 */
package com.quickblox.auth.base;

public class BaseService {
}
