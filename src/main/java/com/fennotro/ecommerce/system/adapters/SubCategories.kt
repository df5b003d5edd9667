package com.fennotro.ecommerce.system.adapters

import java.util.ArrayList

// Holds a category ID together with its sub-categories
data class SubCategories (
    val category_id: String,
    var sub_category_list: ArrayList<SubCategory>
)
