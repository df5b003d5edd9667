/*
 * Holds one delivery address as a serializable record whose toString builds its display text.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

data class Address(
    val address_id: Int, val address: String, val country_id: Int,
    val country_name: String, val state_id: Int, val state_name: String,
    val district_id: Int, val district_name: String, val taluka: String,
    val pincode: String, val mobile_number: String, val name: String
) : Serializable {
    override fun toString(): String {
        // Country and state are left out; the text has street, taluka, district and pincode, then
        // a mobile number line.
        var strAddress = "$address, $taluka, $district_name - $pincode" +
                "\nMobile No.: $mobile_number"
        // Only a non-empty name is put on its own first line.
        if (name != "") {
            strAddress = "$name\n$strAddress"
        }
        return strAddress
    }
}
