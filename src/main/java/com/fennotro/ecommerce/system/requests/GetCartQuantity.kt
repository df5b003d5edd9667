/*
 * Queries how many units of one product detail the current customer has in the cart and reports
 * the count to a GetCartQuantityListener. It echoes the product_details_id back so a caller can
 * match replies to items.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class GetCartQuantity(val context : Context, private val activity : Activity, private val url: String, private val product_details_id: String, private val listener: GetCartQuantityListener, private val showDialog: Boolean) : ServerResponseListener {
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            var quantity = 0
            try {
                // Parsing through Double accepts replies like "3.0". toInt truncates, so "2.9"
                // gives 2, and any non-numeric reply leaves quantity at 0.
                quantity = response.toDouble().toInt()
            } catch (e: Exception) {
            }
            listener.onQuantityResponse(product_details_id, quantity)
        }
    }

    fun sendRequest() {
        val params = HashMap<String, String>()
        params[Global.encrypt("product_details_id")] = Global.encrypt(product_details_id)
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))

        val request = ServerRequest(context, activity, url, params, this, showDialog)
        request.execute()
    }
}
