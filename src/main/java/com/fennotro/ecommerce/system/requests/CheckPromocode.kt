package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

/**
 * Reports whether promocode was accepted, and passes the caller's promocode and message back
 * unchanged.
 */
class CheckPromocode(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: CheckPromocodeListener,
    val showDialog: Boolean,
    val promocode: String,
    promocode_message: String
) : ServerResponseListener {
    val promocodeMessage = promocode_message

    override fun onResponse(response: String, error: Boolean) {
        // Transport errors and unlisted codes produce no callback.
        if (!error) {
            if (response == ResponseCodes.success.toString()) {
                listener.onCheckPromocodeResponse(true, promocode, promocodeMessage)
            } else if (response == ResponseCodes.invalid_promocode.toString()
                || response == ResponseCodes.minimum_amount_error.toString()
                || response == ResponseCodes.applicable_for_only_first_order.toString()
                || response == ResponseCodes.this_promocode_already_used.toString()
                || response == ResponseCodes.not_products_found.toString()
                || response == ResponseCodes.no_product_details_id_found.toString()) {
                // Each rejection code gives the same false result. The message does not vary by
                // code.
                listener.onCheckPromocodeResponse(false, promocode, promocodeMessage)
            }
        }
    }

    fun sendRequest() {
        ServerRequest(
            context, activity, url, params, this@CheckPromocode, showDialog
        ).execute()
    }
}
