/*
 * Callback that receives true when wishlist removal succeeded and false when it failed.
 */
package com.fennotro.ecommerce.system.requests

interface RemoveFromWishlistResponse {
    fun onRemoveWishlistResponse (status: Boolean)
}
