/*
 * A one-method callback that implementers run to load more items.
 */
package com.fennotro.ecommerce.system.adapters

interface OnLoadMoreListener {
    fun onLoadMore()
}
