/*
 * Callback receiving the parsed recharge count, 0 when the reply was unreadable.
 */
package com.fennotro.ecommerce.system.requests

interface GetRechargeCountListener {
    fun onRechargeCountResponse(count: Int)
}
