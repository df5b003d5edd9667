/*
 * Fetches the current customer's refer code and passes it to a GetReferCodeListener. sendRequest
 * builds its own customer_id parameter and posts to the fixed GET_REFER_CODE path. onResponse
 * either forwards the not-found code as is or reads refer_code from the first element of a JSON
 * array.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONArray

class GetReferCode(private val context: Context, private val activity: Activity, private val listener: GetReferCodeListener, private val showDialog: Boolean) :
    ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // The listener receives the not-found code's string form itself, so it must compare
            // against ResponseCodes.REFER_CODE_NOT_FOUND to tell it apart from a real code.
            if (response == ResponseCodes.REFER_CODE_NOT_FOUND.toString()) {
                listener.onReferCodeResponse(response)
            } else {
                // An empty array, a missing refer_code or invalid JSON is caught and printed, and
                // then the listener is not called at all.
                try {
                    var referCode = ""
                    val jsonArray = JSONArray(response)
                    val jsonObject = jsonArray.getJSONObject(0)

                    referCode = jsonObject.getString("refer_code")
                    listener.onReferCodeResponse(referCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun sendRequest() {
        val params = HashMap<String, String>()
        // Both the key and the customer ID value pass through Global.encrypt.
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))

        ServerRequest(context, activity, URLPaths.GET_REFER_CODE, params, this, showDialog).execute()
    }

}
