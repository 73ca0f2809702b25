/*
 * Subclasses Glide's RequestManager so that its builders come back as AppRequestBuilder and its
 * stored options as AppRequestOptions. The load overrides forward to typed methods that call the
 * superclass load and cast the result, and as creates AppRequestBuilder instances directly.
 * setRequestOptions converts any other options type before the superclass stores it. GlideManagers
 * obtains instances by casting what Glide.with returns.
 */
package com.solnelio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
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
    public com.bumptech.glide.RequestBuilder load(String s) {
        return loadString(s);
    }

    /**
     * The cast succeeds only when the builder the superclass returns is an AppRequestBuilder, as
     * the ones built by as below are; otherwise it throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> loadString(String s) {
        return (AppRequestBuilder<Drawable>) super.load(s);
    }

    /**
     * Keeps the stored options an AppRequestOptions: a plain RequestOptions, for example one with
     * centerCrop set, is merged into a fresh AppRequestOptions through applyOptions, so the stored
     * object carries the same settings under the subclass type.
     */
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions);
        }

        super.setRequestOptions(requestOptions);
    }

    /**
     * Returns a request builder to load the given {@link Class} resourceClass.
     *
     * @param resourceClass The type of resource that will be loaded.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // The inherited fields glide and context fill the glide and context arguments of the builder
        // constructor.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The same cast rule as for the load methods applies to the superclass asBitmap and asDrawable
     * results.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

}
