package com.fennotro.ecommerce.system.adapters

// SubCategory's model
data class SubCategory (
    val sub_category_id: String,
    val sub_category_name: String,
    val sub_category_image: String
){
    /**
     * ArrayAdapter renders items via toString, so this sets the dropdown text.
     */
    override fun toString(): String {
        return sub_category_name // To display `sub_category_name` in Dropdown
    }
}
