/*
 * Checks requested quantities against per-product caps on the server and reports to a
 * ValidateMaxQtyListener. sendRequest forwards the given parameters to a ServerRequest, with this
 * object as the listener. onResponse expects a JSON array of the products that are over their cap.
 * Each product becomes one line with its localized name, its size, the short unit name and its
 * capping value.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

class ValidateMaxQty(
    private val context: Context,
    private val activity: Activity,
    private val url: String,
    private val params: HashMap<String, String>,
    private val listener: ValidateMaxQtyListener,
    private val showDialog: Boolean
) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            var products = ""
            var status = false
            try{
                val builder = StringBuilder()
                val array = JSONArray(response)

                // An empty array means no product exceeds its cap, so status is true, while any
                // entry makes it false. If the body is not a JSON array, status stays false.
                status = array.length() <= 0
                for (j in 0 until array.length()) {
                    val jsonObject: JSONObject = array.getJSONObject(j)
                    val product_name = jsonObject.getString("product_name")
                    val product_name_marathi = jsonObject.getString("product_name_marathi")
                    val size = jsonObject.getString("size")
                    val unit_name = jsonObject.getString("unit_name")
                    val product_max_qty = jsonObject.getString("product_capping")

                    val display_name = if(Global.getCurrentLocale(context) == Global.MARATHI_LANG_CODE) product_name_marathi else product_name

                    // A size that cannot be parsed falls back to zero, so the line is still built.
                    val product_size = try { size.toBigDecimal() }
                    catch (e: Exception) { BigDecimal.ZERO }

                    if (j > 0) { builder.append("\n") }
                    builder.append(display_name + " ("+product_size.stripTrailingZeros().toPlainString()+" ${MeasurementUnits.getShortName(unit_name)}) - ${context.resources.getString(
                        R.string.maximum_quantity)}: $product_max_qty")
                }
                // The string is assigned only after the loop, so an exception on any entry leaves
                // it empty and discards the lines already built.
                products = builder.toString()

            } catch (e: Exception) { e.printStackTrace() }

            listener.onValidateResponse(status, products)
        }
    }

    fun sendRequest() {
        val serverRequest = ServerRequest(context, activity, url, params, this, showDialog)
        serverRequest.execute()
    }
}
