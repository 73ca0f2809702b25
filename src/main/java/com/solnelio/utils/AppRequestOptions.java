package com.solnelio.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Each public method calls a superclass method and casts the result back to AppRequestOptions, so
 * chained calls keep this type. A cast throws ClassCastException if the superclass returns another
 * class. The overrides below send the superclass's own method names through these methods.
 */
public final class AppRequestOptions extends com.bumptech.glide.f.e_2 implements Cloneable {

    public final AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
        // This goes through super, so it skips the override a(float). Calling a(...) without super
        // here would recurse forever, and the same holds for every with* and copyWith* method.
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    public final AppRequestOptions withOverrideSize(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    public final AppRequestOptions withPlaceholder(Drawable drawable) {
        return (AppRequestOptions) super.a(drawable);
    }

    public final AppRequestOptions applyOptions(com.bumptech.glide.f.e_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    public final AppRequestOptions withPriority(com.bumptech.glide.i priority) {
        return (AppRequestOptions) super.a(priority);
    }

    /**
     * The parameter type selects this overload over the Bitmap one below, and each reaches a
     * different superclass overload of a.
     */
    public final AppRequestOptions withTransformation(com.bumptech.glide.load.d.a.k strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    public final <T> AppRequestOptions withOption(com.bumptech.glide.load.i<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    public final AppRequestOptions withTransformation(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @SafeVarargs
    public final AppRequestOptions withTransformations(com.bumptech.glide.load.m<Bitmap>... transformations) {
        return (AppRequestOptions) super.a(transformations);
    }

    public final AppRequestOptions withCacheTimeout(int timeout) {
        return (AppRequestOptions) super.a(timeout);
    }

    public final AppRequestOptions withDiskCacheStrategy(com.bumptech.glide.load.b.i strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    public final AppRequestOptions withDecodeFormat(com.bumptech.glide.load.g format) {
        return (AppRequestOptions) super.b(format);
    }

    public final AppRequestOptions withResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.b(resourceClass);
    }

    /**
     * withFlag and withFlagBoolean reach different superclass methods, a(boolean) and b(boolean),
     * so they are not interchangeable.
     */
    public final AppRequestOptions withFlag(boolean value) {
        return (AppRequestOptions) super.a(value);
    }

    public final AppRequestOptions withFlagInt(int value) {
        return (AppRequestOptions) super.b(value);
    }

    public final AppRequestOptions withFlagBoolean(boolean value) {
        return (AppRequestOptions) super.b(value);
    }

    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public com.bumptech.glide.f.e_2 a(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(int timeout) {
        return withCacheTimeout(timeout);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.f.e_2 options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.i priority) {
        return withPriority(priority);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.d.a.k strategy) {
        return withTransformation(strategy);
    }

    /**
     * The raw signature lets any Object through as T, so value is not checked against option's
     * type here.
     */
    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.i option, Object value) {
        return withOption(option, value);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.m transformation) {
        return withTransformation(transformation);
    }

    @Override
    public com.bumptech.glide.f.e_2 a(boolean value) {
        return withFlag(value);
    }

    /**
     * The array itself is passed on as the varargs argument.
     */
    @Override
    public com.bumptech.glide.f.e_2 a(com.bumptech.glide.load.m[] transformations) {
        return withTransformations(transformations);
    }

    @Override
    public com.bumptech.glide.f.e_2 b() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.f.e_2 b(int value) {
        return withFlagInt(value);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(com.bumptech.glide.load.b.i strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(com.bumptech.glide.load.g format) {
        return withDecodeFormat(format);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public com.bumptech.glide.f.e_2 b(boolean value) {
        return withFlagBoolean(value);
    }

    /**
     * e() through k() each forward to the copyWith* method of the same letter, which calls the
     * superclass method of that letter.
     */
    @Override
    public com.bumptech.glide.f.e_2 e() {
        return copyWithE();
    }

    public final AppRequestOptions copyWithE() {
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions copyWithF() {
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions copyWithG() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions copyWithH() {
        return (AppRequestOptions) super.h();
    }

    public final AppRequestOptions copyWithI() {
        return (AppRequestOptions) super.i();
    }

    public final AppRequestOptions copyWithJ() {
        return (AppRequestOptions) super.j();
    }

    public final AppRequestOptions copyWithK() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public com.bumptech.glide.f.e_2 f() {
        return copyWithF();
    }

    @Override
    public com.bumptech.glide.f.e_2 g() {
        return copyWithG();
    }

    @Override
    public com.bumptech.glide.f.e_2 h() {
        return copyWithH();
    }

    @Override
    public com.bumptech.glide.f.e_2 i() {
        return copyWithI();
    }

    @Override
    public com.bumptech.glide.f.e_2 j() {
        return copyWithJ();
    }

    @Override
    public com.bumptech.glide.f.e_2 k() {
        return copyWithK();
    }

    /**
     * Returns the result of copyOptions rather than an Object.clone copy, so it goes through the
     * superclass b().
     */
    @Override
    public Object clone() {
        return copyOptions();
    }
}
