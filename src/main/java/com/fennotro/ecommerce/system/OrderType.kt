/*
 * Integer codes for how an order is placed: 1, 2 and 3.
 */
package com.fennotro.ecommerce.system

object OrderType {
    val ONLINE: Int
        get() = 1

    val COD: Int
        get() = 2

    val STORE_PICKUP: Int
        get() = 3
}
