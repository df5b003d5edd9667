/*
 * Callback receiving the parsed wallet transactions, which may be empty when parsing failed.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Wallet

import java.util.ArrayList

interface GetWalletTransactionsListener {
    fun onWalletTransactionsResponse(transaction_list: ArrayList<Wallet>)
}
