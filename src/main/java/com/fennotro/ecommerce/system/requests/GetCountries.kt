/*
 * Fetches the country list without parameters and turns each JSON array element into a Country of
 * id and name. The result is handed to a GetCountriesListener once the server replies.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.Country
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetCountries(val context : Context, private val activity : Activity, private val url: String, private val listener: GetCountriesListener, private val showDialog: Boolean) : ServerResponseListener {
    /**
     * Nothing is reported when error is true. After a parse failure the listener still gets the
     * countries parsed before it, so an unreadable reply arrives as an empty list.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val countries : ArrayList<Country> = ArrayList()
            try {
                val jsonArray = JSONArray(response)
                for(i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val id = jsonObject.getString("country_id")
                    val name = jsonObject.getString("country_name")

                    countries.add(Country(id, name))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onCountriesResponse(countries)
        }
    }

    fun sendRequest() {
        val request = ServerRequest(context, activity, url, HashMap(), this, showDialog)
        request.execute()
    }
}
