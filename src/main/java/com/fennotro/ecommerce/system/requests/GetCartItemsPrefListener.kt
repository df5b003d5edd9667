/*
 * Callback contract for receiving a list of CartItem objects.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.CartItem

interface GetCartItemsPrefListener {
    fun onCartItemsPrefResponse(cart_list: ArrayList<CartItem>)
}
