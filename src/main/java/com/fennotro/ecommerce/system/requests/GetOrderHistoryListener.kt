/*
 * Callback that receives the orders parsed by GetOrderHistory, which may be an empty or partial
 * list.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.OrderHistory
import java.util.ArrayList

interface GetOrderHistoryListener {
    fun onOrderHistoryResponse(orders_list: ArrayList<OrderHistory>)
}
