// Stand-in for MultiViewAdapter (dev.ahamed.mva2:adapter), which no registry here serves: only the members this app calls.
package mva2.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mva2.adapter.util.InfiniteLoadingHelper

/**
 * Shows the items of its sections, in the order the sections were added, each through the first
 * registered binder that accepts it; a loading row follows while the loading helper waits for a page.
 */
class MultiViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val binders = ArrayList<ItemBinder<*, *>>()
    private val sections = ArrayList<ListSection<*>>()
    private var spanCount = 1
    private var loadingHelper: InfiniteLoadingHelper? = null

    /** Gives each item one column and the loading row the whole width. */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = if (isLoadingRow(position)) spanCount else 1
    }

    fun registerItemBinders(vararg itemBinders: ItemBinder<*, *>) {
        binders.addAll(itemBinders)
    }

    fun setSpanCount(count: Int) {
        spanCount = count
    }

    fun addSection(section: ListSection<*>) {
        sections.add(section)
        section.adapter = this
        notifyDataSetChanged()
    }

    fun setInfiniteLoadingHelper(helper: InfiniteLoadingHelper) {
        loadingHelper = helper
        helper.attach(this)
        notifyDataSetChanged()
    }

    private fun itemsCount(): Int = sections.sumOf { it.size }

    private fun isLoadingRow(position: Int): Boolean = loadingHelper?.isLoading == true && position == itemsCount()

    private fun itemAt(position: Int): Any? {
        var index = position
        for (section in sections) {
            if (index < section.size) return section[index]
            index -= section.size
        }
        throw IndexOutOfBoundsException("No item at $position")
    }

    override fun getItemCount(): Int = itemsCount() + if (loadingHelper?.isLoading == true) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (isLoadingRow(position)) return LOADING_VIEW_TYPE
        val item = itemAt(position)
        val index = binders.indexOfFirst { it.canBindData(item) }
        check(index >= 0) { "No ItemBinder accepts $item" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADING_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(loadingHelper!!.loadingLayoutId, parent, false)
            return ItemViewHolder<Any>(view)
        }
        return binders[viewType].createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isLoadingRow(position)) return
        binders[holder.itemViewType].bind(holder, itemAt(position))
    }

    private companion object {
        const val LOADING_VIEW_TYPE = Int.MAX_VALUE
    }
}
