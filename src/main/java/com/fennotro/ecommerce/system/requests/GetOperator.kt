/*
 * Fetches a list of operators and reports it to a GetOperatorListener. sendRequest hands this
 * object to a ServerRequest as its listener; onResponse turns the JSON array reply into Operator
 * objects.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.Operator
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetOperator(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: GetOperatorListener,
    val showDialog: Boolean
): ServerResponseListener {

    override fun onResponse(response: String, is_error: Boolean) {
        if (!is_error) {
            // The list is created before parsing so the listener still receives it after a parse
            // failure.
            var operator_list: ArrayList<Operator> = ArrayList()
            // If an entry is malformed, the operators parsed before it are kept and the rest are
            // dropped, so the listener may get a partial or empty list.
            try {
                val jsonArray = JSONArray(response)
                for (i in 0..<jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val operatorName = jsonObject.getString("operator_name")
                    val operatorCode = jsonObject.getString("operator_code")
                    operator_list.add(Operator(operatorName, operatorCode))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached after both success and parse failure, but never when is_error is set.
            listener.onOperatorResponse(operator_list)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
