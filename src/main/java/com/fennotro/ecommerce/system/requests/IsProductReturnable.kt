/*
 * Asks the server whether a product is returnable and passes the boolean status field of its JSON
 * reply to IsProductReturnableResponse.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context

import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

import java.util.HashMap

import org.json.JSONObject

class IsProductReturnable(private val context: Context, private val activity: Activity, private val url: String,
                          private val params: HashMap<String, String>, private val listener: IsProductReturnableResponse,
                          private val showDialog: Boolean): ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            try {
                // The callback sits inside the try, so invalid JSON or a missing or unreadable
                // status field means no callback at all, rather than a false result.
                val jsonObject = JSONObject(response)
                val status = jsonObject.getBoolean("status")
                listener.onIsProductReturnableResponse(status)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
