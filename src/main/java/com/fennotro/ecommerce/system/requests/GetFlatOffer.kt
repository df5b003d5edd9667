/*
 * Fetches the current flat offer and reports it to a GetFlatOfferListener. sendRequest hands this
 * object to a ServerRequest as its listener. onResponse starts every field at an empty or zero
 * default, overwrites them from the JSON reply, and then calls the listener once with whatever
 * values it holds.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.MeasurementUnits
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import org.json.JSONObject

class GetFlatOffer(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: GetFlatOfferListener,
    val showDialog: Boolean
): ServerResponseListener {

    override fun onResponse(response: String, is_error: Boolean) {
        if (!is_error) {
            // Defaults matter: if parsing throws partway, fields read before the failure keep
            // their parsed values and the rest stay empty or zero, yet the listener is still
            // called.
            var status = false
            var title = ""
            var minAmount = BigDecimal.ZERO
            var fromDate = ""
            var toDate = ""
            var banner = ""
            var balance = BigDecimal.ZERO
            var description = ""
            var amount = BigDecimal.ZERO
            var products = ""
            try {
                // A reply of exactly "1" skips parsing and reports every field at its default,
                // including a false status.
                if (response == "1") {
                    title = ""
                    minAmount = BigDecimal.ZERO
                    fromDate = ""
                    toDate = ""
                    banner = ""
                    balance = BigDecimal.ZERO
                    description = ""
                    amount = BigDecimal.ZERO
                    products = ""
                } else {
                    val response = JSONObject(response)
                    val flatOffer = response.getJSONObject("offer")
                    // Status is true only when the offer's status string is exactly "1".
                    status = flatOffer.getString("status") == "1"
                    title = flatOffer.getString("title")
                    // Unparseable money values fall back to zero rather than aborting the rest of
                    // the offer.
                    minAmount = try {
                        BigDecimal(flatOffer.getString("min_amount"))
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                    fromDate = flatOffer.getString("from_date")
                    toDate = flatOffer.getString("to_date")
                    banner = flatOffer.getString("banner")
                    balance = try {
                        BigDecimal(flatOffer.getString("balance"))
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                    description = flatOffer.getString("description")
                    amount = try {
                        BigDecimal(flatOffer.getString("amount"))
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                    // Builds one line per product, joined by newlines with none after the last
                    // entry.
                    val productList = StringBuilder()
                    val productDetails = response.getJSONArray("product_details")
                    for (i in 0..<productDetails.length()) {
                        val jsonObject = productDetails.getJSONObject(i)
                        val productName = jsonObject.getString("product_name")
                        val productNameMarathi = jsonObject.getString("product_name_marathi")
                        val sizeString = jsonObject.getString("size")
                        val unit = jsonObject.getString("unit_name")
                        // Chooses the Marathi product name when the current locale matches
                        // Global.MARATHI_LANG_CODE.
                        val name = if (Global.getCurrentLocale(context) == Global.MARATHI_LANG_CODE) {
                            productNameMarathi
                        } else {
                            productName
                        }
                        val size = try {
                            BigDecimal(sizeString)
                        } catch (e: Exception) {
                            BigDecimal.ZERO
                        }
                        // Adding the separator before every entry but the first keeps the last
                        // line free of a trailing newline.
                        if (i > 0) {
                            productList.append("\n")
                        }
                        // Size loses trailing zeros and uses plain notation, so a size of "2.500"
                        // shows as "2.5", followed by the unit's short name.
                        productList.append(
                            "$name (${size.stripTrailingZeros().toPlainString()} ${MeasurementUnits.getShortName(unit)})",
                        )
                    }
                    products = productList.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Called after success or parse failure, but not when is_error is set.
            listener.onFlatOfferResponse(status, title, minAmount, fromDate, toDate, banner, balance, description, amount, products)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
