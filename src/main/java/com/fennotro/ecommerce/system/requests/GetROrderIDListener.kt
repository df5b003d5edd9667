/*
 * Callback receiving the r_order_id string read by GetROrderID.
 */
package com.fennotro.ecommerce.system.requests

interface GetROrderIDListener {
    fun onROrderIDResponse(r_order_id: String)
}
