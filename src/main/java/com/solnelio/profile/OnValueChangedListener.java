package com.solnelio.profile;

/**
 * Receives a minimum and maximum value together with a bigChange flag.
 */
public interface OnValueChangedListener {
    void onValueChanged(int minValue,int maxValue,boolean bigChange);
}
