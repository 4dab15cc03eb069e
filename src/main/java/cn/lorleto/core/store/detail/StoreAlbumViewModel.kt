/*
 * Loads a store's albums through UserApi.getStoreAlbum, with a dialog transformer on the request,
 * and flattens every album's URLs into one StorePhoto list that is posted to albumLiveData. The
 * mapping step also refills albumList and seatAlbumStringTitles and records each album's first and
 * preview position in that flat list, so all three stay index-aligned. getAlbum reads albumList
 * afterwards.
 */
package cn.lorleto.core.store.detail

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.StoreAlbum
import cn.lorleto.core.data.StorePhoto
import cn.lorleto.core.data.api.UserApi

class StoreAlbumViewModel(application: Application):BaseViewModel(application) {

    val seatAlbumStringTitles = ArrayList<String>()

    val albumList: MutableList<StoreAlbum> = ArrayList()

    /**
     * Set to the flat photo list on success and to null on business error, so observers can tell a
     * failure from an empty store.
     */
    internal val albumLiveData = MutableLiveData<List<StorePhoto>?>()

    /**
     * Returns null before any album is loaded; an index at or past the end falls back to album 0,
     * e.g. index 5 with 3 albums.
     */
    fun getAlbum(index: Int):StoreAlbum? {
        if(albumList.isEmpty()) return null
        return if(index < albumList.size){
            albumList[index]
        }else albumList[0]

    }

    //获取商家相册
    fun getStoreAlbum(context: Context, commonCode:String?) {
        val d = UserApi.getStoreAlbum(commonCode)
            .compose(DialogTransformers.createDialogTransformer(context))
            .map {
                val list = ArrayList<StorePhoto>()
                // An empty response keeps the old albums and titles but still emits an empty list.
                if (it.isNotEmpty()) {
                    albumList.clear()
                    seatAlbumStringTitles.clear()
                    // Running index over all albums: albums of 3 and 2 photos get first positions
                    // 0 and 3, and an album with null url takes the current position and adds
                    // nothing.
                    var position = 0
                    it.forEachIndexed { index, storeAlbum ->
                        seatAlbumStringTitles.add(storeAlbum.getAlbumName())
                        storeAlbum.setAlbumFirstPosition(position)
                        LogUtil2.e("debug", "album first position is = $position")
                        val cover = storeAlbum.preview
                        storeAlbum.url?.let { urls ->
                            urls.forEachIndexed{ photoIndex, imageUrl ->
                                if(cover==imageUrl){
                                    // Set only when the preview equals one of the URLs; if it
                                    // matches more than once, the last match wins.
                                    storeAlbum.setAlbumPreviewPosition(position)
                                }
                                list.add(
                                    StorePhoto(
                                        index,
                                        storeAlbum.getAlbumName(),
                                        photoIndex,
                                        "",
                                        imageUrl
                                    )
                                )
                                position++
                            }
                        }
                        albumList.add(storeAlbum)
                    }
                }

                list
            }
            .subscribeWith(object : ApiSubscriber2<List<StorePhoto>>(false) {
                override fun onBusinessError(e: Throwable) {
                    albumLiveData.value = null
                }

                // A null result leaves albumLiveData unchanged.
                override fun onSuccess(t: List<StorePhoto>?) {
                    t?.let {
                        albumLiveData.value = it
                    }
                }
            })

        register(d)
    }


}
