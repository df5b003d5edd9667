/*
 * Holds one cart line as a serializable record; all fields are strings except total_stock, a
 * BigDecimal.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable
import java.math.BigDecimal

/**
 * Only offer_details_id and quantity are var, so only they can change after creation.
 */
data class CartItem(
    val product_details_id: String, var offer_details_id: String, var quantity: String, val size: String,
    val unit_price: String, val discount_rate: String, val unit_name: String, val measurement_unit: String, val product_id: String,
    val product_name: String, val product_name_marathi: String, val brand_id: String, val brand_name: String, val image: String,
    val cgst_rate: String, val igst_rate: String, val sgst_rate: String, val total_stock: BigDecimal
) : Serializable
