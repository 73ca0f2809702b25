/*
 * Reads and writes the default SharedPreferences: typed values through getPreference and putValue,
 * which dispatch on a class or on the value's runtime type, and QBUser objects as Gson JSON
 * strings. Doubles are stored as their long bit pattern, so they must be read back through
 * getPreference with Double.class. Writes go through apply, so they reach disk asynchronously.
 */
package com.solnelio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.quickblox.users.model.QBUser;

/**
 * A wrapper around SharedPreferences to simplify getting user preferences.
 */
public class PreferencesHelper {

    /**
     * A missing key yields an empty string, which Gson turns into null, so callers must handle a
     * null user.
     */
    public static QBUser getUser(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString(key, "");

        return new Gson().fromJson(json, QBUser.class);
    }

    /**
     * fallback must match returnClass: a null fallback with Boolean, Integer or Float throws
     * NullPointerException on unboxing, and an unsupported class such as Long throws
     * UnsupportedOperationException. The result is cast unchecked, so a T that differs from
     * returnClass fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String preference, Class<?> returnClass, T fallback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Object valueToReturn;

        if (returnClass.equals(String.class)) {
            valueToReturn = preferences.getString(preference, (String) fallback);

        } else if (returnClass.equals(Boolean.class)) {
            valueToReturn = preferences.getBoolean(preference, (Boolean) fallback);

        } else if (returnClass.equals(Integer.class)) {
            valueToReturn = preferences.getInt(preference, (Integer) fallback);

        } else if (returnClass.equals(Float.class)) {
            valueToReturn = preferences.getFloat(preference, (Float) fallback);

        } else if (returnClass.equals(Double.class)) {
            //TODO: do we want to use raw bits here?
            valueToReturn = Double.longBitsToDouble(preferences.getLong(preference,
                    Double.doubleToLongBits((Double) fallback)));

        } else {
            throw new UnsupportedOperationException("Not yet implemented.");
        }


        return (T) valueToReturn;
    }


    public static void clearPreferences(Context context) {
        // Removes every key in the default preferences, stored user data included, except that the
        // intro stays seen. apply writes to disk asynchronously.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // SharedPreferences applies clear before any puts in the same editor, so new_user survives
        // as false whatever the call order.
        editor.clear().putBoolean("new_user", false);
        editor.apply();
    }

    /**
     * Shared by putValue so each typed write opens one editor, runs its single put and applies it.
     */
    private static void performEdit(Context context, EditorOperation<Editor> operation) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        operation.performOperation(editor);
        editor.apply();
    }

    /**
     * Stores the user as JSON under the given key, the form getUser parses back.
     */
    public static void putUser(Context context, String preference, QBUser value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor preferenceEditor = preferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(value);
        preferenceEditor.putString(preference, json);
        preferenceEditor.apply();

    }
    /**
     * Dispatches on the runtime type of value; null, Long and any other type match no branch and
     * throw UnsupportedOperationException before anything is written.
     */
    @SuppressWarnings("unchecked")
    public static <T> void putValue(Context context, String preference, T value) {
        EditorOperation<Editor> operation;

        if (value instanceof String) {
            operation = new EditorOperation<Editor>() {
                @Override
                public void performOperation(Editor preferenceEditor) {
                    preferenceEditor.putString(preference, (String) value);
                }
            };
        } else if (value instanceof Boolean) {
            operation = new EditorOperation<Editor>() {
                @Override
                public void performOperation(Editor preferenceEditor) {
                    preferenceEditor.putBoolean(preference, (Boolean) value);
                }
            };
        } else if (value instanceof Integer) {
            operation = new EditorOperation<Editor>() {
                @Override
                public void performOperation(Editor preferenceEditor) {
                    preferenceEditor.putInt(preference, (Integer) value);
                }
            };
        } else if (value instanceof Float) {
            operation = new EditorOperation<Editor>() {
                @Override
                public void performOperation(Editor preferenceEditor) {
                    putFloat(preference, value, preferenceEditor);
                }
            };
        } else if (value instanceof Double) {
            operation = new EditorOperation<Editor>() {
                @Override
                public void performOperation(Editor preferenceEditor) {
                    putDouble(preference, value, preferenceEditor);
                }
            };
        } else {
            throw new UnsupportedOperationException("Not yet implemented.");
        }

        performEdit(context, operation);
    }

    private static void putDouble(String preference, Object value, Editor preferenceEditor) {
        // Writes the raw long bits, which getPreference's Double branch decodes with
        // longBitsToDouble; a key written this way can only be read as a long.
        preferenceEditor.putLong(preference, Double.doubleToRawLongBits((Double) value));
    }

    private static void putFloat(String preference, Object value, Editor preferenceEditor) {
        preferenceEditor.putFloat(preference, (Float) value);
    }

    /**
     * Callback form of a single edit, used by performEdit to run one put between edit and apply.
     */
    public interface EditorOperation<T> {
        /**
         * Perform an operation with the given preference editor.
         *
         * @param preferenceEditor the preference editor
         */
        void performOperation(T preferenceEditor);
    }
}
