/*
 * Stand-in for the page-indicator library's animation settings (not served in the form that
 * com.rd.animation.WormAnimation takes): the listener that receives each new pair of values.
 */
package com.rd.animation.controller;

import com.rd.animation.data.value.Values;

public class AnimationConfig {

    public interface UpdateListener {
        void onValuesUpdated(Values values);
    }

    public static class Options {
        public final UpdateListener listener;

        public Options(UpdateListener listener) {
            this.listener = listener;
        }
    }
}
