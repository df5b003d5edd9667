/*
 * Sends a general PUT request and reports its decrypted text to a ServerResponseListener. It is an
 * AsyncTask that optionally shows a progress dialog the user cannot cancel, then enqueues a
 * StringRequest on the shared Volley queue and returns. Volley's callbacks do the rest: the reply
 * is decrypted and checked against ResponseCodes values that mark a rejected request, bad data or
 * a deactivated customer. Each of those cases shows feedback and reports ("", true). Any other
 * decrypted text is passed on with error=false. Network failures open the error screen and also
 * report ("", true), so the listener is called once for each callback Volley delivers.
 */
package com.fennotro.ecommerce.system.server_request

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.razorpay.Checkout

class ServerRequest(val context: Context, val activity: Activity, val url: String, val parameters: HashMap<String, String>, val serverResponseListener: ServerResponseListener, val showDialog: Boolean) : AsyncTask<String?, Void?, String>() {
    /**
     * This is initialized only when showDialog is true. Both callbacks check that flag before
     * dismissing it.
     */
    private lateinit var dialog: Dialog
    override fun onPreExecute() {
        super.onPreExecute()
        if (showDialog) {
            dialog = Dialog(context)
            dialog.setContentView(R.layout.progress_dialog)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    override fun doInBackground(vararg strings: String?): String? {
        // The one process-wide queue, so each request does not start dispatcher threads of its own.
        val requestQueue: RequestQueue = VolleyController.getInstance(context).requestQueue
        val stringRequest: StringRequest = object : StringRequest(Request.Method.PUT, url, { response ->
            if (showDialog) {
                dialog.dismiss()
            }
            // This shadows the raw body with its decrypted form. Everything below tests and
            // forwards only the decrypted text.
            var response = Global.decrypt(response)
            if (response != null) {
                // The reply is compared as text with each code's string form. A successful payload
                // that happened to equal one of these strings would be treated as a failure.
                if (response == ResponseCodes.INVALID_API_KEY.toString() || response == ResponseCodes.EMPTY_API_KEY.toString() || response == ResponseCodes.INVALID_TOKEN.toString()) {
                    val message = context.resources.getString(R.string.invalid_request)
                    Global.showDefaultSnackbar(activity, message)
                    serverResponseListener.onResponse("", true)
                } else if (response == ResponseCodes.INVALID_RESPONSE.toString()) {
                    val message = context.resources.getString(R.string.invalid_data)
                    Global.showDefaultSnackbar(activity, message)
                    serverResponseListener.onResponse("", true)
                } else if (response == ResponseCodes.CUSTOMER_IS_DEACTIVE.toString()) {
                    Toast.makeText(context, R.string.customer_is_deactive, Toast.LENGTH_LONG).show()
                    Checkout.clearUserData(context)
                    PrefKeys.deleteAllPreferences(context)
                    Global.restartApp(context)
                    serverResponseListener.onResponse("", true)
                } else {
                    // Only this branch passes real data, and it passes the decrypted text
                    // unchanged.
                    serverResponseListener.onResponse(response, false)
                }
            } else {
                val message = context.resources.getString(R.string.invalid_response)
                Global.showDefaultSnackbar(activity, message)
                serverResponseListener.onResponse("", true)
            }
        }, { error ->
            if (showDialog) {
                dialog.dismiss()
            }
            // Unlike ProductServerRequest, this failure is also reported to the listener, so
            // callers can stop waiting.
            ErrorMessage.displayErrorMessage(context, activity, error)
            serverResponseListener.onResponse("", true)
        }) {
            // This adds the encrypted security token and customer id into the caller's map, which
            // is then sent as the form body.
            override fun getParams(): Map<String, String> {
                parameters[Global.encrypt("securityToken")] = Global.encrypt(BuildConfig.API_KEY)
                parameters[Global.encrypt("cust_id")] = Global.encrypt(Global.getCustomerID(context))
                return parameters
            }
        }
        stringRequest.setRetryPolicy(DefaultRetryPolicy(
                Global.TIMEOUT,
                Global.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        requestQueue.add(stringRequest)
        return null
    }
}
