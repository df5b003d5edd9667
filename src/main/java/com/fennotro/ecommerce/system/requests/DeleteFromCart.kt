/*
 * Sends a cart deletion request through ServerRequest and handles the server's plain-text reply,
 * with this object serving as its own response listener. The caller supplies the URL and params.
 * sendRequest starts the call, and onResponse later reports the outcome to the CartResponse
 * listener. It also shows a toast or snackbar and may record the affected product IDs in the
 * shared Global.changedProductList.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

class DeleteFromCart(val context : Context, private val activity : Activity, private val url: String, private val params: HashMap<String, String>, private val listener: CartResponse, private val showDialog: Boolean, private val product_arr: Array<String>, private val change_product_list: Boolean) : ServerResponseListener {

    /**
     * When error is false, only an exact textual match of SUCCESS or FAILED triggers a callback;
     * any other reply body produces no listener call at all.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if(response == ResponseCodes.SUCCESS.toString()) {
                // The listener runs before the toast and the changedProductList update, so any
                // code it triggers synchronously does not yet see these products in that list.
                listener.onCartResponse(true, "0")

                Toast.makeText(context, R.string.deleted_successfully, Toast.LENGTH_LONG).show()
                for (product in product_arr) {
                    if (change_product_list) {
                        // Skips IDs already present so the list gains no duplicates; for
                        // product_arr [5, 7] with the list holding [7], only 5 is appended.
                        if (!(Global.changedProductList.contains(product))) {
                            Global.changedProductList.add(product)
                        }
                    }
                }
            } else if(response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(activity, context.resources.getString(R.string.failed_to_delete))
                listener.onCartResponse(false, "0")
            }
        } else {
            listener.onCartResponse(false, "0")
        }
    }

    fun sendRequest() {
        val request = ServerRequest(context, activity, url, params, this, showDialog)
        request.execute()
    }
}
