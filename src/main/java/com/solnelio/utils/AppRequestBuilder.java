package com.solnelio.utils;

import android.content.Context;

import java.io.File;

/**
 * Follows the same pattern as AppRequestOptions. Each public method calls the superclass through
 * super and casts to AppRequestBuilder, and the overrides send the superclass names to these
 * methods. A wrong runtime class makes the cast throw.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders are created only from this package, as in AppRequestManager.as.
     */
    AppRequestBuilder(com.bumptech.glide.e_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.k a(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.f.e_2 options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.k a(File file) {
        return loadFile(file);
    }

    @Override
    public com.bumptech.glide.k a(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    /**
     * The static type picks the overload: a String passed to loadModel goes through the Object
     * overload, not loadString.
     */
    @Override
    public com.bumptech.glide.k a(Object model) {
        return loadModel(model);
    }

    @Override
    public com.bumptech.glide.k a(String s) {
        return loadString(s);
    }

    @Override
    public com.bumptech.glide.k b() {
        return cloneBuilder();
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> withSizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.f.e_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadFile(File file) {
        return (AppRequestBuilder<TranscodeType>) super.a(file);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadModel(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadString(String s) {
        return (AppRequestBuilder<TranscodeType>) super.a(s);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * Hands back cloneBuilder's result, not a field-by-field Object.clone copy.
     */
    @Override
    public Object clone() {
        return cloneBuilder();
    }
}
