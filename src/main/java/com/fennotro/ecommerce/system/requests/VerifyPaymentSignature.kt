/*
 * Sends payment signature parameters to the server and tells a VerifyPaymentSignatureListener
 * whether verification passed. sendRequest passes the parameters to a ServerRequest, with this
 * object as the listener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import app.util.Helpers
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class VerifyPaymentSignature (
    private val context: Context,
    private val activity: Activity,
    private val url: String,
    private val params: HashMap<String, String>,
    private val listener: VerifyPaymentSignatureListener,
    private val showDialog: Boolean
) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            // The Helpers checks classify the response against ResponseCodes. A code that neither
            // check accepts, or a transport error, produces no callback at all.
            if (Helpers.isSuccessfulCode(ResponseCodes, response)) {
                listener.onVerifyResponse(true)
            } else if (Helpers.isFailedCode(ResponseCodes, response)) {
                listener.onVerifyResponse(false)
            }
        }
    }

    fun sendRequest() {
        val serverRequest = ServerRequest(context, activity, url, params, this, showDialog)
        serverRequest.execute()
    }

}
