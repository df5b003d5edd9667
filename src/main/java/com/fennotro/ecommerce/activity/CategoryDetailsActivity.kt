/*
 * Shows the sub categories of one category in a grid. onCreate reads the category id and name from
 * the intent extras, shows a shimmer placeholder and requests that category's sub categories.
 * onSubCategoryResponse then swaps the placeholder for the grid and hands the list to a
 * SubCategoryAdapter.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.facebook.shimmer.ShimmerFrameLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.adapters.SubCategory
import com.fennotro.ecommerce.system.adapters.SubCategoryAdapter
import com.fennotro.ecommerce.system.requests.GetSubCategories
import com.fennotro.ecommerce.system.requests.GetSubCategoriesListener
import com.fennotro.ecommerce.system.server_request.URLPaths

class CategoryDetailsActivity : BaseActivity(), GetSubCategoriesListener {

    /**
     * Stays empty until it is read from the CategoryID extra.
     */
    private var categoryId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_details)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // Unless both extras are present, no request is sent and the views keep the visibility set
        // by the layout.
        if (intent.hasExtra("CategoryID") && intent.hasExtra("CategoryName")) {
            categoryId = intent.getStringExtra("CategoryID")!!
            findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("CategoryName")

            findViewById<GridView>(R.id.gvCategories).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_sub_category_view).visibility = View.VISIBLE
            GetSubCategories(this, this, URLPaths.SUB_CATEGORY, categoryId, this, false).sendRequest()
        }
    }

    override fun onSubCategoryResponse(sub_category_list: ArrayList<SubCategory>) {
        findViewById<GridView>(R.id.gvCategories).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_sub_category_view).visibility = View.GONE

        // A new adapter is built on each reply and replaces any earlier one on the grid.
        val subCategoryAdapter = SubCategoryAdapter(this, this, R.layout.sub_category_view_1, sub_category_list)
        findViewById<GridView>(R.id.gvCategories).adapter = subCategoryAdapter
    }
}
