/*
 * Callback for GetOfferWalletBalance, receiving the balance reply as raw text.
 */
package com.fennotro.ecommerce.system.requests

interface GetOfferWalletBalanceListener {
    fun onOfferBalanceResponse(balance: String)
}
