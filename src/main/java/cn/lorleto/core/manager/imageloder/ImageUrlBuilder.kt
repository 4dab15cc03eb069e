/*
 * Builds image URLs by appending a query string of pixel sizes: a square size for avatar
 * thumbnails, or the full screen width and height for resizing.
 */
package cn.lorleto.core.manager.imageloder

import android.text.TextUtils
import cn.lorleto.core.R
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

object ImageUrlBuilder {
    fun appendAvatarThumbnail(srcUrl: String?): String {
        // Null or empty input gives an empty string, not a URL holding only the query part.
        if (TextUtils.isEmpty(srcUrl))
            return ""
        val size = ResourceHelper2.getDimensionPixelSize(R.dimen.size_avatar)
        return "$srcUrl?imageView2/0/w/$size/h/$size"
    }

    fun appendOssResizeParams(srcUrl: String?): String {
        if (TextUtils.isEmpty(srcUrl))
            return ""
        val width = DensityUtil.getScreenWidth()
        val height = DensityUtil.getScreenHeight()
        return  "$srcUrl?x-oss-process=image/resize,m_fill,h_$height,w_$width"
    }
}
