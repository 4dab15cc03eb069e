package cn.lorleto.core.manager.imageloder

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads images from their links into image views (Glide).
 */
object ImageLoader {

    /** As it is; the context is the screen that shows it. */
    fun loadImage(context: Context, imageView: ImageView, url: String?) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Centre-cropped, with rounded corners of radius pixels. */
    fun loadRoundImage(imageView: ImageView, url: String?, radius: Int) {
        Glide.with(imageView).load(url).transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
    }

    fun loadImage(imageView: ImageView, url: String?, radius: Int) = loadRoundImage(imageView, url, radius)

    /** Rounded as loadRoundImage, or cropped to a circle. */
    fun loadImage(imageView: ImageView, url: String?, radius: Int, circle: Boolean) {
        if (circle) Glide.with(imageView).load(url).circleCrop().into(imageView) else loadRoundImage(imageView, url, radius)
    }

    fun loadRoundedImage(imageView: ImageView, url: String?, radius: Int, circle: Boolean = false) =
        loadImage(imageView, url, radius, circle)

    fun load(imageView: ImageView, url: String?, radius: Int) = loadRoundImage(imageView, url, radius)

    /** As it is. */
    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    fun load(imageView: ImageView, url: String?) = loadImage(imageView, url)

    fun display(context: Context, imageView: ImageView, url: String?) = loadImage(context, imageView, url)

    /** An avatar: cut to a circle, or as it is when circle is false. */
    fun loadIcon(imageView: ImageView, url: String?, circle: Boolean) {
        val request = Glide.with(imageView).load(url)
        (if (circle) request.transform(CircleCrop()) else request).into(imageView)
    }

    /** As it is; the fragment is the part of the screen that shows it. */
    fun loadImage(fragment: Fragment, imageView: ImageView, url: String?) {
        Glide.with(fragment).load(url).into(imageView)
    }

    fun load(fragment: Fragment, imageView: ImageView, url: String?) = loadImage(fragment, imageView, url)

    fun loadFragmentImage(fragment: Fragment, imageView: ImageView, url: String?) = loadImage(fragment, imageView, url)

    /** Through the transformation, e.g. a CornerTransform. */
    fun loadImage(imageView: ImageView, url: String?, transformation: Transformation<Bitmap>) {
        Glide.with(imageView).load(url).transform(transformation).into(imageView)
    }

    fun loadImageWithTransform(imageView: ImageView, url: String?, transformation: Transformation<Bitmap>) =
        loadImage(imageView, url, transformation)
}
