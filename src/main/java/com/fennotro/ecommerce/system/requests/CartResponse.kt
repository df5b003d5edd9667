/*
 * Receives a cart change result and the product id it concerns.
 */
package com.fennotro.ecommerce.system.requests

interface CartResponse {
    fun onCartResponse(status: Boolean, product_details_id: String)
}
