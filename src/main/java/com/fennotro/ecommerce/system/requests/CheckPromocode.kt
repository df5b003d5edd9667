/*
 * Sends a promocode check to the server and reports through CheckPromocodeListener whether the
 * code was accepted. The promocode and message given at construction are passed back unchanged
 * with either result, so the caller receives them together with the verdict. sendRequest starts
 * the ServerRequest with this object as listener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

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

    /**
     * Six distinct rejection codes all collapse to false. A transport error or any other code
     * produces no callback.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                listener.onCheckPromocodeResponse(true, promocode, promocodeMessage)
            } else if (response == ResponseCodes.INVALID_PROMOCODE.toString()
                || response == ResponseCodes.MINIMUM_AMOUNT_ERROR.toString()
                || response == ResponseCodes.APPLICABLE_FOR_ONLY_FIRST_ORDER.toString()
                || response == ResponseCodes.THIS_PROMOCODE_ALREADY_USED.toString()
                || response == ResponseCodes.NOT_PRODUCTS_FOUND.toString()
                || response == ResponseCodes.NO_PRODUCT_DETAILS_ID_FOUND.toString()) {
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
