/*
 * Requests circles using caller-supplied parameters and maps each element of the JSON array reply
 * to a Circle holding its name and code. The resulting list is delivered to a GetCircleListener,
 * with this object serving as both request sender and response callback.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.adapters.Circle
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetCircle(val context : Context, private val activity : Activity, private val url: String, private val params: HashMap<String, String>, private val listener: GetCircleListener, private val showDialog: Boolean) : ServerResponseListener {
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val circleList : ArrayList<Circle> = ArrayList()
            try {
                // A malformed reply or a missing circle_name or circle_code stops parsing. The
                // exception is printed, and the listener still receives the circles read so far,
                // or an empty list.
                val jsonArray = JSONArray(response)
                for(i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val circleName = jsonObject.getString("circle_name")
                    val circleCode = jsonObject.getString("circle_code")

                    circleList.add(Circle(circleName, circleCode))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onCircleResponse(circleList)
        }
    }

    fun sendRequest() {
        val request = ServerRequest(context, activity, url, params, this, showDialog)
        request.execute()
    }
}
