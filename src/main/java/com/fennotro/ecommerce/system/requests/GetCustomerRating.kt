/*
 * Fetches a customer's rating and review and reports them to a GetCustomerRatingListener.
 * sendRequest hands this object to a ServerRequest as its response listener, and onResponse parses
 * the JSON reply.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import org.json.JSONObject

class GetCustomerRating(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: GetCustomerRatingListener,
    val showDialog: Boolean
): ServerResponseListener {

    /**
     * The listener is not called when is_error is set or when parsing throws, so a caller gets no
     * callback for those replies.
     */
    override fun onResponse(response: String, is_error: Boolean) {
        if (!is_error) {
            try {
                val jsonObject = JSONObject(response)
                val status = jsonObject.getBoolean("status")
                if (status) {
                    val response = jsonObject.getJSONObject("response")
                    val rating = response.getString("rating")
                    val review = response.getString("review")
                    // An unparseable rating becomes zero instead of failing the whole reply.
                    val ratingAsBigDecimal = try {
                        BigDecimal(rating)
                    } catch (e: Exception) {
                        BigDecimal.ZERO
                    }
                    // A zero of any scale prints as "0"; other values lose trailing zeros and use
                    // plain notation, so "4.50" gives "4.5" and "10.0" gives "10", not "1E+1".
                    val ratingStr = if (ratingAsBigDecimal.compareTo(BigDecimal.ZERO) == 0) {
                        "0"
                    } else {
                        ratingAsBigDecimal.stripTrailingZeros().toPlainString()
                    }
                    listener.onCustomerRatingResponse(status, ratingStr, review)
                } else {
                    // A false status still calls back, with empty rating and review.
                    listener.onCustomerRatingResponse(status, "", "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
