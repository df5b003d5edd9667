/*
 * Forwards load-more events to a SubCategoriesActivity's addMoreItems.
 */
package com.fennotro.ecommerce.activity

import com.fennotro.ecommerce.system.adapters.OnLoadMoreListener

class SubCategoriesLoadMoreListener : OnLoadMoreListener {
    /**
     * Must be assigned before onLoadMore runs, or the lateinit access throws.
     */
    lateinit var activity: SubCategoriesActivity

    override fun onLoadMore() {
        activity.addMoreItems()
    }
}
