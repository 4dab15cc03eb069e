package cn.lorleto.core.store.bookseat

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseFragment
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.ClientState
import cn.lorleto.core.data.ClientStatus
import cn.lorleto.core.data.SeatGraphArea
import cn.lorleto.core.store.bookseat.adapter.BlackSeatAdapter
import cn.lorleto.core.store.bookseat.adapter.BookSeatAdapter
import cn.lorleto.core.store.bookseat.adapter.SeatAdapter
import cn.lorleto.core.store.bookseat.adapter.SeatAreaAdapter
import cn.lorleto.core.store.bookseat.adapter.SuperScreenSeatAdapter
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.util.ResourceHelper2

/**
 * One seat area of the booking page, drawn as its kind asks: a hall on its grid with aisles, gaming
 * seats six a row with dark rows between light ones, big-screen seats two a row, rooms in pairs, or a
 * plain list. A tap chooses a free seat, or gives a chosen one back.
 */
class BookSeatAreaFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_book_seat_area

    override fun initData() = refresh()

    /** Draws the area as the page's last load gave it. */
    override fun refresh() {
        val page = activity as? BookSeatActivity ?: return
        val area = page.areas.getOrNull(requireArguments().getInt(KEY_INDEX)) ?: return
        val list = view?.findViewById<RecyclerView>(R.id.rv_seat_area) ?: return
        val columns = when (area.areaType) {
            TYPE_GAMING -> 6
            TYPE_BIG_SCREEN -> 2
            TYPE_ROOMS -> 1
            else -> area.columns
        }
        list.layoutManager = GridLayoutManager(context, columns)
        val rooms = listOf(SeatGroupHeader(area.areaName),
                SeatGroupCouple(area.areaName, area.clients.toMutableList(), area.rooms.orEmpty().toMutableList()))
        list.adapter = when (area.areaType) {
            TYPE_ROOMS -> BookSeatAdapter(rooms, page, page)
            TYPE_GAMING -> BlackSeatAdapter(area.clients)
            TYPE_BIG_SCREEN -> SuperScreenSeatAdapter(area.clients)
            TYPE_LIST -> SeatAreaAdapter(area.clients)
            else -> SeatAdapter(cells(area))
        }.also { adapter ->
            (adapter as? BaseRecyclerAdapter2<*, *>)?.setOnItemClickListener { _, _, position -> choose(adapter, position, columns) }
        }
    }

    /** The hall's grid, row by row: each seat in its cell, the cells without one aisles. */
    private fun cells(area: SeatGraphArea): List<Client> {
        val elements = area.elements.orEmpty()
        val rows = elements.maxOfOrNull { it.elementEndPointY } ?: 0
        return (0 until rows * area.columns).map { cell ->
            elements.firstOrNull { it.elementPointX == cell % area.columns && it.elementPointY == cell / area.columns }?.clientInfo
                    ?: Client(roomName = area.areaName, clientNo = "", clientPrice = null, clientState = ClientState.Division.state)
        }
    }

    private fun choose(adapter: BaseRecyclerAdapter2<*, *>, position: Int, columns: Int) {
        val client = adapter.getData()[position] as Client
        val repository = BookSeatRepository.instance
        when (client.getCurrentClientState()) {
            ClientState.Idle -> {
                if (!repository.hasSeatsLeftForClients()) {
                    ToastUtils.showShort(ResourceHelper2.getFormattedString(R.string.tip_max_book_select, repository.maxSeatCount))
                    return
                }
                mark(client, true)
            }
            ClientState.Selected -> mark(client, false)
            else -> return
        }
        (activity as OnSeatSelectListener).onSeatSelected(position / columns, client,
                client.getCurrentClientState() == ClientState.Selected)
        adapter.notifyItemChanged(position)
    }

    /** Chosen or given back: the seat's state, and its status, which the plain list draws by. */
    private fun mark(client: Client, chosen: Boolean) {
        client.setCurrentClientState(if (chosen) ClientState.Selected.state else ClientState.Idle.state)
        client.setCurrentClientStatus(if (chosen) ClientStatus.Selected.status else ClientStatus.Idle.status)
    }

    companion object {
        private const val KEY_INDEX = "index"
        const val TYPE_GAMING = 2
        const val TYPE_BIG_SCREEN = 3
        const val TYPE_ROOMS = 4
        const val TYPE_LIST = 5

        fun newInstance(index: Int): BookSeatAreaFragment =
                BookSeatAreaFragment().apply { arguments = Bundle().apply { putInt(KEY_INDEX, index) } }
    }
}
