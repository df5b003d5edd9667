/*
 * Fetches the number of wallet transactions and passes it to GetWalletTxnCountListener as an Int,
 * through ServerRequest with this object as the response listener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context

import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

import java.util.HashMap

class GetWalletTxnCount(private val context: Context, private val activity: Activity, private val url: String,
                        private val params: HashMap<String, String>, private val listener: GetWalletTxnCountListener,
                        private val showDialog: Boolean): ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            // Stays 0 when the response is not an integer, such as an empty or "abc" response, so
            // the listener is still called, with 0.
            var txn_count = 0

            try {
                // Surrounding spaces or a trailing newline are trimmed, so "5\n" yields 5.
                txn_count = response.trim().toInt()
            } catch (ignore: Exception) {}

            listener.onTxnCountResponse(txn_count)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
