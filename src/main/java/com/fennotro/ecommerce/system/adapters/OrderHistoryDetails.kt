/*
 * Holds one order line item as strings. The history adapter parses the numeric fields to
 * BigDecimal, treating unparsable text as zero.
 */
package com.fennotro.ecommerce.system.adapters

data class OrderHistoryDetails(
    val product_details_id: String,
    val product_name: String,
    val size: String,
    val unit_name: String,
    val quantity: String,
    val unit_price: String,
    val discount_amount: String,
    val cgst_amount: String,
    val sgst_amount: String,
    val igst_amount: String,
    val product_name_marathi: String,
)
