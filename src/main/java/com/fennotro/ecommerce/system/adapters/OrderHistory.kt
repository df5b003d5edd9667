/*
 * Holds one past order: header fields kept as Strings, its delivery Address and an ArrayList of
 * OrderHistoryDetails line items.
 */
package com.fennotro.ecommerce.system.adapters

/**
 * Unlike OrderDetails, this is not Serializable, and the mutable ArrayList lets any holder change
 * the items.
 */
data class OrderHistory(val order_id: String, val order_number: String, val order_date: String,
                        val order_status: String, val actual_delivery_date: String, val total_amount: String,
                        val delivery_address_id: String, val delivery_address: Address,
                        val delivery_charges: String,
                        val order_history_details_list: ArrayList<OrderHistoryDetails>,
                        val order_type: String)
