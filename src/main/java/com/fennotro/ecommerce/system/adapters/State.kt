package com.fennotro.ecommerce.system.adapters

// State model
data class State (
    val state_id: String,
    val state_name: String
){
    /**
     * ArrayAdapter renders items via toString, so this sets the dropdown text.
     */
    override fun toString(): String {
        return state_name // To display `state_name` in Dropdown
    }
}
