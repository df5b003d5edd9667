/*
 * Payment status codes, with their labels taken from the string resources.
 */
package com.fennotro.ecommerce.system

import android.content.Context

import com.fennotro.ecommerce.R

object PaymentStatus {
    val PAID: Int
        get() = 1

    val NOT_PAID: Int
        get() = 2

    /**
     * Matches "1" or "2" exactly; any other id gives an empty string.
     */
    fun getStatus(context: Context, status_id: String): String {
        var status = ""
        if (status_id == PAID.toString()) {
            status = context.resources.getString(R.string.paid)
        } else if (status_id == NOT_PAID.toString()) {
            status = context.resources.getString(R.string.not_paid)
        }
        return status
    }
}
