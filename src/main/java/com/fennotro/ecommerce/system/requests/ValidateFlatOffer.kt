/*
 * Asks the server whether a flat offer applies and reports the result to a
 * ValidateFlatOfferListener. sendRequest forwards the caller's parameters unchanged to a
 * ServerRequest, with this object as the listener. onResponse reads a JSON object. An applicable
 * status gives true with an empty string. Any other status turns the excluded products into one
 * line each, using the Marathi or the default name depending on the current locale.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import org.json.JSONObject

class ValidateFlatOffer(
    private val context: Context,
    private val activity: Activity,
    private val url: String,
    private val params: HashMap<String, String>,
    private val listener: ValidateFlatOfferListener,
    private val showDialog: Boolean
) : ServerResponseListener {

    /**
     * Only a non-error response reaches the listener, and then the listener is always called; if
     * parsing throws, it receives false and an empty string.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            var products = ""
            var status = false
            try{
                val responseObject = JSONObject(response)

                if(responseObject.getString("status") == ResponseCodes.FLAT_OFFER_APPLICABLE.toString()) {
                    status = true
                } else {
                    val builder = StringBuilder()
                    val exclude_products = responseObject.getJSONArray("exclude_products")
                    for (j in 0 until exclude_products.length()) {
                        val jsonObject = exclude_products.getJSONObject(j)
                        val product_name = jsonObject.getString("product_name")
                        val product_name_marathi = jsonObject.getString("product_name_marathi")
                        val size = jsonObject.getString("size")
                        val unit_name = jsonObject.getString("unit_name")

                        val display_name = if(Global.getCurrentLocale(context) == Global.MARATHI_LANG_CODE) product_name_marathi else product_name

                        // A size that is not a number shows as 0, so the product is still listed.
                        val product_size = try { size.toBigDecimal() }
                        catch (e: Exception) { BigDecimal.ZERO }

                        if (j > 0) { builder.append("\n") }
                        // Trailing zeros are stripped and plain notation is kept, so a size of
                        // "500.00" prints as 500 and "1.50" prints as 1.5.
                        builder.append(display_name + " ("+product_size.stripTrailingZeros().toPlainString()+" ${MeasurementUnits.getShortName(unit_name)})")
                    }
                    products = builder.toString()
                }

            } catch (e: Exception) { e.printStackTrace() }

            listener.onValidateResponse(status, products)
        }
    }

    fun sendRequest() {
        val serverRequest = ServerRequest(context, activity, url, params, this, showDialog)
        serverRequest.execute()
    }
}
