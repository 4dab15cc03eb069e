package cn.lorleto.core.data

/**
 * Layout of a splash ad: one full picture, a top and bottom picture pair, or a carousel of
 * showPics.
 */
enum class AdShowStyle(val style: Int) {
    Picture(1),
    TopBottom(2),
    Carousel(3);

    companion object {
        fun typeOf(style: Int?): AdShowStyle = values().firstOrNull { it.style == style } ?: Picture
    }
}
