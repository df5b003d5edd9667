/*
 * Loads the customer's profile from the fixed PROFILE_DETAILS path and hands a Profile to a
 * GetProfileListener. sendRequest sends only the encrypted customer ID, and the reply arrives in
 * onResponse because this object is passed to ServerRequest as its listener. Unlike GetProducts,
 * GetProductsCount and GetProductByDetailsID, which report on every non-error reply, this listener
 * is called only when parsing succeeds. An error flag, an empty array or any missing field means
 * no callback at all.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.util.HashMap
import org.json.JSONArray

class GetProfile(private val context: Context, private val activity: Activity, private val listener: GetProfileListener, private val showDialog: Boolean) : ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            try {
                val jsonArray = JSONArray(response)
                // Only the first element of the reply array is used; any further elements are
                // ignored, and an empty array throws.
                val profileObject = jsonArray.getJSONObject(0)
                val customer_id = profileObject.getString("customer_id")
                val customer_name = profileObject.getString("customer_name")
                val registration_date = profileObject.getString("registration_date")
                val mobile_number = profileObject.getString("mobile_number")
                val email_id = profileObject.getString("email_id")
                val address = profileObject.getString("address")
                val taluka = profileObject.getString("taluka")
                val district_name = profileObject.getString("district_name")
                val state_name = profileObject.getString("state_name")
                val country_name = profileObject.getString("country_name")
                val pincode = profileObject.getString("pincode")
                val district_id = profileObject.getString("district_id")
                val state_id = profileObject.getString("state_id")
                val country_id = profileObject.getString("country_id")
                val wallet_balance = profileObject.getString("wallet_balance")

                // Every field, wallet_balance included, is passed on as the raw string from the
                // reply without being parsed.
                val profile = Profile(customer_id, customer_name, registration_date, mobile_number, email_id, address, taluka, district_name, state_name, country_name, pincode, district_id, state_id, country_id, wallet_balance)
                listener.onProfileResponse(profile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun sendRequest() {
        val params = HashMap<String, String>()
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))
        ServerRequest(context, activity, URLPaths.PROFILE_DETAILS, params, this, showDialog).execute()
    }
}
