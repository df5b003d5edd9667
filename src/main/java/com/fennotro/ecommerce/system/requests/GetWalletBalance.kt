/*
 * Fetches the wallet balance: sendRequest hands this object to ServerRequest as its response
 * listener, and onResponse passes the raw response text, unparsed, to GetWalletBalanceListener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context

import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

import java.util.HashMap

class GetWalletBalance(private val context: Context, private val activity: Activity, private val url: String,
                       private val params: HashMap<String, String>, private val listener: GetWalletBalanceListener,
                       private val showDialog: Boolean): ServerResponseListener {

    /**
     * When error is true nothing is forwarded, so a failed request leads to no listener call at
     * all.
     */
    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            listener.onBalanceResponse(response)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
