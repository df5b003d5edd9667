/*
 * Receives a promocode verdict with the code and message echoed back.
 */
package com.fennotro.ecommerce.system.requests

interface CheckPromocodeListener {
    fun onCheckPromocodeResponse(status: Boolean, promocode: String, promocode_message: String)
}
