/*
 * Callback for GetCategorySubCategories. It receives the category id of the request together with
 * the parsed list, which may be empty.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.SubCategory

/**
 * Like GetSubCategoriesListener, but echoes the requested category_id with the list.
 */
interface GetCategorySubCategoriesListener {
    fun onSubCategoryResponse(
        category_id: String,
        sub_category_list: ArrayList<SubCategory>
    )
}
