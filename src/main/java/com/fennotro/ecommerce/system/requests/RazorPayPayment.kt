/*
 * Starts a Razorpay checkout for an order. startPayment first requests the Razorpay key through
 * GetRazorpayKey with this object as listener, and onKeyResponse then builds the checkout options
 * and opens the payment screen on the given activity. Any failure while building the options or
 * opening the checkout sends the user to ErrorActivity instead.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ErrorActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.Checkout

import java.util.HashMap

import org.json.JSONObject

class RazorPayPayment(private val context: Context, private val activity: Activity, private val profile: Profile,
                      private val order_total_paise: String, private val order_id: String, private val description: String): GetRazorpayKeyListener {

    override fun onKeyResponse(key: String) {
        val checkout = Checkout()
        checkout.setKeyID(key)
        checkout.setImage(R.drawable.app_logo)

        try {
            val options = JSONObject()
            options.put("name", context.resources.getString(R.string.app_name))
            options.put("description", description)
            options.put("currency", "INR")
            // The amount is passed on as given, as a string in paise, together with order_id, and
            // the currency is fixed to INR.
            options.put("amount", order_total_paise)
            options.put("order_id", order_id)

            val preFill = JSONObject()
            preFill.put("name", profile.customer_name)
            preFill.put("email", profile.email_id)
            // The mobile number gets "91" prepended, so "9000000000" is sent as "919000000000".
            preFill.put("contact", "91" + profile.mobile_number)

            options.put("prefill", preFill)

            val theme = JSONObject()
            theme.put("color", context.resources.getString(R.string.theme_color))

            options.put("theme", theme)

            checkout.open(activity, options)
        } catch (e: Exception) {
            e.printStackTrace()

            // The exception message may be null, in which case the ErrorMessage extra holds null.
            val errorIntent = Intent(context, ErrorActivity::class.java)
            errorIntent.putExtra("ErrorTitle", context.resources.getString(R.string.error_in_payment))
            errorIntent.putExtra("ErrorMessage", e.message)
            Global.startActivity(context, activity, errorIntent)
        }
    }

    fun startPayment() {
        GetRazorpayKey(context, activity, URLPaths.GET_RAZOR_PAY_KEY, HashMap(), this, true).sendRequest()
    }
}
