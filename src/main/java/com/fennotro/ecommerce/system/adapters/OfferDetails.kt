/*
 * Holds one product offer's details, mostly as strings, as a single serializable object.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable
import java.math.BigDecimal

/**
 * All fields are strings except cart_quantity, the only mutable field, and total_stock.
 */
data class OfferDetails(
    val offer_details_id: String,
    val product_details_id: String,
    val offer_id: String,
    val discount_rate: String,
    val size: String,
    val unit_price: String,
    val measurement_unit: String,
    val unit_name: String,
    val product_name: String,
    val product_name_marathi: String,
    val brand_id: String,
    val brand_name: String,
    val image: String,
    val product_id: String,
    val description: String,
    val avg_rating: String,
    var cart_quantity: Int,
    val total_stock: BigDecimal
) : Serializable
