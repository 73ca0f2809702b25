/*
 * Stand-in for the page-indicator library's animated values (not served in the form that
 * com.rd.animation.WormAnimation writes): the start and end edge of the worm.
 */
package com.rd.animation.data.value;

public class Values {
    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
