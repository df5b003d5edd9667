/*
 * Requests search filters from a caller-given URL and converts each element of the JSON array
 * reply into a SearchFilter from its id, name and type strings. sendRequest starts the
 * ServerRequest with this object as its listener, and onResponse delivers the list to the
 * GetSearchFilterListener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.SearchFilter
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetSearchFilter(private val context: Context, private val activity: Activity, private val url: String, private val params : HashMap<String, String>, private val listener: GetSearchFilterListener, private val showDialog: Boolean) :
    ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        // Error replies lead to no listener call.
        if (!error) {
            val searchFilterList = arrayListOf<SearchFilter>()
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val id = jsonObject.getString("id")
                    val name = jsonObject.getString("name")
                    val type = jsonObject.getString("type")

                    searchFilterList.add(SearchFilter(id, name, type))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onSearchResponse(searchFilterList)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }

}
