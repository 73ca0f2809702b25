/*
 * Stand-in for the page-indicator library's orientation (not served in the form that
 * com.rd.measure.Measurer reads).
 */
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
