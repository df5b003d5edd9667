/*
 * Fills each row of a plan list with a plan's description and recharge amount, taking the plan
 * from the same list that is handed to ArrayAdapter.
 */
package com.fennotro.ecommerce.system.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fennotro.mykirana.R

class PlansAdapter(internal val context: Context, private val resource: Int, private val plans: ArrayList<Plans>) : ArrayAdapter<Plans>(context, resource, plans) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The row layout is inflated with no parent, so its root layout parameters from XML are
        // not applied.
        val view: View = LayoutInflater.from(context).inflate(resource, null)

        val tvDescription: TextView = view.findViewById(R.id.tvDescription)
        val tvRechargeAmount: TextView = view.findViewById(R.id.tvRechargeAmount)

        // The position indexes plans directly, which works because this is the same list the base
        // ArrayAdapter counts.
        tvDescription.text = plans[position].description
        tvRechargeAmount.text = plans[position].recharge_amount

        return view
    }

}
