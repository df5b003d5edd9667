/*
 * Retrieves the current customer's orders and builds CurrentOrder objects for a
 * GetCurrentOrdersListener, each carrying its status history as CurrentOrderDetails. sendRequest
 * takes the customer id from Global and sends it as the only parameter, and onResponse parses the
 * JSON array reply.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.CurrentOrder
import com.fennotro.ecommerce.system.adapters.CurrentOrderDetails
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import org.json.JSONArray

class GetCurrentOrders(val context : Context, private val activity : Activity, private val url: String, private val listener: GetCurrentOrdersListener, private val showDialog: Boolean) : ServerResponseListener {
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val orders: ArrayList<CurrentOrder> = ArrayList()
            try {
                val jsonArray = JSONArray(response)
                // Each order needs order_id, order_number, order_date, order_status,
                // expected_delivery_date and a status_details array. A missing key or wrong type
                // throws and drops that order and all later ones, while earlier orders are still
                // delivered.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val id = jsonObject.getString("order_id")
                    val orderNumber = jsonObject.getString("order_number")
                    val orderDate = jsonObject.getString("order_date")
                    val orderStatus = jsonObject.getString("order_status")
                    val expectedDeliveryDate = jsonObject.getString("expected_delivery_date")

                    val jsonArrayStatus = jsonObject.getJSONArray("status_details")
                    val statusList : ArrayList<CurrentOrderDetails> = ArrayList()
                    // Status entries keep the server's order; an empty status_details array gives
                    // an order with an empty history.
                    for(j in 0 until jsonArrayStatus.length()) {
                        val jsonObjectStatus = jsonArrayStatus.getJSONObject(j)

                        val statusDate = jsonObjectStatus.getString("status_date")
                        val status = jsonObjectStatus.getString("order_status")

                        statusList.add(CurrentOrderDetails(statusDate, status))
                    }

                    // CurrentOrder takes the date before the number, unlike the order in which the
                    // fields are read.
                    orders.add(CurrentOrder(id, orderDate, orderNumber, orderStatus, expectedDeliveryDate, statusList))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener.onCurrentOrdersResponse(orders)
        }
    }

    fun sendRequest() {
        val params = HashMap<String, String>()
        // Both the key and the value pass through Global.encrypt, the same way GetCartQuantity
        // builds its parameters.
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))
        val request = ServerRequest(context, activity, url, params, this, showDialog)
        request.execute()
    }
}
