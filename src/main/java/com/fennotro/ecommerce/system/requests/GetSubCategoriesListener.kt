/*
 * Callback receiving the parsed sub-categories, possibly empty or partial.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.SubCategory

interface GetSubCategoriesListener {
    fun onSubCategoryResponse(sub_category_list : ArrayList<SubCategory>)
}
