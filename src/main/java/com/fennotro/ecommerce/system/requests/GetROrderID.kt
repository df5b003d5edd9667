/*
 * Asks the server for an r_order_id using a caller-supplied URL and parameters, and forwards that
 * string to a GetROrderIDListener. The listener is called only when error is false and the reply
 * is a JSON object containing "r_order_id"; otherwise nothing is reported.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.util.HashMap
import org.json.JSONObject

class GetROrderID(private val context: Context, private val activity: Activity, private val url: String, private val params: HashMap<String, String>, private val listener: GetROrderIDListener, private val showDialog: Boolean) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            try {
                val jsonObject = JSONObject(response)
                val r_order_id = jsonObject.getString("r_order_id")
                listener.onROrderIDResponse(r_order_id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
