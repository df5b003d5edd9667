/*
 * Handles the server reply to a cart add, update or remove request and turns it into a
 * CartResponse callback plus optional user messages. sendRequest starts a ServerRequest with this
 * object as its listener, so onResponse receives the reply code. requestCode picks the message
 * wording, and showToast gates every message. On success the product id may also be recorded in
 * the shared Global.changedProductList.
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

class AddToCart(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: CartResponse,
    val showDialog: Boolean,
    val requestCode: Int,
    product_details_id: String,
    change_product_list: Boolean,
    val showToast: Boolean
) : ServerResponseListener {

    val productDetailsId = product_details_id
    val changeProductList = change_product_list

    /**
     * Success calls the listener before any toast. FAILED and transport errors both report false,
     * but only FAILED shows a snackbar, and any other reply code produces no callback at all.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                listener.onCartResponse(true, productDetailsId)
                if (showToast) {
                    if (requestCode == CartRequest.ADD_TO_CART) {
                        Toast.makeText(
                            context,
                            R.string.added_to_cart_successfully,
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (requestCode == CartRequest.REMOVE_FROM_CART) {
                        Toast.makeText(
                            context,
                            R.string.removed_from_cart_successfully,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // Keeps the shared list free of duplicates, so repeated successes for one product
                // add its id only once.
                if (changeProductList) {
                    if (!Global.changedProductList.contains(productDetailsId)) {
                        Global.changedProductList.add(productDetailsId)
                    }
                }
            } else if (response == ResponseCodes.FAILED.toString()) {
                if (showToast) {
                    if (requestCode == CartRequest.ADD_TO_CART) {
                        Global.showDefaultSnackbar(
                            activity,
                            context.resources.getString(R.string.failed_to_add_to_cart)
                        )
                    } else {
                        // Every request code other than ADD_TO_CART gets the remove wording here,
                        // unlike the success branch, which shows nothing for unknown codes.
                        Global.showDefaultSnackbar(
                            activity,
                            context.resources.getString(R.string.failed_to_remove_from_cart)
                        )
                    }
                }
                listener.onCartResponse(false, productDetailsId)
            }
        } else {
            listener.onCartResponse(false, productDetailsId)
        }
    }

    fun sendRequest() {
        ServerRequest(
            context, activity, url, params, this@AddToCart, showDialog
        ).execute()
    }
}
