/*
 * Adds one product to the wishlist on the server for the customer id held by Global and reports
 * the outcome to an AddToWishlistResponse. sendRequest builds the parameters itself and starts a
 * ServerRequest with this object as listener. onResponse then maps the reply code to a toast, a
 * snackbar or a silent result.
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

class AddToWishlist(
    val context: Context,
    val activity: Activity,
    val url: String,
    product_id: String,
    val listener: AddToWishlistResponse,
    val showDialog: Boolean
) : ServerResponseListener {
    val productId = product_id

    /**
     * ALREADY_IN_WISHLIST reports false without any message. A transport error or an unknown code
     * reports nothing, so callers get no callback in those cases.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(
                    context,
                    R.string.added_to_wishlist_successfully,
                    Toast.LENGTH_LONG
                ).show()
                listener.onAddToWishlistResponse(true)
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(
                    activity,
                    context.resources.getString(R.string.failed_to_add_to_wishlist)
                )
                listener.onAddToWishlistResponse(false)
            } else if (response == ResponseCodes.ALREADY_IN_WISHLIST.toString()) {
                listener.onAddToWishlistResponse(false)
            }
        }
    }

    fun sendRequest() {
        // Both keys and values pass through Global.encrypt, the same way the request builders in
        // CartRequest do.
        val params = HashMap<String, String>()
        params.put(
            Global.encrypt("product_id"),
            Global.encrypt(productId)
        )
        params.put(
            Global.encrypt("customer_id"),
            Global.encrypt(Global.getCustomerID(context))
        )
        ServerRequest(
            context, activity, url, params, this@AddToWishlist, showDialog
        ).execute()
    }
}
