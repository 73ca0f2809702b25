/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar, not served): hears the two
 * values of a CrystalRangeSeekbar whenever they change.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
