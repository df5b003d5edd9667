// Stand-in for MultiViewAdapter (dev.ahamed.mva2:adapter), which no registry here serves: only the members this app calls.
package mva2.adapter.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mva2.adapter.MultiViewAdapter

/**
 * Asks for the next page through [onLoadNextPage] when the list is scrolled to its last rows, and
 * shows [loadingLayoutId] as the last row until [markCurrentPageLoaded] or [markAllPagesLoaded].
 * Pages are numbered from 1, the first page shown being page 0.
 */
abstract class InfiniteLoadingHelper(private val recyclerView: RecyclerView, internal val loadingLayoutId: Int) {

    private var adapter: MultiViewAdapter? = null
    private var page = 0
    private var allPagesLoaded = false
    internal var isLoading = false
        private set

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Also called with 0, 0 after each layout, so a first page too short to scroll asks for more.
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) = loadIfAtEnd()
        })
    }

    abstract fun onLoadNextPage(page: Int)

    fun markCurrentPageLoaded() {
        isLoading = false
        adapter?.notifyDataSetChanged()
    }

    fun markAllPagesLoaded() {
        allPagesLoaded = true
        isLoading = false
        adapter?.notifyDataSetChanged()
    }

    internal fun attach(adapter: MultiViewAdapter) {
        this.adapter = adapter
    }

    private fun loadIfAtEnd() {
        val adapter = adapter ?: return
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (isLoading || allPagesLoaded) return
        if (manager.findLastVisibleItemPosition() < adapter.itemCount - 1 - THRESHOLD) return
        isLoading = true
        page++
        val next = page
        // Adapter changes are not allowed inside a scroll callback, so they run on the next frame.
        recyclerView.post {
            adapter.notifyDataSetChanged()
            onLoadNextPage(next)
        }
    }

    private companion object {
        const val THRESHOLD = 2
    }
}
