/*
 * Fetches the banner list with empty parameters and turns the JSON array reply into Banner objects
 * for a GetBannersListener. sendRequest registers this object as the ServerRequest's listener, and
 * onResponse parses each element, filling in defaults for missing optional fields.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.Banner
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetBanners(val context : Context, private val activity : Activity, private val url: String, private val listener: GetBannersListener, private val showDialog: Boolean) : ServerResponseListener {
    /**
     * When error is true nothing is reported; otherwise the listener is called once, even if
     * parsing fails.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val banners : ArrayList<Banner> = ArrayList()
            try {
                // If parsing throws partway, the exception is printed and the listener receives
                // the banners built before the failing element, which may be an empty list.
                val jsonArray = JSONArray(response)
                for(i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val img = jsonObject.getString("banner")

                    // type and b_id are optional and become empty strings when absent, whereas a
                    // missing banner key throws and ends the loop.
                    val type : String
                    if(jsonObject.has("type")) {
                        type = jsonObject.getString("type")
                    } else {
                        type = ""
                    }

                    val b_id : String
                    if(jsonObject.has("b_id")) {
                        b_id = jsonObject.getString("b_id")
                    } else {
                        b_id = ""
                    }

                    banners.add(Banner(b_id, img, type))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onBannerResponse(banners)
        }
    }

    fun sendRequest() {
        val request = ServerRequest(context, activity, url, HashMap(), this, showDialog)
        request.execute()
    }
}
