/*
 * Subclasses Glide's RequestOptions so that option chains keep the AppRequestOptions type. Each
 * public final with* method calls the superclass method through super and casts the result, and
 * each overridden superclass method forwards to its with* counterpart, so code typed as
 * RequestOptions and code holding an AppRequestOptions both end up in the same superclass logic.
 * The overrides keep the RequestOptions return type to stay valid overrides, while the with*
 * methods give callers the narrower type. AppRequestManager relies on applyOptions to turn plain
 * options into this type.
 */
package com.solnelio.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Being final, the class cannot be subclassed, so the pairing between each override and its with*
 * method cannot be changed further down.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    public final AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
        // This goes through super, so it skips the override sizeMultiplier(float). Calling the override
        // here would recurse forever, and the same holds for every with* method.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions withOverrideSize(int width, int height) {
        // Each cast here, like the others in this class, succeeds only when the superclass method
        // returns this object or another AppRequestOptions; otherwise it throws
        // ClassCastException.
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions withPlaceholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    /**
     * Merges the settings of options into this object through the superclass apply;
     * AppRequestManager.setRequestOptions calls it on a new instance, so a plain RequestOptions
     * with, say, a placeholder and a disk cache strategy yields an AppRequestOptions carrying
     * both.
     */
    public final AppRequestOptions applyOptions(com.bumptech.glide.request.RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions withPriority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions withDownsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    /**
     * The type parameter ties value to the option's type here; the raw set override below drops
     * that check, so any Object reaches this method unchecked.
     */
    public final <T> AppRequestOptions withOption(com.bumptech.glide.load.Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions withTransformation(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    public final AppRequestOptions withTransformations(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (AppRequestOptions) super.transforms(transformations);
    }

    public final AppRequestOptions withPlaceholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    public final AppRequestOptions withDiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final AppRequestOptions withDecodeFormat(com.bumptech.glide.load.DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    public final AppRequestOptions withResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    /**
     * withSkipMemoryCache and withOnlyRetrieveFromCache reach different superclass methods, skipMemoryCache and onlyRetrieveFromCache,
     * so they are not interchangeable.
     */
    public final AppRequestOptions withSkipMemoryCache(boolean value) {
        return (AppRequestOptions) super.skipMemoryCache(value);
    }

    public final AppRequestOptions withError(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    public final AppRequestOptions withOnlyRetrieveFromCache(boolean value) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(value);
    }

    /**
     * The cast holds only if the superclass copy keeps this runtime class; the clone override
     * below forwards here.
     */
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.clone();
    }

    /**
     * Code holding a plain RequestOptions reference still lands here, then in withSizeMultiplier
     * and finally in the superclass method, so both call styles give the same result.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int resourceId) {
        return withPlaceholder(resourceId);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(Drawable drawable) {
        return withPlaceholder(drawable);
    }

    /**
     * Routing apply through applyOptions means a call made on a RequestOptions reference and one
     * made through applyOptions both run the superclass apply exactly once.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(com.bumptech.glide.Priority priority) {
        return withPriority(priority);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    /**
     * Raw Option and Object parameters are what allow this to override the generic set; the call
     * into withOption is unchecked, so a value of the wrong type is passed on as is.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(com.bumptech.glide.load.Transformation transformation) {
        return withTransformation(transformation);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean value) {
        return withSkipMemoryCache(value);
    }

    /**
     * The raw array is handed to the varargs withTransformations as the array itself, not wrapped
     * in another array.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions transforms(com.bumptech.glide.load.Transformation[] transformations) {
        return withTransformations(transformations);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(int resourceId) {
        return withError(resourceId);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        return withDecodeFormat(format);
    }

    /**
     * The raw Class parameter lets this override the superclass decode; withResourceClass accepts
     * any class.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean value) {
        return withOnlyRetrieveFromCache(value);
    }

    /**
     * optionalCenterCrop() through optionalCircleCrop() each forward to the with* method of the
     * same name, which calls the superclass method of that name.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    public final AppRequestOptions withOptionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public final AppRequestOptions withCenterCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions withOptionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    public final AppRequestOptions withFitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions withOptionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    public final AppRequestOptions withCenterInside() {
        return (AppRequestOptions) super.centerInside();
    }

    /**
     * This class declares no circleCrop override or matching with* method, so circleCrop() calls
     * run the superclass version directly, unlike the other crop and fit methods here.
     */
    public final AppRequestOptions withOptionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return withCenterCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return withFitCenter();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerInside() {
        return withCenterInside();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCircleCrop() {
        return withOptionalCircleCrop();
    }
}
