/*
 * Shows a store's photos one per page in a horizontal list, with an album tab strip above it when
 * the store has more than one album title. The view model is asked for the album by the store code
 * from the intent, and its live data hands back the photo list; the titles are read from the view
 * model at that same moment. Paging the list moves the tab to the new photo's album, picking a tab
 * scrolls the list to that album's first photo, and a flag keeps one move from echoing back into
 * the other. The title bar reads the current photo's one-based place out of the total.
 */
package cn.lorleto.core.store.detail

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AnalyticsReporter
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.StoreAlbum
import cn.lorleto.core.data.StorePhoto
import cn.lorleto.core.store.bookseat.viewholder.AlbumFragmentFactory
import com.app.uicomponent.AppContextHolder
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.tilibrary.loader.ImageLoaderHelper
import com.app.uicomponent.tilibrary.transfer.TransferConfig
import com.app.uicomponent.tilibrary.transfer.Transferee
import com.app.uicomponent.util.ResourceHelper2
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_store_album.*

class StoreAlbumActivity : BaseActivity() {

    // Created in initView after the listeners are set and before the first load; the tab listener
    // reads albums from it when a tab is picked.
    private lateinit var storeAlbumViewModel: StoreAlbumViewModel

    private lateinit var photoListAdapter: StorePhotoAdapter

    // Full-screen image viewer, created in initView and released in onDestroy.
    private var transferee: Transferee? = null

    private var transferConfig: TransferConfig? = null

    private var albumList = arrayListOf<StoreAlbum>()

    // One placeholder fragment per album title, rebuilt by setupTabs for the tab strip's pager.
    private val mFragments = arrayListOf<Fragment>()

    // Replaced by the intent extra in initView, so it may be null when the caller passed none; it
    // goes to the view model as it is.
    private var commonCode: String? = ""

    // Number of photos in the last non-empty list; page and tab positions at or past it are
    // ignored. It stays 0 until data arrives, so page events before that are dropped.
    private var photoSize = 0

    // Number of album titles; the tabs are shown and kept in step with paging only when it is
    // above 1.
    private var albumSize = 0

    // Set when a tab pick scrolls the list, so a page change that follows does not set the tab
    // again; the next page change with more than one album clears it.
    private var tabHadSelected = false

    override fun getLayoutId(): Int {
        return R.layout.activity_store_album
    }

    override fun initView() {
        AnalyticsReporter.reportEventWithUser(this, "APP_Album_page_album")
        super.initTitleBar("", true, false, ResourceHelper2.getColor(R.color.colorTransparent), R.drawable.ic_back_white, false)
        commonCode = intent.getStringExtra(KEY_STORE_CODE)
        transferee = Transferee.getDefault(this)
        rv_photo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        photoListAdapter = StorePhotoAdapter(null)
        photoListAdapter.bindToRecyclerView(rv_photo)
        rv_photo.setHasFixedSize(true)
        rv_photo.setSinglePageFling(true)
        // Tapping a photo opens the viewer on that photo alone: the source list holds one URL, so
        // the thumbnail index is 0.
        photoListAdapter.setOnItemClickListener { adapter: BaseRecyclerAdapter2<*, *>, view: View, position: Int ->
            val index = 0
            val item = adapter.data[position] as StorePhoto
            val sourceList = arrayListOf<String>()
            sourceList.add(item.photoImageUrl)
            transferConfig = TransferConfig.build().setSourceUrlList(sourceList).setImageLoader(ImageLoaderHelper.with(AppContextHolder.getApplicationContext())).setNowThumbnailIndex(index).create()
            transferee?.setConfig(transferConfig)?.show()
        }
        // Both positions must lie in 0 until photoSize; with 5 photos, a move from 4 to 5 or from
        // -1 to 0 is dropped.
        rv_photo.addOnPageChangedListener { oldPosition: Int, newPosition: Int ->
            if (newPosition !in 0 until photoSize) {
                return@addOnPageChangedListener
            }
            if (oldPosition !in 0 until photoSize) {
                return@addOnPageChangedListener
            }
            AnalyticsReporter.reportEventWithUser(this, "APP_Album_page_slide")
            // Each photo's album comes from its albumPosition, and the tab follows only when
            // paging crosses into another album, e.g. moving from the last photo of album 0 to the
            // first photo of album 1 selects tab 1.
            if (albumSize > 1) {
                val oldItem = photoListAdapter.data[oldPosition] as StorePhoto
                val newItem = photoListAdapter.data[newPosition] as StorePhoto
                val oldAlbumIndex = oldItem.albumPosition
                val newAlbumIndex = newItem.albumPosition
                LogUtil2.e("debug", "recycler page view oldPosition = $oldPosition newPosition = $newPosition oldAlbumIndex = $oldAlbumIndex newAlbumIndex = $newAlbumIndex")
                if (newAlbumIndex != oldAlbumIndex && !tabHadSelected) {
                    tab_sliding_album.setCurrentTab(newAlbumIndex)
                }
                tabHadSelected = false
            }
            // newPosition is zero-based, so page 0 of 12 shows as 1 of 12.
            showAlbumTip(newPosition + 1, photoSize)
        }
        tab_sliding_album.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                val albumView = storeAlbumViewModel.getAlbum(position)
                // A missing album falls back to photo 0; an index not below photoSize leaves both
                // the list and the title as they are.
                val photoIndex = albumView?.albumFirstPosition ?: 0
                LogUtil2.e("debug", "onTabSelect photo index is: $photoIndex")
                if (photoIndex < photoSize) {
                    // Set before scrolling so that a page change this scroll reports keeps the tab
                    // as picked.
                    tabHadSelected = true
                    rv_photo.scrollToPosition(photoIndex)
                    showAlbumTip(photoIndex + 1, photoSize)
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        storeAlbumViewModel = ViewModelProviders.of(this).get(StoreAlbumViewModel::class.java)
        storeAlbumViewModel.albumLiveData.observe(this, Observer {
            // Null or empty lists are skipped, leaving the previous photos, counts and tabs in
            // place.
            if (!it.isNullOrEmpty()) {
                photoSize = it.size
                showAlbumTip(1, photoSize)
                val titleList = ArrayList<String>()
                // The titles are copied from the view model when the photos arrive, and their
                // count decides albumSize.
                if (storeAlbumViewModel.seatAlbumStringTitles.isNotEmpty()) {
                    titleList.addAll(storeAlbumViewModel.seatAlbumStringTitles)
                }
                albumSize = titleList.size
                if (albumSize > 1) {
                    tab_sliding_album.visibility = View.VISIBLE
                    setupTabs(titleList)
                    highlightTab(0)
                } else {
                    tab_sliding_album.visibility = View.GONE
                }
                photoListAdapter.setNewData(it)
            }
        })
        // The load starts only after the observer is attached.
        storeAlbumViewModel.getStoreAlbum(this, commonCode)
    }

    /**
     * 选中的tab文字加粗
     */
    private fun highlightTab(selectIndex: Int) {
        // Only the title at selectIndex is made bold; it is called with 0 right after the tabs are
        // built.
        val tabCount = tab_sliding_album.tabCount
        if (tabCount > 0) {
            var i = 0
            while (i < tabCount) {
                if (i == selectIndex) {
                    tab_sliding_album.getTitleView(i).paint.isFakeBoldText = true
                }
                i++
            }
        }
    }

    // Fills the title with the one-based position and the total through a string resource.
    private fun showAlbumTip(selectIndex: Int, size: Int) {
        this.setTitleText(ResourceHelper2.getFormattedString(R.string.tip_text_album_select, selectIndex, size))
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    private fun setupTabs(titleList: ArrayList<String>) {
        // Cleared first so a second delivery of data does not stack fragments on top of the
        // earlier ones.
        mFragments.clear()
        if (titleList.isNotEmpty()) {
            // One fragment per title keeps the tab and page counts equal; with no titles the pager
            // is not bound.
            titleList.forEach {
                mFragments.add(AlbumFragmentFactory.newInstance())
            }
            val titleArray: Array<String> = titleList.toTypedArray()
            tab_sliding_album.setViewPager(vp_empty, titleArray, this, mFragments)
        }
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        transferee?.destroy()
    }

    companion object {

        private const val KEY_STORE_CODE = "store_code"

        /**
         * A null context makes this a no-op; the code is passed on even when it is null.
         */
        fun start(context: Context?, code: String?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, StoreAlbumActivity::class.java)
            intent.putExtra(KEY_STORE_CODE, code)
            context.startActivity(intent)
        }

    }

}
