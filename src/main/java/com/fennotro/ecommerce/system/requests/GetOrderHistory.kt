/*
 * Fetches a list of orders and turns the JSON array reply into OrderHistory items, each with an
 * Address and a list of OrderHistoryDetails. sendRequest hands the caller's parameters to a
 * ServerRequest with this object as its listener, and onResponse parses the reply. Unlike
 * GetOrder, the listener is called after parsing even when parsing stops partway, and it receives
 * whatever orders were finished before the failure.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.OrderType
import com.fennotro.ecommerce.system.adapters.Address
import com.fennotro.ecommerce.system.adapters.OrderHistory
import com.fennotro.ecommerce.system.adapters.OrderHistoryDetails
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.util.HashMap
import org.json.JSONArray

class GetOrderHistory(
    private val context: Context, private val activity: Activity,
    private val url: String, private val parameters: HashMap<String, String>,
    private val listener: GetOrderHistoryListener, private val showDialog: Boolean
): ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // Created outside the try so that the orders parsed before a failure survive and are
            // still delivered.
            val ordersList = arrayListOf<OrderHistory>()
            try {
                // A reply that is a JSON object rather than an array throws at once, and the
                // listener then gets an empty list.
                val res = JSONArray(response)
                for (i in 0 until res.length()) {
                    val order = res.getJSONObject(i)
                    val orderId = order.getString("order_id")
                    val orderNumber = order.getString("order_number")
                    val orderDate = order.getString("order_date")
                    val orderStatus = order.getString("order_status")
                    val actualDeliveryDate = order.getString("actual_delivery_date")
                    val totalAmount = order.getString("total_amount")
                    val deliveryAddressId = order.getString("delivery_address_id")
                    val deliveryCharges = order.getString("delivery_charges")
                    val orderType = order.getString("order_type")
                    // Both branches read a single delivery_address object here. The pickup branch
                    // puts the store name in mobile_number, matching how GetOrder builds pickup
                    // addresses.
                    val address: Address = if (orderType == OrderType.STORE_PICKUP.toString()) {
                        val addressObject = order.getJSONObject("delivery_address")
                        val storeName = addressObject.getString("store_name")
                        val storeAddress = addressObject.getString("store_address")
                        val taluka = addressObject.getString("taluka")
                        val districtName = addressObject.getString("district_name")
                        val pincode = addressObject.getString("pincode")
                        // state_id stays 0 in both branches because the history payload's state_id
                        // is not read.
                        Address(address_id = 0, address = storeAddress, country_id = 0, country_name = "",
                            state_id = 0, state_name = "", district_id = 0, district_name = districtName,
                            taluka = taluka, mobile_number = storeName, name = "", pincode = pincode)
                    } else {
                        val addressObject = order.getJSONObject("delivery_address")
                        val mobileNumber = addressObject.getString("mobile_number")
                        val addressLine = addressObject.getString("address")
                        val taluka = addressObject.getString("taluka")
                        val pincode = addressObject.getString("pincode")
                        val districtName = addressObject.getString("district_name")
                        val stateName = addressObject.getString("state_name")
                        val countryName = addressObject.getString("country_name")
                        val receiver = addressObject.getString("name")
                        Address(address_id = 0, address = addressLine, country_id = 0, country_name = countryName,
                            state_id = 0, state_name = stateName, district_id = 0, district_name = districtName,
                            taluka = taluka, mobile_number = mobileNumber, name = receiver, pincode = pincode)
                    }
                    val detailsArray = order.getJSONArray("order_details")
                    val detailsList = arrayListOf<OrderHistoryDetails>()
                    // An empty order_details array gives an order with an empty details list
                    // rather than an error.
                    for (j in 0 until detailsArray.length()) {
                        val productObject = detailsArray.getJSONObject(j)
                        val productDetailsId = productObject.getString("product_details_id")
                        val productName = productObject.getString("product_name")
                        val size = productObject.getString("size")
                        val unitName = productObject.getString("unit_name")
                        val quantity = productObject.getString("quantity")
                        val unitPrice = productObject.getString("unit_price")
                        val cgstAmount = productObject.getString("cgst_amount")
                        val sgstAmount = productObject.getString("sgst_amount")
                        val igstAmount = productObject.getString("igst_amount")
                        val discountAmount = productObject.getString("discount_amount")
                        // Falls back to the English product name when product_name_marathi is
                        // absent.
                        val productNameMarathi = if (productObject.has("product_name_marathi")) {
                            productObject.getString("product_name_marathi")
                        } else { productName }
                        // The arguments are positional and all Strings, so a different parameter
                        // order in OrderHistoryDetails would swap values without any error;
                        // discountAmount is passed before the tax amounts.
                        val details = OrderHistoryDetails(productDetailsId, productName, size, unitName, quantity,
                            unitPrice, discountAmount, cgstAmount, sgstAmount, igstAmount, productNameMarathi)
                        detailsList.add(details)
                    }
                    // An order is added only after all its details parse, so a failing detail
                    // drops that order and every order after it.
                    ordersList.add(OrderHistory(orderId, orderNumber, orderDate, orderStatus, actualDeliveryDate,
                        totalAmount, deliveryAddressId, address, deliveryCharges, detailsList, orderType))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached after success or after a caught failure. For example, if the third order
            // lacks order_type, the listener receives the first two.
            listener.onOrderHistoryResponse(ordersList)
        }
    }

    /**
     * Unlike GetOrder, the parameters are not passed through Global.encrypt here; they go to
     * ServerRequest exactly as the caller built them.
     */
    fun sendRequest() {
        val serverRequest = ServerRequest(context, activity, url, parameters, this, showDialog)
        serverRequest.execute()
    }

}
