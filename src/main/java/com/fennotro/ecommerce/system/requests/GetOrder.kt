/*
 * Fetches one order by id and turns the JSON reply into an Order with its Address and its list of
 * OrderDetails. sendRequest builds a ServerRequest with this object as its ServerResponseListener,
 * so the reply comes back through onResponse, which expects a single JSON object. The order type
 * decides which address shape is read. The return array is read before the detail array so that
 * each detail can be flagged as returned. Only a fully parsed order reaches the GetOrderListener.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.OrderType
import com.fennotro.ecommerce.system.adapters.Address
import com.fennotro.ecommerce.system.adapters.Order
import com.fennotro.ecommerce.system.adapters.OrderDetails
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import java.util.HashMap
import org.json.JSONObject

/**
 * Keeps the request inputs so that sendRequest can build the call and onResponse can pass the
 * parsed order to listener.
 */
class GetOrder(
    private val context: Context, private val activity: Activity,
    private val url: String, private val order_id: String, private val listener: GetOrderListener,
    private val showDialog: Boolean
): ServerResponseListener {

    /**
     * When error is true nothing is parsed and the listener is not called, so callers get no
     * callback at all for a failed request.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // A missing key, a wrong JSON type or an exception from the listener all land in the
            // catch below. The listener is therefore called only when every field of the order,
            // its address and all its details parse.
            try {
                val res = JSONObject(response)
                // getString throws when a key is absent and returns numbers as their text, so a
                // numeric order_id of 57 arrives as "57".
                val orderId = res.getString("order_id")
                val orderNumber = res.getString("order_number")
                val orderDate = res.getString("order_date")
                val customerId = res.getString("customer_id")
                val deliveryAddressId = res.getString("delivery_address_id")
                val expectedDeliveryDate = res.getString("expected_delivery_date")
                val orderType = res.getString("order_type")
                val orderStatus = res.getString("order_status")
                val totalProductAmount = res.getString("total_product_amount")
                val deliveryCharges = res.getString("delivery_charges")
                val totalAmount = res.getString("total_amount")
                val paymentStatus = res.getString("payment_status")
                val actualDeliveryDate = res.getString("actual_delivery_date")
                val totalDiscount = res.getString("total_discount")

                // Store-pickup orders send address as a single object describing the store, while
                // other orders send an array. orderType must match the text of
                // OrderType.STORE_PICKUP exactly to take this branch.
                val address: Address = if (orderType == OrderType.STORE_PICKUP.toString()) {
                    val addressObject = res.getJSONObject("address")
                    val storeName = addressObject.getString("store_name")
                    val storeAddress = addressObject.getString("store_address")
                    val taluka = addressObject.getString("taluka")
                    val districtName = addressObject.getString("district_name")
                    val pincode = addressObject.getString("pincode")
                    val sStateId = addressObject.getString("state_id")
                    // A state_id that is not an integer, such as "" or "12a", falls back to 0
                    // instead of failing the whole order; "12" gives 12.
                    val stateId = try {
                        sStateId.toInt()
                    } catch (e: Exception) {
                        0
                    }

                    // The store name goes into the mobile_number slot, and ids the payload does
                    // not carry become 0. Screens reading a pickup order's Address must treat
                    // mobile_number as the store name.
                    Address(address_id = 0, address = storeAddress, country_id = 0, country_name = "",
                        state_id = stateId, state_name = "", district_id = 0, district_name = districtName,
                        taluka = taluka, mobile_number = storeName, name = "", pincode = pincode)
                } else {
                    // Only the first entry of the address array is used; an empty array throws,
                    // and the order never reaches the listener.
                    val addressObject = res.getJSONArray("address").getJSONObject(0)
                    val mobileNumber = addressObject.getString("mobile_number")
                    val addressLine = addressObject.getString("address")
                    val taluka = addressObject.getString("taluka")
                    val pincode = addressObject.getString("pincode")
                    val districtName = addressObject.getString("district_name")
                    val stateName = addressObject.getString("state_name")
                    val countryName = addressObject.getString("country_name")
                    val receiver = addressObject.getString("name")
                    val sStateId = addressObject.getString("state_id")
                    val stateId = try {
                        sStateId.toInt()
                    } catch (e: Exception) {
                        0
                    }

                    Address(address_id = 0, address = addressLine, country_id = 0, country_name = countryName,
                        state_id = stateId, state_name = stateName, district_id = 0, district_name = districtName,
                        taluka = taluka, mobile_number = mobileNumber, name = receiver, pincode = pincode)
                }

                // Return ids are gathered first so that each detail below can be marked returned
                // by a lookup in this list.
                val returnProductDetailIds = arrayListOf<String>()
                val returnProductsArray = res.getJSONArray("return")
                for (i in 0 until returnProductsArray.length()) {
                    val returnObject = returnProductsArray.getJSONObject(i)
                    val productDetailsId = returnObject.getString("product_details_id")
                    returnProductDetailIds.add(productDetailsId)
                }

                val detailsList = arrayListOf<OrderDetails>()
                val detailsArray = res.getJSONArray("details")
                for (i in 0 until detailsArray.length()) {
                    val detailsObject = detailsArray.getJSONObject(i)
                    val detailOrderId = detailsObject.getString("order_id")
                    val productDetailsId = detailsObject.getString("product_details_id")
                    val quantity = detailsObject.getString("quantity")
                    val unitPrice = detailsObject.getString("unit_price")
                    val discountRate = detailsObject.getString("discount_rate")
                    val discountAmount = detailsObject.getString("discount_amount")
                    val cgstRate = detailsObject.getString("cgst_rate")
                    val cgstAmount = detailsObject.getString("cgst_amount")
                    val sgstRate = detailsObject.getString("sgst_rate")
                    val sgstAmount = detailsObject.getString("sgst_amount")
                    val igstRate = detailsObject.getString("igst_rate")
                    val igstAmount = detailsObject.getString("igst_amount")
                    val detailTotalAmount = detailsObject.getString("total_amount")
                    val productName = detailsObject.getString("product_name")
                    val size = detailsObject.getString("size")
                    val unitName = detailsObject.getString("unit_name")
                    val brandName = detailsObject.getString("brand_name")
                    val productId = detailsObject.getString("product_id")
                    val isProductReturnable = detailsObject.getString("is_product_returnable")
                    // A payload without product_name_marathi still parses, with the English
                    // product name used in its place.
                    val productNameMarathi = if (detailsObject.has("product_name_marathi")) {
                        detailsObject.getString("product_name_marathi")
                    } else { productName }

                    // Only the exact text "1" counts as returnable; "true" or "01" give false.
                    val isReturnable = isProductReturnable.equals("1")
                    // A linear search over the return ids. For example, ids ["7"] mark only the
                    // detail whose product_details_id is "7".
                    val isInReturnProductIds = returnProductDetailIds.contains(productDetailsId)
                    detailsList.add(OrderDetails(order_id = detailOrderId, product_details_id = productDetailsId,
                        quantity = quantity, unit_price = unitPrice, discount_rate = discountRate,
                        discount_amount = discountAmount, cgst_rate = cgstRate, cgst_amount = cgstAmount,
                        sgst_rate = sgstRate, sgst_amount = sgstAmount, igst_rate = igstRate,
                        igst_amount = igstAmount, total_amount = detailTotalAmount, product_name = productName,
                        size = size, unit_name = unitName, brand_name = brandName, product_id = productId,
                        is_product_returnable = isReturnable, is_product_returned = isInReturnProductIds,
                        product_name_marathi = productNameMarathi))
                }

                val order = Order(order_id = orderId, order_number = orderNumber, customer_id = customerId,
                    delivery_address_id = deliveryAddressId, order_type = orderType, total_product_amount = totalProductAmount,
                    total_discount = totalDiscount, delivery_charges = deliveryCharges, total_amount = totalAmount,
                    order_date = orderDate, expected_delivery_date = expectedDeliveryDate, order_status = orderStatus,
                    payment_status = paymentStatus, actual_delivery_date = actualDeliveryDate, order_details_list = detailsList,
                    address = address)

                // Called inside the try, so a ParseException or any other error thrown by the
                // listener is caught and only printed.
                listener.onOrderResponse(order)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Both the key and the value of the only parameter go through Global.encrypt before the
     * request is built; showDialog is passed to ServerRequest unchanged.
     */
    fun sendRequest() {
        val params = HashMap<String, String>()
        params[Global.encrypt("order_id")] = Global.encrypt(order_id)
        val serverRequest = ServerRequest(context, activity, url, params, this, showDialog)
        serverRequest.execute()
    }
}
