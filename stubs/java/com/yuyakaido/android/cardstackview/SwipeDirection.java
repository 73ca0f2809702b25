/*
 * Stand-in for CardStackView 1.x (com.yuyakaido.android.cardstackview, not served): the directions
 * a card can leave the stack in, as the Home tab reads them.
 */
package com.yuyakaido.android.cardstackview;

/**
 * Lacks the library's Bottom value and its preset direction lists.
 */
public enum SwipeDirection {
    Left, Right, Top
}
