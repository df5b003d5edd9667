/*
 * Holds the order status codes 0 to 5 and turns a code, given as a string, into its label from the
 * string resources.
 */
package com.fennotro.ecommerce.system

import android.content.Context

import com.fennotro.ecommerce.R

object OrderStatus {
    /**
     * The codes run from 0 for cancelled up to 5 for returned.
     */
    val CANCELLED: Int
        get() = 0

    val PROCESSING: Int
        get() = 1

    val PACKAGED: Int
        get() = 2

    val PICKED_UP: Int
        get() = 3

    val DELIVERED: Int
        get() = 4

    val RETURNED: Int
        get() = 5

    /**
     * Compares the id with each code's decimal form, so "3" gives the picked_up string while "03",
     * " 3" or "6" give an empty string.
     */
    fun getStatus(context: Context, status_id: String): String {
        var status = ""
        if (status_id == CANCELLED.toString()) {
            status = context.resources.getString(R.string.cancelled)
        } else if (status_id == PROCESSING.toString()) {
            status = context.resources.getString(R.string.processing)
        } else if (status_id == PACKAGED.toString()) {
            status = context.resources.getString(R.string.packaged)
        } else if (status_id == PICKED_UP.toString()) {
            status = context.resources.getString(R.string.picked_up)
        } else if (status_id == DELIVERED.toString()) {
            status = context.resources.getString(R.string.delivered)
        } else if (status_id == RETURNED.toString()) {
            status = context.resources.getString(R.string.returned)
        }
        return status
    }
}
