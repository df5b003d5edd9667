/*
 * Routes cart changes to the server for a logged-in user, or to local AddToCartPref storage for a
 * guest, and reports each through CartResponse. addToCart, removeFromCart, delete and deleteAll
 * check Global.isLogin to choose the branch. The server branch goes through sendCartUpdateRequest
 * or sendDeleteCartRequest, which put parameters through Global.encrypt and hand them to AddToCart
 * or DeleteFromCart. Guest changes report success at once, while server changes report only when
 * the reply arrives.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.AddToCartPref
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.server_request.URLPaths

object CartRequest {
    /**
     * Request codes passed to AddToCart, which compares them only to choose the toast or snackbar
     * wording.
     */
    val ADD_TO_CART = 4576
    val REMOVE_FROM_CART = 3127

    /**
     * Reads the stored cart synchronously and passes it straight to the listener. No server call
     * is made, whatever the login state.
     */
    fun getCartDetails(context: Context, listener: GetCartItemsPrefListener) {
        val cartData = AddToCartPref(context).getCartData()
        listener.onCartItemsPrefResponse(cartData)
    }

    /**
     * Add and remove share one endpoint and parameter set. Only requestCode differs between them,
     * and it affects just the messages. The dialog and messages are always enabled here.
     */
    fun sendCartUpdateRequest(
        context: Context,
        activity: Activity,
        product_details_id: String,
        offer_id: String,
        quantity: String,
        listener: CartResponse,
        requestCode: Int,
        change_product_list: Boolean
    ) {
        val url = URLPaths.ADD_UPDATE_TO_CART
        val params = HashMap<String, String>()
        params.put(
            Global.encrypt("product_details_id"),
            Global.encrypt(product_details_id)
        )
        params.put(
            Global.encrypt("offer_details_id"),
            Global.encrypt(offer_id)
        )
        params.put(
            Global.encrypt("quantity"),
            Global.encrypt(quantity)
        )
        params.put(
            Global.encrypt("customer_id"),
            Global.encrypt(Global.getCustomerID(context))
        )
        AddToCart(context, activity, url, params, listener, true, requestCode, product_details_id, change_product_list, true).sendRequest()
    }

    fun sendDeleteCartRequest(
        context: Context,
        activity: Activity,
        product_list: String,
        listener: CartResponse,
        product_arr: Array<String>,
        change_product_list: Boolean
    ) {
        // product_list is the bracketed string form of product_arr and is sent as one value.
        // product_arr itself goes to DeleteFromCart.
        val url = URLPaths.DELETE_CART
        val params = HashMap<String, String>()
        params.put(
            Global.encrypt("product_details_id"),
            Global.encrypt(product_list)
        )
    params.put(
            Global.encrypt("customer_id"),
            Global.encrypt(Global.getCustomerID(context))
        )
        DeleteFromCart(context, activity, url, params, listener, true, product_arr, change_product_list).sendRequest()
    }

    fun addToCart(
        context: Context,
        activity: Activity,
        product_details_id: String,
        offer_id: String,
        quantity: String,
        listener: CartResponse,
        change_product_list: Boolean
    ) {
        if (Global.isLogin(context)) {
            sendCartUpdateRequest(
                context,
                activity,
                product_details_id,
                offer_id,
                quantity,
                listener,
                ADD_TO_CART,
                change_product_list
            )
        } else {
            AddToCartPref(context).add_to_cart(product_details_id, offer_id, change_product_list)
            // The guest path reports success unconditionally after the local update, with no
            // dialog or message.
            listener.onCartResponse(true, product_details_id)
        }
    }

    fun removeFromCart(
        context: Context,
        activity: Activity,
        product_details_id: String,
        offer_id: String,
        quantity: String,
        listener: CartResponse,
        change_product_list: Boolean
    ) {
        if (Global.isLogin(context)) {
            sendCartUpdateRequest(
                context,
                activity,
                product_details_id,
                offer_id,
                quantity,
                listener,
                REMOVE_FROM_CART,
                change_product_list
            )
        } else {
            AddToCartPref(context).remove_from_cart(product_details_id, change_product_list)
            listener.onCartResponse(true, product_details_id)
        }
    }

    fun delete(
        context: Context,
        activity: Activity,
        product_details_id: String,
        listener: CartResponse,
        change_product_list: Boolean
    ) {
        if (Global.isLogin(context)) {
            // Wraps the single id so the server receives the same bracketed list format as
            // deleteAll: id "12" becomes "[12]".
            val product_arr = arrayOf(product_details_id)
            val product_list = product_arr.contentToString()
            sendDeleteCartRequest(
                context,
                activity,
                product_list,
                listener,
                product_arr,
                change_product_list
            )
        } else {
            AddToCartPref(context).delete(product_details_id, change_product_list)
            listener.onCartResponse(true, product_details_id)
        }
    }

    /**
     * When logged in, list, activity and listener must be non-null. As a guest only the stored
     * cart is cleared, a null listener is skipped, and the reported id is "0".
     */
    @Suppress("UNCHECKED_CAST")
    fun deleteAll(
        context: Context,
        activity: Activity?,
        list: ArrayList<CartItem>?,
        listener: CartResponse?,
        change_product_list: Boolean
    ) {
        if (Global.isLogin(context)) {
            val product_arr = arrayOfNulls<String>(
                list!!.size
            )
            val count = list.size
            for (i in 0 until count) {
                product_arr[i] = list[i].product_details_id
            }
            // Ids "3" and "7" become "[3, 7]"; an empty list gives "[]".
            val product_list = product_arr.contentToString()
            sendDeleteCartRequest(
                context,
                activity!!,
                product_list,
                listener!!,
                product_arr as Array<String>,
                change_product_list
            )
        } else {
            AddToCartPref(context).deleteAll(change_product_list)
            listener?.onCartResponse(true, "0")
        }
    }
}
