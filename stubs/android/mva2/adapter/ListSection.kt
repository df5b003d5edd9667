// Stand-in for MultiViewAdapter (dev.ahamed.mva2:adapter), which no registry here serves: only the members this app calls.
package mva2.adapter

/** An ordered list of items shown by a [MultiViewAdapter]; changes refresh the adapter. */
class ListSection<M> {

    private val items = ArrayList<M>()
    internal var adapter: MultiViewAdapter? = null

    val size: Int get() = items.size

    fun size(): Int = items.size

    operator fun get(index: Int): M = items[index]

    operator fun set(index: Int, item: M) {
        items[index] = item
        adapter?.notifyDataSetChanged()
    }

    fun addAll(newItems: Collection<M>) {
        items.addAll(newItems)
        adapter?.notifyDataSetChanged()
    }
}
