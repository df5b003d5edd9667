/*
 * Callback through which GetCurrentOrders delivers the parsed current orders.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.CurrentOrder

interface GetCurrentOrdersListener {
    fun onCurrentOrdersResponse(orders_list: ArrayList<CurrentOrder>)
}
