/*
 * Sends one product query to the server as an AsyncTask that only enqueues work. onPreExecute runs
 * on the UI thread and can show a progress dialog that the user cannot cancel. doInBackground
 * builds a PUT ProductRequest, adds encrypted credentials to the parameters and puts it on the
 * shared Volley queue, then returns at once. Volley later calls back once with a response or an
 * error. Each callback dismisses the dialog, then either hands the parsed response to
 * GetProductsListener or opens the error screen; on an error the listener is not called.
 */
package com.fennotro.ecommerce.system.server_request

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.GetProductsListener

class ProductServerRequest(val context: Context, val activity: Activity, val url: String, val parameters: HashMap<String, String>, val showDialog: Boolean, val listener: GetProductsListener) : AsyncTask<String?, Void?, String>() {
    /**
     * This is set only when showDialog is true. Every use is guarded by the same flag, which keeps
     * it from throwing UninitializedPropertyAccessException.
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

    /**
     * The return value carries no result. The task ends as soon as the request is queued, and data
     * arrives only through the Volley callbacks below.
     */
    override fun doInBackground(vararg strings: String?): String? {
        // The one process-wide queue, so each request does not start dispatcher threads of its own.
        val requestQueue: RequestQueue = VolleyController.getInstance(context).requestQueue
        val productRequest: ProductRequest = object : ProductRequest(Request.Method.PUT, url, null, { response ->
            if (showDialog) {
                dialog.dismiss()
            }
            listener.onProductsResponse(response)
        }, { error ->
            if (showDialog) {
                dialog.dismiss()
            }
            ErrorMessage.displayErrorMessage(context, activity, error)
        }, activity, context) {
            // Volley calls this to build the request body. It writes the encrypted token and
            // customer id into the caller's own HashMap and returns that same map.
            override fun getParams(): Map<String, String> {
                parameters[Global.encrypt("securityToken")] = Global.encrypt(BuildConfig.API_KEY)
                parameters[Global.encrypt("cust_id")] = Global.encrypt(Global.getCustomerID(context))
                return parameters
            }
        }
        // This retry policy uses Global.TIMEOUT as the first timeout and allows Global.MAX_RETRIES
        // retries. With the default multiplier of 1, each retry doubles the previous timeout, for
        // example 5000 ms then 10000 ms.
        productRequest.setRetryPolicy(DefaultRetryPolicy(
                Global.TIMEOUT,
                Global.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        requestQueue.add(productRequest)
        return null
    }
}
