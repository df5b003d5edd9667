/*
 * Each code is exposed through a getter that returns a constant, so callers compare a banner's
 * number against these names.
 */
package com.fennotro.ecommerce.system

/**
 * Numeric banner type codes 1 to 7.
 */
object BannerType {
    val PRODUCT: Int
        get() = 1

    val CATEGORY: Int
        get() = 2

    val SUB_CATEGORY: Int
        get() = 3

    val BRAND: Int
        get() = 4

    val MOBILE: Int
        get() = 5

    val DTH: Int
        get() = 6

    val ELECTRICITY: Int
        get() = 7
}
