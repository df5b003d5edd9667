/*
 * Callback that receives whether the offer applies and a newline-separated list of excluded
 * products.
 */
package com.fennotro.ecommerce.system.requests

interface ValidateFlatOfferListener {
    fun onValidateResponse(status: Boolean, products_string: String)
}
