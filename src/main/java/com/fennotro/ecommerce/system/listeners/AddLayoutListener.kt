/*
 * Callback for a layout click carrying product, offer and quantity strings.
 */
package com.fennotro.ecommerce.system.listeners

interface AddLayoutListener {
    fun onAddLayoutClickListener(product_details_id: String, offer_details_id: String, quantity: String)
}
