/*
 * Callback reporting a product detail's cart quantity together with its id.
 */
package com.fennotro.ecommerce.system.requests

interface GetCartQuantityListener {
    fun onQuantityResponse(product_details_id: String, quantity: Int)
}
