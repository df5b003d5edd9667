/*
 * Callback receiving the product count, or 0 on unparseable replies.
 */
package com.fennotro.ecommerce.system.requests

interface GetProductsCountListener {
    fun onProductsCountResponse(count: Int)
}
