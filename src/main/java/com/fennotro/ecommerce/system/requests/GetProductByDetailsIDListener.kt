/*
 * Callback receiving a requested details ID and its CartItem, or null.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.CartItem

interface GetProductByDetailsIDListener {
    fun onProductDetailsResponse(product_details_id: String, cart_item: CartItem?)
}
