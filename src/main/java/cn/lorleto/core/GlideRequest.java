/*
 * Extends Glide's RequestBuilder so that the builder calls it overrides hand back a GlideRequest
 * instead of the base type, letting GlideOptions-based calls be chained after library calls. The
 * option methods share the field j: each one tests whether s() already yields a GlideOptions and,
 * if so, calls the option on it; otherwise it first applies j onto a new GlideOptions. The result
 * goes back into j and the method returns this, so successive calls pile up on one builder. The
 * overridden library methods call super and cast the result, and r() derives a File-typed request
 * from this one.
 */
package cn.lorleto.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is fixed at construction by the Class argument and carried unchanged through each
 * cast below, so a request started as GlideRequest<Bitmap> keeps that static type across the whole
 * chain.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Takes an explicit resource class plus an existing builder and hands both to the superclass;
     * r() uses this form to start a File-typed request from the current one.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Four-argument form used by GlideRequests.as to create a fresh request from a Glide instance,
     * a RequestManager, the resource class and a Context.
     */
    GlideRequest(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    protected GlideRequest<File> r() {
        // The new request gets File as its resource class before RequestBuilder.t is applied to
        // it; apply is overridden below to return GlideRequest, which is why its result can be
        // returned here without a cast.
        return new GlideRequest<>(File.class, this).apply(RequestBuilder.t);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache2(boolean flag) {
        // The cast inside this branch would throw ClassCastException for any other type, so the
        // instanceof test must come first.
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).onlyRetrieveFromCache(flag);
        } else {
            // Applying j onto a new GlideOptions carries the earlier settings into an object on
            // which the GlideOptions method can be called, so nothing set before this call is
            // dropped.
            this.j =
                    new GlideOptions().apply(j).onlyRetrieveFromCache(flag);
        }
        // Returning this rather than a new builder means every reference to this request sees the
        // change, and the next option call starts from the updated j.
        return this;
    }

    /**
     * Same two-branch pattern as onlyRetrieveFromCache2, ending in
     * GlideOptions.optionalCenterCrop; the other optional crop methods below differ only in the
     * GlideOptions method they reach.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).optionalCenterCrop();
        } else {
            this.j = new GlideOptions().apply(j).optionalCenterCrop();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterInside2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).optionalCenterInside();
        } else {
            this.j = new GlideOptions().apply(j).optionalCenterInside();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCircleCrop2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).optionalCircleCrop();
        } else {
            this.j = new GlideOptions().apply(j).optionalCircleCrop();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).optionalFitCenter();
        } else {
            this.j = new GlideOptions().apply(j).optionalFitCenter();
        }
        return this;
    }

    /**
     * Takes a transformation typed for Bitmap only; optionalTransform2 below is the form that
     * names the resource class explicitly, and both end in GlideOptions.optionalTransform.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalTransform3(@NonNull Transformation<Bitmap> transformation) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).optionalTransform(transformation);
        } else {
            this.j =
                    new GlideOptions().apply(j).optionalTransform(transformation);
        }

        return this;
    }

    /**
     * T links the Class argument to the Transformation's target type, so a mismatched pair such as
     * String.class with a Transformation<Bitmap> is rejected at compile time.
     */
    @NonNull
    @CheckResult
    public <T> GlideRequest<TranscodeType> optionalTransform2(
            @NonNull Class<T> type, @NonNull Transformation<T> transformation) {
        if (s() instanceof GlideOptions) {
            this.j =
                    ((GlideOptions) s()).optionalTransform(type, transformation);
        } else {
            this.j =
                    new GlideOptions()
                            .apply(j)
                            .optionalTransform(type, transformation);
        }

        return this;
    }

    /**
     * Single-value form, passing one size to GlideOptions.override(int); the overload below passes
     * width and height separately, e.g. overrideSize(300, 200) for a 300 by 200 target.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> overrideSize(int size) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).override(size);
        } else {
            this.j = new GlideOptions().apply(j).override(size);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> overrideSize(int width, int height) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).override(width, height);
        } else {
            this.j = new GlideOptions().apply(j).override(width, height);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder3(@DrawableRes int resourceId) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).placeholder(resourceId);
        } else {
            this.j = new GlideOptions().apply(j).placeholder(resourceId);
        }
        return this;
    }

    /**
     * Drawable variant; null is permitted by the annotation and is passed on as is.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder2(@Nullable Drawable drawable) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).placeholder(drawable);
        } else {
            this.j = new GlideOptions().apply(j).placeholder(drawable);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> priority2(@NonNull Priority priority) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).priority(priority);
        } else {
            this.j = new GlideOptions().apply(j).priority(priority);
        }
        return this;
    }

    /**
     * Generic in T, so the value must match the Option's declared type at compile time, e.g. an
     * Option<Boolean> only accepts a Boolean.
     */
    @NonNull
    @CheckResult
    public <T> GlideRequest<TranscodeType> set2(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).set(option, value);
        } else {
            this.j = new GlideOptions().apply(j).set(option, value);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> signature2(@NonNull com.bumptech.glide.load.Key signature) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).signature(signature);
        } else {
            this.j = new GlideOptions().apply(j).signature(signature);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier2(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).sizeMultiplier(multiplier);
        } else {
            this.j = new GlideOptions().apply(j).sizeMultiplier(multiplier);
        }
        return this;
    }

    /**
     * The flag is forwarded as given, so calling with false passes false on rather than leaving j
     * untouched.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache2(boolean flag) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).skipMemoryCache(flag);
        } else {
            this.j = new GlideOptions().apply(j).skipMemoryCache(flag);
        }
        return this;
    }

    /**
     * Nullable theme, handed through to GlideOptions.theme without a check.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> theme2(@Nullable Resources.Theme theme) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).theme(theme);
        } else {
            this.j = new GlideOptions().apply(j).theme(theme);
        }
        return this;
    }

    /**
     * The cast narrows the superclass result so a chain such as thumbnail(0.25f).circleCrop2()
     * still compiles.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Delegates to the superclass and narrows the result; the cast throws ClassCastException if
     * the superclass ever returns a builder of another class, and R, q and A below have the same
     * shape.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.a(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> R(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.R(thumbnailRequest);
    }

    /**
     * r() relies on this override returning GlideRequest, which keeps its result typed without an
     * extra cast.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    /**
     * Non-optional counterpart of optionalCenterCrop2, updating j through the same instanceof
     * check.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).centerCrop();
        } else {
            this.j = new GlideOptions().apply(j).centerCrop();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> timeout2(@IntRange(from = 0) int timeoutMillis) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).timeout(timeoutMillis);
        } else {
            this.j = new GlideOptions().apply(j).timeout(timeoutMillis);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerInside2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).centerInside();
        } else {
            this.j = new GlideOptions().apply(j).centerInside();
        }
        return this;
    }

    /**
     * Passes a single Bitmap transformation to GlideOptions.transform; transformAll below takes
     * several at once and transformWithType names the resource class.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transformWith(@NonNull Transformation<Bitmap> transformation) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).transform(transformation);
        } else {
            this.j = new GlideOptions().apply(j).transform(transformation);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> circleCrop2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).circleCrop();
        } else {
            this.j = new GlideOptions().apply(j).circleCrop();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public <T> GlideRequest<TranscodeType> transformWithType(@NonNull Class<T> type, @NonNull Transformation<T> transformation) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).transform(type, transformation);
        } else {
            this.j =
                    new GlideOptions().apply(j).transform(type, transformation);
        }
        return this;
    }

    /**
     * Narrows the clone from the superclass so option methods can be chained on the copy without a
     * cast at the call site.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * The varargs array goes straight to GlideOptions.transforms; a call with no arguments passes
     * a zero-length array.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transformAll(@NonNull Transformation<Bitmap>... transformations) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).transforms(transformations);
        } else {
            this.j = new GlideOptions().apply(j).transforms(transformations);
        }
        return this;
    }

    /**
     * The resource class is unbounded Class<?>, so any class compiles here and is handed to
     * GlideOptions.decode.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> decode2(@NonNull Class<?> resourceClass) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).decode(resourceClass);
        } else {
            this.j = new GlideOptions().apply(j).decode(resourceClass);
        }
        return this;
    }

    /**
     * Library call kept by name; only the return type is narrowed, so a transition can sit
     * anywhere in the chain.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).disallowHardwareConfig();
        } else {
            this.j = new GlideOptions().apply(j).disallowHardwareConfig();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool2(boolean flag) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).useAnimationPool(flag);
        } else {
            this.j = new GlideOptions().apply(j).useAnimationPool(flag);
        }
        return this;
    }

    /**
     * The strategy object is forwarded to GlideOptions.diskCacheStrategy exactly as given.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy2(
            @NonNull DiskCacheStrategy strategy) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).diskCacheStrategy(strategy);
        } else {
            this.j = new GlideOptions().apply(j).diskCacheStrategy(strategy);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool2(boolean flag) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).useUnlimitedSourceGeneratorsPool(flag);
        } else {
            this.j =
                    new GlideOptions()
                            .apply(j)
                            .useUnlimitedSourceGeneratorsPool(flag);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).dontAnimate();
        } else {
            this.j = new GlideOptions().apply(j).dontAnimate();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontTransform2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).dontTransform();
        } else {
            this.j = new GlideOptions().apply(j).dontTransform();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample2(@NonNull DownsampleStrategy strategy) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).downsample(strategy);
        } else {
            this.j = new GlideOptions().apply(j).downsample(strategy);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat2(@NonNull Bitmap.CompressFormat format) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).encodeFormat(format);
        } else {
            this.j = new GlideOptions().apply(j).encodeFormat(format);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeQuality2(@IntRange(from = 0, to = 100) int quality) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).encodeQuality(quality);
        } else {
            this.j = new GlideOptions().apply(j).encodeQuality(quality);
        }
        return this;
    }

    /**
     * Resource-id and Drawable forms of the error option follow the same pattern; the Drawable
     * form accepts null.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error3(@DrawableRes int resourceId) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).error(resourceId);
        } else {
            this.j = new GlideOptions().apply(j).error(resourceId);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error2(@Nullable Drawable drawable) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).error(drawable);
        } else {
            this.j = new GlideOptions().apply(j).error(drawable);
        }
        return this;
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> q(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.q(thumbnailRequest);
    }

    /**
     * Fallback forms mirror the placeholder and error pairs: an int resource id here, a nullable
     * Drawable in fallback2.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fallback3(@DrawableRes int resourceId) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).fallback(resourceId);
        } else {
            this.j = new GlideOptions().apply(j).fallback(resourceId);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fallback2(@Nullable Drawable drawable) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).fallback(drawable);
        } else {
            this.j = new GlideOptions().apply(j).fallback(drawable);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter2() {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).fitCenter();
        } else {
            this.j = new GlideOptions().apply(j).fitCenter();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> format2(@NonNull DecodeFormat format) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).format(format);
        } else {
            this.j = new GlideOptions().apply(j).format(format);
        }
        return this;
    }

    /**
     * Time is in microseconds, as the parameter name says, e.g. 1000000 for one second; the
     * minimum of 0 is a lint annotation only.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> frame2(@IntRange(from = 0) long frameTimeMicros) {
        if (s() instanceof GlideOptions) {
            this.j = ((GlideOptions) s()).frame(frameTimeMicros);
        } else {
            this.j = new GlideOptions().apply(j).frame(frameTimeMicros);
        }
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> A(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.A(requestListener);
    }

    /**
     * Each load overload forwards its model to the matching superclass overload and casts; which
     * overload runs is fixed at compile time by the argument's static type, so a String held in an
     * Object variable goes to load(Object).
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable @RawRes @DrawableRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    @CheckResult
    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

}
