/*
 * A Glide bitmap transformation that centre-crops to the requested size and then draws the image
 * through a rounded-rectangle shape. Corners flagged by setCorners are painted back as plain
 * squares. The radius and the four flags feed the disk cache key, equals and hashCode, so Glide
 * treats differently shaped results as different.
 */
package cn.lorleto.core.manager.imageloder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Centre-crops an image and rounds its corners with radius pixels; setCorners keeps the corners it is
 * given true for square.
 */
class CornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    constructor(context: Context, radius: Int) : this(context, radius.toFloat())

    /**
     * All false by default, so all four corners are rounded until setCorners says otherwise.
     */
    private var squareLeftTop = false
    private var squareRightTop = false
    private var squareLeftBottom = false
    private var squareRightBottom = false

    /** true keeps that corner square. */
    fun setCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        squareLeftTop = leftTop
        squareRightTop = rightTop
        squareLeftBottom = leftBottom
        squareRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The CLAMP shader maps source pixels to the same canvas coordinates, so any shape drawn
        // with this paint shows the matching part of the image.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Painting a radius-sized square over a rounded corner fills the cut-off area with the
        // image again. For a 200 x 100 image with radius 10, the bottom-right square spans x 190
        // to 200 and y 90 to 100.
        if (squareLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (squareRightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (squareLeftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (squareRightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Must change whenever the output would; otherwise Glide's disk cache could return a
        // bitmap with other corners.
        messageDigest.update("CornerTransform $radius $squareLeftTop $squareRightTop $squareLeftBottom $squareRightBottom".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is CornerTransform && other.radius == radius &&
        other.squareLeftTop == squareLeftTop && other.squareRightTop == squareRightTop &&
        other.squareLeftBottom == squareLeftBottom && other.squareRightBottom == squareRightBottom

    /**
     * Each flag adds its own bit to radius.hashCode() * 16, so the 16 flag combinations never
     * collide for one radius; left-top plus right-bottom adds 8 + 1 = 9.
     */
    override fun hashCode(): Int = radius.hashCode() * 16 + (if (squareLeftTop) 8 else 0) + (if (squareRightTop) 4 else 0) +
        (if (squareLeftBottom) 2 else 0) + (if (squareRightBottom) 1 else 0)
}
