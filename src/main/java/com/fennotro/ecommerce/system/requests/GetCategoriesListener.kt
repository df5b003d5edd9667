/*
 * Callback through which GetCategories hands over its parsed Category list.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Category

interface GetCategoriesListener {
    fun onCategoryResponse(category_list: ArrayList<Category>)
}
