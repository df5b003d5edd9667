/*
 * Callback receiving whether the product can be returned.
 */
package com.fennotro.ecommerce.system.requests

interface IsProductReturnableResponse {
    fun onIsProductReturnableResponse(status: Boolean)
}
