/*
 * Receives whether adding a product to the wishlist succeeded.
 */
package com.fennotro.ecommerce.system.requests

interface AddToWishlistResponse {
    fun onAddToWishlistResponse(status: Boolean)
}
