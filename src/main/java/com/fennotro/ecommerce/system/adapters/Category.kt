/*
 * Holds a category's id, name and image; toString returns only the name.
 */
package com.fennotro.ecommerce.system.adapters

data class Category(val category_id: String, val category_name: String, val category_img: String) {
    override fun toString(): String {
        return category_name
    }
}
