/*
 * Requests a product count and passes it as an Int to a GetProductsCountListener; the caller
 * provides the URL and parameters.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.util.HashMap

class GetProductsCount(private val context: Context, private val activity: Activity, private val url: String, private val params: HashMap<String, String>, private val listener: GetProductsCountListener, private val showDialog: Boolean) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            var totalProducts = 0
            // The body must be a bare integer. "12" gives 12, while "12.0", blank or JSON text
            // give 0, which is still reported to the listener.
            try {
                totalProducts = response.toInt()
            } catch (e: Exception) { }

            listener.onProductsCountResponse(totalProducts)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
