/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar, not served): hears the value of
 * a CrystalSeekbar whenever it changes.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
