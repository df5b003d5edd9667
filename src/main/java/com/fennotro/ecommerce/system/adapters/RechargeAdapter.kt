/*
 * Turns a list of Recharge records into list rows. For each position, getView inflates a new view
 * from the given layout resource and copies that record's fields into its text views. It passes
 * the operator name to Global.getImageID to pick the row image, and it colours the status text by
 * status.
 */
package com.fennotro.ecommerce.system.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fennotro.ecommerce.system.Global
import com.fennotro.mykirana.R

/**
 * The resource must be a layout that holds every view id looked up in getView. The recharges list
 * is also passed to the superclass, so the position indexes the same records.
 */
class RechargeAdapter(
    internal val context: Context,
    activity: Activity,
    private val resource: Int,
    private val recharges: ArrayList<Recharge>
) : ArrayAdapter<Recharge>(context, resource, recharges) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(resource, null)

        val ivOperatorImage: ImageView = view.findViewById(R.id.ivOperatorImage)
        val tvMobileNumber: TextView = view.findViewById(R.id.tvMobileNumber)
        val tvAmount: TextView = view.findViewById(R.id.tvAmount)
        val tvOperator: TextView = view.findViewById(R.id.tvOperator)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        // These two ids come from com.fennotro.ecommerce.R, while the others come from the
        // imported R, so the inflated layout must define ids from both.
        val tvTransactionNumber: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvTransactionNumber)
        val tvDate: TextView = view.findViewById(com.fennotro.ecommerce.R.id.tvDate)

        val strOperator: String = recharges[position].operator
        val strStatus: String = recharges[position].status
        ivOperatorImage.setImageResource(Global.getImageID(strOperator))
        tvMobileNumber.text = recharges[position].mobile_number
        tvAmount.text = recharges[position].amount
        tvOperator.text = strOperator
        tvStatus.text = strStatus
        tvTransactionNumber.setText(recharges[position].transaction_number)
        tvDate.setText(recharges[position].date)

        // The comparison is exact and case-sensitive: only "SUCCESS" turns green, while "success",
        // "FAILED" or an empty status all fall to the red branch.
        if (strStatus == "SUCCESS") {
            tvStatus.setTextColor(ContextCompat.getColor(context, com.fennotro.ecommerce.R.color.green))
        } else {
            tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
        }
        return view
    }
}
