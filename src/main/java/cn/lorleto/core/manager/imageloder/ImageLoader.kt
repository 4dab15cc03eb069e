package cn.lorleto.core.manager.imageloder

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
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

    fun load(imageView: ImageView, url: String?, radius: Int) = loadRoundImage(imageView, url, radius)
}
