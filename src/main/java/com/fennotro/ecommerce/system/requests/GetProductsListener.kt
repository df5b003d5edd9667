/*
 * Callback receiving the product list built by GetProducts, possibly empty.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Product
import java.util.ArrayList

interface GetProductsListener {
    fun onProductsResponse(products_list: ArrayList<Product>)
}
