/*
 * Callback receiving whether charges exist, plus the raw charge and flat-percent strings.
 */
package com.fennotro.ecommerce.system.requests

interface GetCancellationChargesListener {
    fun onChargesResponse(status: Boolean, charges: String, is_flat_percent: String)
}
