/*
 * Holds what the picture viewer shows, filled in through Builder: the address list, the index
 * shown first and the loader; a created config has no setters.
 */
package com.app.uicomponent.tilibrary.transfer

import com.app.uicomponent.tilibrary.loader.ImageLoaderHelper

/**
 * What the viewer shows: the pictures' addresses, the one shown first, and their loader.
 */
class TransferConfig private constructor(val sourceUrlList: List<String>, val nowThumbnailIndex: Int,
                                         val imageLoader: ImageLoaderHelper?) {

    class Builder {
        private var sourceUrlList: List<String> = emptyList()
        /**
         * Index into sourceUrlList; Transferee opens nothing when it is out of range.
         */
        private var nowThumbnailIndex = 0
        /**
         * Left null, the viewer still opens, but nothing is loaded into it.
         */
        private var imageLoader: ImageLoaderHelper? = null

        fun setSourceUrlList(sourceUrlList: List<String>) = apply { this.sourceUrlList = sourceUrlList }

        fun setNowThumbnailIndex(index: Int) = apply { nowThumbnailIndex = index }

        fun setImageLoader(imageLoader: ImageLoaderHelper) = apply { this.imageLoader = imageLoader }

        fun create() = TransferConfig(sourceUrlList, nowThumbnailIndex, imageLoader)
    }

    companion object {
        fun build() = Builder()
    }
}
