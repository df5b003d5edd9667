/*
 * Callback that receives whether all quantities are within their caps, plus the offending products
 * separated by newlines.
 */
package com.fennotro.ecommerce.system.requests

interface ValidateMaxQtyListener {
    fun onValidateResponse(status: Boolean, products_string: String)
}
