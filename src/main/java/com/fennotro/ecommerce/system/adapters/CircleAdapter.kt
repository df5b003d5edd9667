/*
 * Backs a list of circles in which at most one row is marked as selected, tracked by
 * selected_index, where -1 means none. getView inflates a fresh row on each call and shows the
 * circle name. The selected row gets background drawable 5 and a visible triangle; every other row
 * gets drawable 4 with the triangle hidden. Tapping a row, or calling setSelected with a circle
 * code, changes the index and calls notifyDataSetChanged so the visible rows redraw with the new
 * marking.
 */
package com.fennotro.ecommerce.system.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fennotro.ecommerce.R
import java.util.ArrayList

class CircleAdapter(
    internal val context: Context,
    private val resource: Int,
    private val list: ArrayList<Circle>
) :
    ArrayAdapter<Circle>(context, resource, list) {

    private var selected_index: Int = -1

    fun getSelectedIndex(): Int {
        return selected_index
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = LayoutInflater.from(context).inflate(resource, null)

        val backgroundLayout: RelativeLayout = view.findViewById(R.id.background_layout)
        val triangleLayout: LinearLayout = view.findViewById(R.id.triangle_layout)

        val tvCircle: TextView = view.findViewById(com.fennotro.mykirana.R.id.tvCircle)
        tvCircle.text = list[position].circle_name

        if (selected_index == position) {
            backgroundLayout.background =
                context.resources.getDrawable(R.drawable.linear_layout_background_5, null)
            triangleLayout.visibility = View.VISIBLE
        } else {
            backgroundLayout.background =
                context.resources.getDrawable(R.drawable.linear_layout_background_4, null)
            triangleLayout.visibility = View.GONE
        }

        view.setOnClickListener {
            selected_index = position
            notifyDataSetChanged()
        }

        return view
    }

    fun setSelected(circle_code: String) {
        // If no circle has this code, the index stays -1 and any selection is cleared; if codes
        // repeat, the first match wins.
        var index = -1
        for(i in list.indices) {
            if(list[i].circle_code == circle_code) {
                index = i
                break
            }
        }
        selected_index = index
        notifyDataSetChanged()
    }

}
