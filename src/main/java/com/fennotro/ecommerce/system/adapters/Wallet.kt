package com.fennotro.ecommerce.system.adapters

// Wallet transaction row model
data class Wallet (
    val transaction_date: String,
    val credit: String,
    val debit: String,
    val balance: String,
    val transaction_number: String,
    val remark: String
)
