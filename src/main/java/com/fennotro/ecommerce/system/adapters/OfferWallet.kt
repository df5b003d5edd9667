/*
 * Holds one wallet transaction row, with amounts and date as strings.
 */
package com.fennotro.ecommerce.system.adapters

data class OfferWallet(
    val transaction_date: String,
    val credit: String,
    val debit: String,
    val balance: String,
    val remark: String
)
