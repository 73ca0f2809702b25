/*
 * Subclasses Glide's RequestBuilder so that chained request calls keep the AppRequestBuilder type.
 * Each overridden superclass method forwards to a public named method, which calls the superclass
 * version through super and casts the returned builder back to AppRequestBuilder. Code typed
 * against RequestBuilder reaches the forwarding overrides, while code holding an AppRequestBuilder
 * can call the named methods and chain further without casting. The constructor is
 * package-private, so instances are made inside this package, as AppRequestManager.as does.
 */
package com.solnelio.utils;

import android.content.Context;

import java.io.File;

public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Passes every argument straight to the superclass; transcodeClass fixes the resource type
     * that TranscodeType stands for.
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder thumbnail(float sizeMultiplier) {
        return withThumbnail(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.RequestBuilder apply(com.bumptech.glide.request.RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(File file) {
        return loadFile(file);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Object model) {
        return loadModel(model);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(String s) {
        return loadString(s);
    }

    @Override
    public com.bumptech.glide.RequestBuilder clone() {
        return cloneBuilder();
    }

    /**
     * Calling super.thumbnail rather than thumbnail avoids re-entering the override above, which
     * would loop forever; like every cast in this class, it holds only when the superclass returns
     * this builder or another AppRequestBuilder, otherwise it throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> withThumbnail(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.request.RequestOptions options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadFile(File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadModel(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> loadString(String s) {
        return (AppRequestBuilder<TranscodeType>) super.load(s);
    }

    /**
     * The cast holds only if the superclass copy keeps this runtime class.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
