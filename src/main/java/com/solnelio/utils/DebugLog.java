package com.solnelio.utils;

/**
 * Logging helper class. Logging is disabled, so all log methods do nothing.
 */
public class DebugLog {

    private static String TAG = "Swype";

    /**
     * Check if logging is loggable.
     *
     * @return always false, logging is disabled
     */
    public static boolean isLoggable() {
        return false;
    }

    /**
     * The bodies are empty, but callers still build their message strings before calling.
     */
    public static void logInfo(String message) {
    }

    public static void logError(String message) {
    }

    public static void logWarning(String message) {
    }
}
