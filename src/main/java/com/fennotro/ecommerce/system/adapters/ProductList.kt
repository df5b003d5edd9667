/*
 * Wraps a list whose elements are of this same class.
 */
package com.fennotro.ecommerce.system.adapters

data class ProductList(
    val productList: ArrayList<ProductList>
)
