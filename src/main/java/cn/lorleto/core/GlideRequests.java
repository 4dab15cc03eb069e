/*
 * Subclass of Glide's RequestManager whose request factories return GlideRequest and whose option
 * setter S always hands the superclass a GlideOptions. as() builds each GlideRequest directly; the
 * other overrides call the superclass and cast, which works only when the superclass obtains its
 * builders through as(). No state of its own is kept, so behaviour comes from the superclass apart
 * from these type adjustments.
 */
package cn.lorleto.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Passes all four arguments straight to RequestManager.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestTracker requestTracker, @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Both branches hand super.S a GlideOptions: an existing one as is, anything else copied into
     * a new GlideOptions by apply, so from here the superclass only ever receives that type.
     */
    @Override
    protected void S(@NonNull RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.S(toSet);
        } else {
            super.S(new GlideOptions().apply(toSet));
        }
    }

    /**
     * The cast holds only if the superclass returns this manager or another GlideRequests; R below
     * relies on the same condition.
     */
    @NonNull
    @Override
    public GlideRequests q(@NonNull RequestOptions toAdd) {
        return (GlideRequests) super.q(toAdd);
    }

    /**
     * Passes d and e together with this manager and the class to GlideRequest's four-argument
     * constructor, e.g. as(Bitmap.class) yields a GlideRequest<Bitmap>.
     */
    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<>(d, this, resourceClass, e);
    }

    /**
     * Narrows the static type only; t, u, v, y and z below follow the same cast pattern with their
     * own resource types.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> s() {
        return (GlideRequest<Bitmap>) super.s();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> t() {
        return (GlideRequest<Drawable>) super.t();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> u() {
        return (GlideRequest<File>) super.u();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> v() {
        return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.v();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> y(@Nullable Object model) {
        return (GlideRequest<File>) super.y(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> z() {
        return (GlideRequest<File>) super.z();
    }

    /**
     * The load overloads return GlideRequest<Drawable>, so a chain started from load(...) carries
     * Drawable as its resource type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable @RawRes @DrawableRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Takes any Object model and narrows the result like the load overloads.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> n(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.n(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @Deprecated
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequests R(@NonNull RequestOptions toAdd) {
        return (GlideRequests) super.R(toAdd);
    }

}
