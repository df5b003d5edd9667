/*
 * Integer codes for payment types: 1 for ONLINE and 2 for WALLET.
 */
package com.fennotro.ecommerce.system

object PaymentType {
    val ONLINE: Int
        get() = 1

    val WALLET: Int
        get() = 2
}
