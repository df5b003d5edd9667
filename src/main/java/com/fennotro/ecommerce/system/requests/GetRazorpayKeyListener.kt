/*
 * Callback that receives the unparsed reply text from a successful GetRazorpayKey request.
 */
package com.fennotro.ecommerce.system.requests

interface GetRazorpayKeyListener {
    fun onKeyResponse(key: String)
}
