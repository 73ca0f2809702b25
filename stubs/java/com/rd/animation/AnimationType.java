/*
 * Stand-in for the page-indicator library's animation kinds (not served in the form that
 * com.rd.measure.Measurer reads).
 */
package com.rd.animation;

public enum AnimationType {
    /**
     * The library's enum lists more animation kinds than these two.
     */
    WORM, DROP
}
