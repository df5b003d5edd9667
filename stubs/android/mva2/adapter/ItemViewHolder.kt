// Stand-in for MultiViewAdapter (dev.ahamed.mva2:adapter), which no registry here serves: only the members this app calls.
package mva2.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holds the views of one item of type [M]. */
open class ItemViewHolder<M>(itemView: View) : RecyclerView.ViewHolder(itemView)
