package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

// Dropdown list item model
data class SearchFilter (
    val id: String,
    val name: String,
    val type: String
): Serializable {
    /**
     * ArrayAdapter shows each item through toString, so id and type stay hidden.
     */
    override fun toString(): String {
        // Only the name is shown as the item's text
        return name
    }
}
