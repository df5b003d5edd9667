/*
 * Sends a server request with a caller-supplied URL and parameters and forwards the raw reply
 * text, unchanged, to a GetRazorpayKeyListener. sendRequest starts a ServerRequest with this
 * object as its listener, which reports back through onResponse.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class GetRazorpayKey(private val context: Context, private val activity: Activity, private val url : String, private val params : HashMap<String, String>, private val listener : GetRazorpayKeyListener, private val showDialog : Boolean) :
    ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        // An error reply forwards nothing; any exception the listener throws while handling the
        // key is caught and printed here.
        if (!error) {
            try {
                listener.onKeyResponse(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }

}
