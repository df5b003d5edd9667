/*
 * Pairs an order status with its status_date, as a plain class without data-class equals or
 * toString.
 */
package com.fennotro.ecommerce.system.adapters

class CurrentOrderDetails(
    val status_date: String,
    val order_status: String,
)
