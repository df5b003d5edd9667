/*
 * Fetches a list of districts and reports it to a GetDistrictsListener. sendRequest hands this
 * object to a ServerRequest as its listener; onResponse turns the JSON array reply into District
 * objects.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.District
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetDistricts(
    val context: Context,
    val activity: Activity,
    val url: String,
    val params: HashMap<String, String>,
    val listener: GetDistrictsListener,
    val showDialog: Boolean
): ServerResponseListener {

    override fun onResponse(response: String, is_error: Boolean) {
        if (!is_error) {
            // The list is created before parsing so the listener still receives it after a parse
            // failure.
            var district_list: ArrayList<District> = ArrayList()
            // If an entry is malformed, the districts parsed before it are kept and the rest are
            // dropped, so the listener may get a partial or empty list.
            try {
                val jsonArray = JSONArray(response)
                for (i in 0..<jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val districtID = jsonObject.getString("district_id")
                    val districtName = jsonObject.getString("district_name")
                    district_list.add(District(districtID, districtName))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached after both success and parse failure, but never when is_error is set.
            listener.onDistrictsResponse(district_list)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
