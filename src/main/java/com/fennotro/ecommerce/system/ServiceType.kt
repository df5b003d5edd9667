/*
 * String names for service types, such as "Prepaid-Mobile" and "DTH", each returned by a getter.
 */
package com.fennotro.ecommerce.system

object ServiceType {
    val PREPAID_MOBILE: String
        get() = "Prepaid-Mobile"

    val POSTPAID_MOBILE: String
        get() = "Postpaid-Mobile"

    val DTH: String
        get() = "DTH"

    val ELECTRICITY: String
        get() = "Electricity"
}
