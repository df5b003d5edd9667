/*
 * Callback that receives the wallet balance as the server's raw response text.
 */
package com.fennotro.ecommerce.system.requests

interface GetWalletBalanceListener {
    fun onBalanceResponse(balance: String)
}
