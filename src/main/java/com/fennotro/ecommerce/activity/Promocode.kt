/*
 * Shows the promocodes fetched from the server and lets the user apply one to the current order.
 * onCreate shows a shimmer placeholder in place of the list, starts a GET_PROMOCODES request and
 * keeps the order amount and product IDs from the intent. onResponse parses the JSON array into
 * string maps, swaps the shimmer for the list and binds PromocodeAdapter to it. Tapping Apply on a
 * row sends the stored order values and that row's code through CheckPromocode. Its callback on
 * the adapter either returns the code and message to the caller with RESULT_OK or shows a
 * snackbar.
 */
package com.fennotro.ecommerce.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.CheckPromocode
import com.fennotro.ecommerce.system.requests.CheckPromocodeListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import pl.allegro.finance.tradukisto.ValueConverters

class Promocode : AppCompatActivity(), ServerResponseListener {
    /**
     * Set from the launching intent in onCreate and sent with each apply request; all three stay
     * empty strings unless every one of the three extras is present.
     */
    var product_id = ""
    var product_details_id = ""
    var order_amount = ""

    // Spells out how often a promocode may be used, e.g. "twice" or "five times"
    private fun getTermsString(times_per_user: String): String {
        // Values other than "1" to "3" are parsed with toInt and spelled out, so "4" gives "four
        // times". A non-numeric value throws NumberFormatException, and getView does not catch it.
        return when (times_per_user) {
            "1" -> "once"
            "2" -> "twice"
            "3" -> "thrice"
            else -> {
                ValueConverters.ENGLISH_INTEGER.asWords(times_per_user.toInt())
                    .lowercase(Locale.getDefault()) + " times"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promocode)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.select_promocode)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        val imageViewBack = findViewById<ImageView>(R.id.image_view_back)
        imageViewBack.setOnClickListener { onBackPressed() }

        val listView = findViewById<ListView>(R.id.lvPromocodeList)
        // The list stays hidden behind the shimmer until onResponse swaps their visibility.
        listView.visibility = View.GONE

        val shimmerView = findViewById<ShimmerFrameLayout>(R.id.shimmer_promocode_view)
        shimmerView.visibility = View.VISIBLE

        var request = ServerRequest(this, this, URLPaths.GET_PROMOCODES, HashMap(), this, false)
        request.execute()

        // These extras are read after the request has started, but only the Apply click uses them,
        // so the order does not matter.
        if (intent.hasExtra("OrderAmount") && intent.hasExtra("ProductID") && intent.hasExtra("ProductDetailsID")) {
            order_amount = intent.getStringExtra("OrderAmount")!!
            product_id = intent.getStringExtra("ProductID")!!
            product_details_id = intent.getStringExtra("ProductDetailsID")!!
        }
    }

    /**
     * The error flag is not checked, so the response is always parsed as a JSON array. Any failure
     * in a missing field, the date or the array itself stops the loop but keeps the items already
     * parsed. The adapter is still set, so a bad response shows an empty or partial list.
     */
    override fun onResponse(response: String, error: Boolean) {
        val listView = findViewById<ListView>(R.id.lvPromocodeList)
        listView.visibility = View.VISIBLE
        val shimmerView = findViewById<ShimmerFrameLayout>(R.id.shimmer_promocode_view)
        shimmerView.visibility = View.GONE

        var items = ArrayList<HashMap<String, String>>()

        try {
            val jsonArray = JSONArray(response)
            for (i in 0..<jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)

                val promocode = jsonObject.getString("promocode")
                val validUntil = jsonObject.getString("valid_until")
                val cashbackRateAmount = jsonObject.getString("cashback_rate_amount")
                val isFlatPercent = jsonObject.getString("is_flat_percent")
                val timesPerUser = jsonObject.getString("times_per_user")
                val promocodeMessage = jsonObject.getString("promocode_message")

                // A cashback value that is not a number is shown as 0 rather than dropping the
                // item.
                val amountDecimal = try {
                    BigDecimal(cashbackRateAmount)
                } catch (_: Exception) {
                    BigDecimal.ZERO
                }

                var item = HashMap<String, String>()
                item["promocode"] = promocode
                // Converts a yyyy-MM-dd value to day, full month name and year. Both formatters
                // use the default locale, so the month name follows the device language. A value
                // in any other format throws and ends parsing of the remaining items.
                item["valid_until"] =
                    SimpleDateFormat("dd MMMM yyyy").format(
                        SimpleDateFormat("yyyy-MM-dd").parse(
                            validUntil
                        )
                    )
                // Drops trailing zeros without scientific notation. For example, "10.50" becomes
                // "10.5" and "100.00" becomes "100" rather than "1E+2".
                item["cashback_rate_amount"] = amountDecimal.stripTrailingZeros().toPlainString()
                item["is_flat_percent"] = isFlatPercent
                item["times_per_user"] = timesPerUser
                item["promocode_message"] = promocodeMessage

                items.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val adapter = PromocodeAdapter(this, R.layout.coupon_view, items)
        listView.adapter = adapter
    }

    /**
     * Inner class, so it can read the activity's order fields and call setResult and finish. It is
     * also the CheckPromocodeListener, so the result of an apply request comes back to this
     * adapter.
     */
    inner class PromocodeAdapter(
        context: Context,
        private val mLayoutResourceId: Int,
        private val items: ArrayList<HashMap<String, String>>
    ) :
        ArrayAdapter<HashMap<String, String>>(
            context,
            mLayoutResourceId,
            items
        ), CheckPromocodeListener {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(context)
            // A new row is inflated on every call and convertView is never reused. Each row gets
            // its own click listener that captures that row's views.
            val view = inflater.inflate(mLayoutResourceId, null)

            val tvPromocode = view.findViewById<TextView>(com.fennotro.mykirana.R.id.tvPromocode)
            val tvMessage = view.findViewById<TextView>(com.fennotro.mykirana.R.id.tvMessage)
            val tvTerms = view.findViewById<TextView>(com.fennotro.mykirana.R.id.tvTerms)
            val flatLayout = view.findViewById<RelativeLayout>(R.id.flat_layout)
            val tvFlatAmount = view.findViewById<TextView>(R.id.tvFlatAmount)
            val percentLayout = view.findViewById<RelativeLayout>(R.id.percent_layout)
            val tvPercentRate = view.findViewById<TextView>(R.id.tvPercentRate)
            val tvApply = view.findViewById<TextView>(R.id.tvApply)

            val item = items[position]
            tvPromocode.text = item["promocode"]
            tvMessage.text = item["promocode_message"]

            // Only "1" selects the flat-amount layout. Any other value, including a missing key,
            // shows the percent layout with the same number.
            if (item["is_flat_percent"] == "1") {
                flatLayout.visibility = View.VISIBLE
                percentLayout.visibility = View.GONE
                tvFlatAmount.text = item["cashback_rate_amount"]
            } else {
                flatLayout.visibility = View.GONE
                percentLayout.visibility = View.VISIBLE
                tvPercentRate.text = item["cashback_rate_amount"]
            }


            var terms =
                StringBuilder().append("*Valid until ").append(item["valid_until"]).append('.')
                    .toString()
            // "-1" means there is no per-user limit, so no usage line is added. For example, "2"
            // appends "*Can be used twice per user."
            if (item["times_per_user"] != "-1") {
                terms += "\n*Can be used ${getTermsString(item["times_per_user"]!!)} per user."
            }
            tvTerms.text = terms

            tvApply.setOnClickListener {
                val request = HashMap<String, String>()
                // Both keys and values go through Global.encrypt. The code is taken from the row's
                // displayed text, trimmed.
                request[Global.encrypt("customer_id")] =
                    Global.encrypt(Global.getCustomerID(context))
                request[Global.encrypt("order_amount")] = Global.encrypt(order_amount)
                request[Global.encrypt("product_id")] = Global.encrypt(product_id)
                request[Global.encrypt("product_details_id")] =
                    Global.encrypt(product_details_id)
                request[Global.encrypt("promocode")] =
                    Global.encrypt(tvPromocode.text.toString().trim())

                // The code and message are passed along so that onCheckPromocodeResponse receives
                // them back and can return them without looking up the row.
                var checkPromocode = CheckPromocode(
                    context,
                    this@Promocode,
                    URLPaths.CHECK_PROMOCODE,
                    request,
                    this@PromocodeAdapter,
                    true,
                    tvPromocode.text.toString().trim(),
                    tvMessage.text.toString().trim()
                )
                checkPromocode.sendRequest()
            }

            return view
        }

        override fun onCheckPromocodeResponse(
            success: Boolean,
            promocode: String,
            promocodeMessage: String
        ) {
            if (success) {
                // On success, the code and message are put as extras and the activity finishes
                // with RESULT_OK, which delivers them to the activity that started this one for a
                // result.
                val returnIntent = Intent(context, Payment::class.java)
                returnIntent.putExtra("Promocode", promocode)
                returnIntent.putExtra("PromocodeMessage", promocodeMessage)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else {
                Global.showDefaultSnackbar(
                    this@Promocode,
                    getString(R.string.promocode_is_not_applicable_for_this_order)
                )
            }
        }
    }
}
