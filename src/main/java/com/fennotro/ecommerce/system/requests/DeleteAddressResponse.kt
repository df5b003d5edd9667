/*
 * Receives whether deleting an address succeeded.
 */
package com.fennotro.ecommerce.system.requests

interface DeleteAddressResponse {
    fun onDeleteAddressResponse(status: Boolean)
}
