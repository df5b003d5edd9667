// Stand-in for CarouselView by jama (com.jama.carouselview), which no registry here serves: only the members this app calls.
package com.jama.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontally swiped pages, one at a time. [show] builds [size] pages; each is inflated from the
 * layout named in the view's XML attributes and handed to the listener to fill. Without such a
 * layout each page is a single ImageView with the id "slider_image" that the app looks up.
 */
class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var size: Int = 0

    private var listener: CarouselViewListener? = null
    private val pageLayoutId: Int = findLayoutAttribute(attrs)
    private val pages = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    init {
        PagerSnapHelper().attachToRecyclerView(pages)
        addView(pages, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setCarouselViewListener(listener: CarouselViewListener) {
        this.listener = listener
    }

    fun show() {
        pages.adapter = PageAdapter()
    }

    private fun findLayoutAttribute(attrs: AttributeSet?): Int {
        if (attrs == null) return 0
        for (i in 0 until attrs.attributeCount) {
            val id = attrs.getAttributeResourceValue(i, 0)
            if (id != 0 && runCatching { resources.getResourceTypeName(id) }.getOrNull() == "layout") return id
        }
        return 0
    }

    private fun newPage(parent: ViewGroup): View {
        if (pageLayoutId != 0) return LayoutInflater.from(context).inflate(pageLayoutId, parent, false)
        return ImageView(context).apply {
            id = resources.getIdentifier("slider_image", "id", context.packageName)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val page = newPage(parent)
            page.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            return object : RecyclerView.ViewHolder(page) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            listener?.onBindView(holder.itemView, position)
        }
    }
}
