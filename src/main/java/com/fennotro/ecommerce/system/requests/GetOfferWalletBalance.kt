/*
 * Fetches the offer wallet balance and passes the reply string unparsed to a
 * GetOfferWalletBalanceListener, after sendRequest hands this object to a ServerRequest.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class GetOfferWalletBalance(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: GetOfferWalletBalanceListener,
    val showDialog: Boolean
): ServerResponseListener {

    override fun onResponse(response: String, is_error: Boolean) {
        // When is_error is set, nothing is reported to the listener.
        if (!is_error) {
            listener.onOfferBalanceResponse(response)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
