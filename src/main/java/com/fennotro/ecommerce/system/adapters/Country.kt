/*
 * Holds a country's id and name; toString returns only the name.
 */
package com.fennotro.ecommerce.system.adapters

data class Country(val country_id: String, val country_name: String) {
    override fun toString(): String {
        return country_name
    }
}
