/*
 * Pairs a district id with its name; toString yields the name for display.
 */
package com.fennotro.ecommerce.system.adapters

data class District(val district_id: String, val district_name: String) {
    override fun toString(): String = district_name
}
