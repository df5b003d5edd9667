/*
 * Fetches one product variant by its details ID and turns the JSON reply into a CartItem for a
 * GetProductByDetailsIDListener. sendRequest builds the encrypted parameters and starts a
 * ServerRequest, passing this object as its response listener so the reply arrives in onResponse.
 * When error is false, the listener is always called, with null standing for a reply that could
 * not be parsed.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import java.util.HashMap
import org.json.JSONObject

class GetProductByDetailsID(private val context: Context, private val activity: Activity, private val url: String, private val productDetailsId: String, private val listener: GetProductByDetailsIDListener, private val showDialog: Boolean) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // A missing key or malformed JSON anywhere in this block throws, so the whole item
            // becomes null rather than a partly filled CartItem.
            val cartItem: CartItem? = try {
                val jsonObject = JSONObject(response)
                val product_details_id = jsonObject.getString("product_details_id")
                val size = jsonObject.getString("size")
                val unit_price = jsonObject.getString("unit_price")
                val discount_rate = jsonObject.getString("discount_rate")
                val unit_name = jsonObject.getString("unit_name")
                val measurement_unit = jsonObject.getString("measurement_unit")
                val product_id = jsonObject.getString("product_id")
                val product_name = jsonObject.getString("product_name")
                val product_name_marathi = jsonObject.getString("product_name_marathi")
                val brand_id = jsonObject.getString("brand_id")
                val brand_name = jsonObject.getString("brand_name")
                val image = jsonObject.getString("image")
                val cgst_rate = jsonObject.getString("cgst_rate")
                val igst_rate = jsonObject.getString("igst_rate")
                val sgst_rate = jsonObject.getString("sgst_rate")

                var total_stock = BigDecimal.ZERO
                // total_stock is treated as optional: if it is absent or not a number it stays 0,
                // so "abc" gives 0 without nulling the item.
                try {
                    total_stock = BigDecimal(jsonObject.getString("total_stock"))
                } catch (e: Exception) { }

                CartItem(product_details_id, "", "", size, unit_price, discount_rate, unit_name, measurement_unit, product_id, product_name, product_name_marathi, brand_id, brand_name, image, cgst_rate, igst_rate, sgst_rate, total_stock)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Reports the requested productDetailsId, not the one read from the reply, so callers
            // can still match the answer when cartItem is null.
            listener.onProductDetailsResponse(productDetailsId, cartItem)
        }
    }

    fun sendRequest() {
        val params = HashMap<String, String>()
        // Both keys and values go through Global.encrypt, and the customer ID and pincode are read
        // through Global using the context.
        params[Global.encrypt("product_details_id")] = Global.encrypt(productDetailsId)
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))
        params[Global.encrypt("pincode")] = Global.encrypt(Global.getPincode(context))
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
