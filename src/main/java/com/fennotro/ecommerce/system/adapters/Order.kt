/*
 * Models one order as a serializable value; amounts and dates are kept as strings, line items as
 * an OrderDetails list, and the address may be null.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

/**
 * Serializing an Order also writes each OrderDetails and the address, so both types must be
 * Serializable or writing throws NotSerializableException.
 */
data class Order(
    val order_id: String,
    val order_number: String,
    val customer_id: String,
    val delivery_address_id: String,
    val order_type: String,
    val total_product_amount: String,
    val total_discount: String,
    val delivery_charges: String,
    val total_amount: String,
    val order_details_list : ArrayList<OrderDetails>,
    val order_date : String,
    val expected_delivery_date : String,
    val order_status : String,
    val payment_status : String,
    val actual_delivery_date: String,
    val address : Address?
) : Serializable
