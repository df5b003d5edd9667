/*
 * Holds two compile-time string constants that callers compare by these names.
 */
package com.fennotro.ecommerce.system

object Flavors {

    const val UNIQUE_STORE = "grocery_app"
    const val GET_MY_KIRANA = "get_my_kirana"
}
