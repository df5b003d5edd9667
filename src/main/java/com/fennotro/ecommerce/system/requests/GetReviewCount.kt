/*
 * Requests a review count from a caller-given URL and hands it to a GetReviewCountListener as an
 * Int. sendRequest starts the ServerRequest with this object as its listener, and onResponse
 * parses the reply.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class GetReviewCount(private val context: Context, private val activity: Activity, private val url: String, private val params : HashMap<String, String>, private val listener: GetReviewCountListener, private val showDialog : Boolean) :
    ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // Defaults to 0, so a non-integer reply such as "abc" or "7 " is still delivered as 0.
            // Error replies deliver nothing.
            var count = 0
            try {
                count = response.toInt()
            } catch (_: Exception) {}

            listener.onReviewCountResponse(count)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }

}
