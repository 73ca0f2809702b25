package com.solnelio.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Each public method calls a superclass method and casts the result back to AppRequestOptions, so
 * chained calls keep this type. A cast throws ClassCastException if the superclass returns another
 * class. The overrides below send the superclass's own method names through these methods.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    public final AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
        // This goes through super, so it skips the override a(float). Calling a(...) without super
        // here would recurse forever, and the same holds for every with* and copyWith* method.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions withOverrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions withPlaceholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    public final AppRequestOptions applyOptions(com.bumptech.glide.request.RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    public final AppRequestOptions withPriority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * The parameter type selects this overload over the Bitmap one below, and each reaches a
     * different superclass overload of a.
     */
    public final AppRequestOptions withTransformation(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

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

    public final AppRequestOptions withCacheTimeout(int timeout) {
        return (AppRequestOptions) super.placeholder(timeout);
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
     * withFlag and withFlagBoolean reach different superclass methods, skipMemoryCache and onlyRetrieveFromCache,
     * so they are not interchangeable.
     */
    public final AppRequestOptions withFlag(boolean value) {
        return (AppRequestOptions) super.skipMemoryCache(value);
    }

    public final AppRequestOptions withFlagInt(int value) {
        return (AppRequestOptions) super.error(value);
    }

    public final AppRequestOptions withFlagBoolean(boolean value) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(value);
    }

    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int timeout) {
        return withCacheTimeout(timeout);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(Drawable drawable) {
        return withPlaceholder(drawable);
    }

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
        return withTransformation(strategy);
    }

    /**
     * The raw signature lets any Object through as T, so value is not checked against option's
     * type here.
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
        return withFlag(value);
    }

    /**
     * The array itself is passed on as the varargs argument.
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
    public com.bumptech.glide.request.RequestOptions error(int value) {
        return withFlagInt(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        return withDecodeFormat(format);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean value) {
        return withFlagBoolean(value);
    }

    /**
     * e() through k() each forward to the copyWith* method of the same letter, which calls the
     * superclass method of that letter.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        return copyWithE();
    }

    public final AppRequestOptions copyWithE() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public final AppRequestOptions copyWithF() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions copyWithG() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    public final AppRequestOptions copyWithH() {
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions copyWithI() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    public final AppRequestOptions copyWithJ() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions copyWithK() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return copyWithF();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return copyWithG();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return copyWithH();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
        return copyWithI();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerInside() {
        return copyWithJ();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCircleCrop() {
        return copyWithK();
    }
}
