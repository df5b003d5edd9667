// Stand-in for MultiViewAdapter (dev.ahamed.mva2:adapter), which no registry here serves: only the members this app calls.
package mva2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Creates and fills the view holders for the items of type [M] that it accepts. */
abstract class ItemBinder<M, VH : ItemViewHolder<M>> {

    abstract fun createViewHolder(parent: ViewGroup?): VH

    abstract fun bindViewHolder(holder: VH?, item: M?)

    /** Whether this binder shows [item]. */
    abstract fun canBindData(item: Any?): Boolean

    /** Inflates [layoutId] for a row of [parent], not yet attached. */
    protected fun inflate(parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: RecyclerView.ViewHolder, item: Any?) = bindViewHolder(holder as VH, item as M?)
}
