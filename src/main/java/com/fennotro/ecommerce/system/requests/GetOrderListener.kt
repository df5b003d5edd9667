/*
 * Callback for GetOrder; it may throw ParseException, which GetOrder catches and prints.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Order
import java.text.ParseException

interface GetOrderListener {
    @Throws(ParseException::class)
    fun onOrderResponse(order: Order)
}
