/*
 * Fetches a product's average rating and hands it to the listener as short display text.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap

class GetProductAverageRating(
    private val context: Context, private val activity: Activity,
    private val url: String, private val params: HashMap<String, String>,
    private val listener: GetProductAverageRatingListener, private val showDialog: Boolean
): ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // An unparseable or empty reply becomes zero, so the listener receives "0" rather than
            // an error.
            val averageRatingValue = try {
                BigDecimal(response)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            // compareTo ignores scale, so "0.00" also counts as zero, where equals would not.
            val finalRatingValue = if(averageRatingValue.compareTo(BigDecimal.ZERO) == 0) {
                "0"
            } else {
                // Rounds to one decimal and then drops trailing zeros: "3.75" gives "3.8" and
                // "4.04" gives "4". toPlainString turns "10.0" into "10" instead of "1E+1".
                averageRatingValue
                    .setScale(1, RoundingMode.HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString()
            }
            listener.onRatingResponse(finalRatingValue)
        }
    }

    fun sendRequest() {
        val serverRequest = ServerRequest(context, activity, url, params, this, showDialog)
        serverRequest.execute()
    }

}
