/*
 * Callback for GetCustomerRating, receiving status, formatted rating and review text.
 */
package com.fennotro.ecommerce.system.requests

interface GetCustomerRatingListener {
    fun onCustomerRatingResponse(
        status: Boolean,
        rating: String,
        review: String
    )
}
