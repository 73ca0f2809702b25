/*
 * Subclasses Glide's AppGlideModule with no overrides, so each inherited default applies.
 */
package com.solnelio.utils;

public class SampleGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
