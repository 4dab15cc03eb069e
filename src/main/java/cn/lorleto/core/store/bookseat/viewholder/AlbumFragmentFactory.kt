package cn.lorleto.core.store.bookseat.viewholder

import androidx.fragment.app.Fragment

/**
 * The pages under the album's tabs: empty, since the photos turn in their own list.
 */
object AlbumFragmentFactory {
    fun newInstance(): Fragment = Fragment()
}
