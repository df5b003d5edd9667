/*
 * Requests states from a caller-given URL and builds a State from each array element's state_id
 * and state_name. sendRequest starts the ServerRequest with this object as its listener, and
 * onResponse passes the list to the GetStatesListener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.State
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetStates(private val context: Context, private val activity: Activity, private val url: String, private val params : HashMap<String, String>, private val listener: GetStatesListener, private val showDialog : Boolean) :
    ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        // Error replies lead to no listener call.
        if (!error) {
            val stateList = arrayListOf<State>()
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val id = jsonObject.getString("state_id")
                    val name = jsonObject.getString("state_name")
                    stateList.add(State(id, name))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onStatesResponse(stateList)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }

}
