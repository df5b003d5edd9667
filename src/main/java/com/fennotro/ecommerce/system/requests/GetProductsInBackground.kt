/*
 * Thin wrapper that sends a product request. Each call to sendRequest builds a new
 * ProductServerRequest from the values given at construction and executes it.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ProductServerRequest
import java.util.HashMap

/**
 * Hands the listener straight to ProductServerRequest, which is responsible for calling it. This
 * class does no parsing of its own.
 */
class GetProductsInBackground(private val context: Context, private val activity: Activity, private val url: String, private val params: HashMap<String, String>, private val listener: GetProductsListener, private val showDialog: Boolean) {

    fun sendRequest() {
        ProductServerRequest(context, activity, url, params, showDialog, listener).execute()
    }
}
