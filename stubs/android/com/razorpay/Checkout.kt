// Stand-in for Razorpay Checkout (com.razorpay:checkout), which no registry here serves: only the members this app calls.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * No payment service is reachable here, so [open] takes no payment and reports nothing: the
 * activity's PaymentResultWithDataListener is never called and the order stays unpaid. What it
 * keeps is the customer's prefill (name, email, contact) from the last [open], in this app's
 * shared preferences, until [clearUserData].
 */
class Checkout {

    private var keyId: String? = null
    private var imageId = 0

    fun setKeyID(keyId: String) {
        this.keyId = keyId
    }

    fun setImage(imageRes: Int) {
        imageId = imageRes
    }

    fun open(activity: Activity, options: JSONObject) {
        val prefill = options.optJSONObject("prefill")
        if (prefill != null) {
            prefs(activity).edit()
                .putString("name", prefill.optString("name"))
                .putString("email", prefill.optString("email"))
                .putString("contact", prefill.optString("contact"))
                .apply()
        }
        Log.i(TAG, "Checkout for order " + options.optString("order_id") + " not opened: no payment service here")
    }

    companion object {
        const val NETWORK_ERROR = 0
        const val INVALID_OPTIONS = 1
        const val PAYMENT_CANCELED = 2
        const val TLS_ERROR = 3

        private const val TAG = "RazorpayCheckout"
        private const val PREFS = "com.razorpay.checkout.user"

        /** Nothing to download here; kept so callers can warm up as they would with the real SDK. */
        @JvmStatic
        fun preload(context: Context) {}

        /** Forgets the customer's data kept by [open]. */
        @JvmStatic
        fun clearUserData(context: Context?) {
            context?.let { prefs(it).edit().clear().apply() }
        }

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
