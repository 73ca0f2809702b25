/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a chat error given to a dialog's message listener.
 */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
}
