package com.solnelio.profile;

/**
 * Receives a slot index and a task number together with a success flag.
 */
public interface OnValueChangedListener {
    void onValueChanged(int slotIndex, int deleteIndex, boolean success);
}
