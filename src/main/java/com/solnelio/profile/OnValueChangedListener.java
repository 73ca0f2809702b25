package com.solnelio.profile;

/**
 * Receives a slot index together with a success flag.
 */
public interface OnValueChangedListener {
    void onValueChanged(int slotIndex, boolean success);
}
