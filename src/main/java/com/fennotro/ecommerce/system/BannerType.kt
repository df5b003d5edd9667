package com.fennotro.ecommerce.system

/**
 * Numeric banner type codes 1 to 7. PRODUCT is a property; the others are getter functions.
 */
object BannerType {
    val PRODUCT: Int
        get() = 1

    fun getCATEGORY(): Int {
        return 2
    }

    fun getSUB_CATEGORY(): Int {
        return 3
    }

    fun getBRAND(): Int {
        return 4
    }

    fun getMOBILE(): Int {
        return 5
    }

    fun getDTH(): Int {
        return 6
    }

    fun getELECTRICITY(): Int {
        return 7
    }
}
