/*
 * Loads reviews from a caller-given URL and turns each JSON object into a Review with a formatted
 * date, customer name, display rating and review text. sendRequest starts the ServerRequest with
 * this object as its listener. For every non-error reply, onResponse parses the array and hands a
 * list, possibly empty, to the GetReviewsListener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.Review
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray

class GetReviews(private val context: Context, private val activity: Activity, private val url: String, private val params : HashMap<String, String>, private val listener: GetReviewsListener, private val showDialog : Boolean) :
    ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // A failure on any element stops the loop. Reviews added before it are kept and still
            // delivered, so invalid JSON yields an empty list.
            val reviewList = arrayListOf<Review>()
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    var customerRating = ""
                    val jsonObject = jsonArray.getJSONObject(i)

                    // updated_at, customer_name, rating and review are all required, and a missing
                    // key throws and ends parsing.
                    val datetime = jsonObject.getString("updated_at")
                    val customerName = jsonObject.getString("customer_name")
                    val rating = jsonObject.getString("rating")
                    val review = jsonObject.getString("review")

                    // Ratings are rounded half up to one decimal with trailing zeros dropped:
                    // "4.25" gives "4.3", "4.50" gives "4.5" and "4.0" gives "4". Zero or
                    // unparsable ratings give "0".
                    var ratingValue: BigDecimal
                    try {
                        ratingValue = rating.toBigDecimal()
                    } catch (_: Exception) {
                        ratingValue = BigDecimal.ZERO
                    }
                    if (ratingValue.compareTo(BigDecimal.ZERO) == 0) {
                        customerRating = "0"
                    } else {
                        customerRating = ratingValue.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                    }
                    // updated_at is read as seconds since the epoch, so 1500 becomes 1500000 ms.
                    // It is formatted in the device's default time zone and locale, and a
                    // non-numeric value throws and ends parsing.
                    val miliSeconds: Long = datetime.toLong() * 1000
                    val date = Date(miliSeconds)
                    val dateFormat = SimpleDateFormat("dd MMM, yyyy")
                    val formattedDate = dateFormat.format(date)

                    reviewList.add(Review(formattedDate, customerName, customerRating, review))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onReviewsResponse(reviewList)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }

}
