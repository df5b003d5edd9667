/*
 * Asks the server for cancellation charges and passes them to a GetCancellationChargesListener.
 * The reply is either the NO_CHARGES code, reported as status false with empty strings, or a JSON
 * array whose first object supplies charges and is_flat_percent. Both of those values are passed
 * on as raw strings.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetCancellationCharges(val context : Context, private val activity : Activity, private val url: String, private val params: HashMap<String, String>, private val listener: GetCancellationChargesListener, private val showDialog: Boolean) : ServerResponseListener {
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if(response == ResponseCodes.NO_CHARGES.toString()) {
                listener.onChargesResponse(false, "", "")
            } else {
                // A reply that is neither NO_CHARGES nor parseable, an empty array, or missing
                // keys leaves the listener uncalled; a request error also produces no callback.
                try {
                    val jsonArray = JSONArray(response)
                    val jsonObject = jsonArray.getJSONObject(0)

                    val charges = jsonObject.getString("charges")
                    val isFlatPercent = jsonObject.getString("is_flat_percent")

                    listener.onChargesResponse(true, charges, isFlatPercent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun sendRequest() {
        val request = ServerRequest(context, activity, url, params, this, showDialog)
        request.execute()
    }
}
