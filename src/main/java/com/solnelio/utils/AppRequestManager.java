package com.solnelio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * The overrides return AppRequestBuilder, so load and as calls on this manager chain without casts
 * at the call site.
 */
public class AppRequestManager extends com.bumptech.glide.l {
    public AppRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.c.h treeNode, com.bumptech.glide.c.m requestTracker, Context context) {
        super(glide, treeNode, requestTracker, context);
    }

    @Override
    public com.bumptech.glide.k a(File file) {
        return loadFile(file);
    }

    @Override
    public com.bumptech.glide.k a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public com.bumptech.glide.k a(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public com.bumptech.glide.k a(String s) {
        return loadString(s);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.a(file);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.a(resourceId);
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> loadString(String s) {
        return (AppRequestBuilder<Drawable>) super.a(s);
    }

    /**
     * Options that are not already AppRequestOptions are first copied into a new
     * AppRequestOptions. What this method passes to the superclass is therefore always that type.
     */
    @Override
    protected void a(com.bumptech.glide.f.e_2 requestOptions) {
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions);
        }

        super.a(requestOptions);
    }

    /**
     * Returns a request builder to load the given {@link Class} resourceClass.
     *
     * @param resourceClass The type of resource that will be loaded.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // The inherited fields a and b fill the glide and context arguments of the builder
        // constructor.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public com.bumptech.glide.k f() {
        return asBitmap();
    }

    @Override
    public com.bumptech.glide.k g() {
        return asDrawable();
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Bitmap> asBitmap() {
        // This is an unchecked cast and throws ClassCastException if the superclass returns a
        // builder of another class.
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @SuppressWarnings("unchecked")
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.g();
    }

}
