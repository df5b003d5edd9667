/*
 * Sends a request to remove a customer's products from the wishlist and reports the outcome.
 * sendRequest packs the product IDs and the customer ID into encrypted parameters and hands them
 * to a ServerRequest, passing itself as the response listener. onResponse then shows a toast or a
 * snackbar and tells the RemoveFromWishlistResponse listener whether the removal succeeded.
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
import java.util.Arrays

class RemoveFromWishlist(
    private val context: Context,
    private val activity: Activity,
    private val url: String,
    private val productIds: ArrayList<String>,
    private val listener: RemoveFromWishlistResponse,
    private val showDialog: Boolean
) : ServerResponseListener {

    /**
     * On a transport error, or on a body that is neither the success code nor the failure code, no
     * message is shown and the listener is not called.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if(response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(context, R.string.removed_from_wishlist_successfully, Toast.LENGTH_LONG).show()
                listener.onRemoveWishlistResponse(true)
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(activity, context.resources.getString(R.string.failed_to_remove_from_wishlist))
                listener.onRemoveWishlistResponse(false)
            }
        }
    }

    fun sendRequest() {
        val parameters = HashMap<String, String>()
        val ids: Array<String?> = arrayOfNulls(productIds.size)
        for (i in productIds.indices) {
            ids[i] = productIds[i]
        }
        // All IDs travel as one bracketed list string: IDs 12 and 7 become "[12, 7]", and an empty
        // list becomes "[]".
        parameters[Global.encrypt("product_id")] = Global.encrypt(Arrays.toString(ids))
        parameters[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))

        val serverRequest = ServerRequest(context, activity, url, parameters, this, showDialog)
        serverRequest.execute()
    }
}
