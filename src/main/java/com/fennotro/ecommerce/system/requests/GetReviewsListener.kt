/*
 * Callback receiving the parsed reviews, possibly empty or partial.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Review

interface GetReviewsListener {
    fun onReviewsResponse(review_list : ArrayList<Review>)
}
