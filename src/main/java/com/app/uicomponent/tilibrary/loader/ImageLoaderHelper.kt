/*
 * Loads a picture from its address into an image view through Glide; with() makes a new helper on
 * each call.
 */
package com.app.uicomponent.tilibrary.loader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the viewer's pictures by their addresses.
 */
class ImageLoaderHelper private constructor(private val context: Context?) {

    fun showImage(url: String, imageView: ImageView) {
        // A null context falls back to the image view's own context.
        Glide.with(context ?: imageView.context).load(url).into(imageView)
    }

    companion object {
        fun with(context: Context?): ImageLoaderHelper = ImageLoaderHelper(context)
    }
}
