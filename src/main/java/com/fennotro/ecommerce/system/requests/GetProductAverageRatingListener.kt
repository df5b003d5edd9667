/*
 * Callback that receives the rounded average rating as display text.
 */
package com.fennotro.ecommerce.system.requests

interface GetProductAverageRatingListener {
    fun onRatingResponse(rating: String)
}
