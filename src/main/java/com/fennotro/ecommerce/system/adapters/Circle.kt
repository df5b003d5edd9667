/*
 * Pairs a circle's name and code; it is Serializable, and toString returns the name.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

data class Circle(val circle_name: String, val circle_code: String) : Serializable {
    override fun toString(): String {
        return circle_name
    }
}
