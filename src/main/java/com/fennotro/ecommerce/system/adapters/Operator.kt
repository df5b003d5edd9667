/*
 * Pairs an operator's name with its code; toString returns only the name.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

data class Operator(val operator_name: String, val operator_code: String) : Serializable {
    override fun toString(): String {
        return operator_name
    }
}
