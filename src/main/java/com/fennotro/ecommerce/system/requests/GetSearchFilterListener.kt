/*
 * Callback receiving the parsed search filters, possibly empty or partial.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.SearchFilter

interface GetSearchFilterListener {
    fun onSearchResponse(search_filter_list : ArrayList<SearchFilter>)
}
