/*
 * Callback for GetFlatOffer; money values arrive as BigDecimal and products as newline-separated
 * lines.
 */
package com.fennotro.ecommerce.system.requests

import java.math.BigDecimal

interface GetFlatOfferListener {
    fun onFlatOfferResponse(
        status: Boolean,
        title: String,
        min_amount: BigDecimal,
        from_date: String,
        to_date: String,
        banner: String,
        balance: BigDecimal,
        description: String,
        amount: BigDecimal,
        products: String
    )
}
