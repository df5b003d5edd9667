/*
 * Callback receiving a payment status such as SUCCESS or FAILURE, plus a message.
 */
package com.fennotro.ecommerce.system.requests

interface RechargeBillPaymentResponse {
    fun onResponse(status: String, msg: String)
}
