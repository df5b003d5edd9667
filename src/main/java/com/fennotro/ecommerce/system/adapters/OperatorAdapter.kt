/*
 * Shows a list of operators, each with its name and an image looked up from that name, and
 * highlights at most one row as selected. getView and setSelected share a single selected index.
 * Tapping a row, or calling setSelected with a matching code, stores that index and calls
 * notifyDataSetChanged. The rows then redraw, and only the selected one gets the alternate
 * background and a visible triangle.
 */
package com.fennotro.ecommerce.system.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global

class OperatorAdapter(
    internal val context: Context,
    private val resource: Int,
    private val list: ArrayList<Operator>
) : ArrayAdapter<Operator>(context, resource, list) {

    /**
     * A value of -1 means nothing is selected, since no position can match it.
     */
    private var selected_index = -1

    fun getSelectedIndex(): Int {
        return selected_index
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new view is inflated on every call and convertView is never reused.
        val view: View = LayoutInflater.from(context).inflate(resource, null)

        val backgroundLayout: RelativeLayout = view.findViewById(R.id.background_layout)
        val triangleLayout: LinearLayout = view.findViewById(R.id.triangle_layout)
        val ivOperator: ImageView = view.findViewById(R.id.operator_image)
        val tvOperator: TextView = view.findViewById(com.fennotro.mykirana.R.id.tvOperator)

        tvOperator.text =  list[position].operator_name

        ivOperator.setImageResource(Global.getImageID(list[position].operator_name))

        if (selected_index == position){
            backgroundLayout.background = context.resources.getDrawable(R.drawable.linear_layout_background_5, null)
            triangleLayout.visibility = View.VISIBLE
        } else {
            backgroundLayout.background = context.resources.getDrawable(R.drawable.linear_layout_background_4, null)
            triangleLayout.visibility = View.GONE
        }

        view.setOnClickListener {
            selected_index = position
            notifyDataSetChanged()
        }

        return view
    }

    fun setSelected(operator_code: String) {
        // The index is reset first so that an unknown code clears the selection. If codes repeat,
        // the first match wins.
        selected_index = -1
        var index = 0
        for (operator in list) {
            if (operator.operator_code == operator_code) {
                selected_index = index
                break
            }
            index++
        }
        notifyDataSetChanged()
    }
}
