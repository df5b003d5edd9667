/*
 * Holds one line item of an order. Quantity, price, discount and tax values are all kept as
 * Strings, and two Booleans track return eligibility and status. It is Serializable.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

data class OrderDetails(val order_id: String, val product_details_id: String, val quantity: String,
                        val unit_price: String, val discount_rate: String, val discount_amount: String,
                        val cgst_rate: String, val cgst_amount: String, val sgst_rate: String,
                        val sgst_amount: String, val igst_rate: String, val igst_amount: String,
                        val total_amount: String, val product_name: String, val size: String,
                        val unit_name: String, val brand_name: String, val product_id: String,
                        val is_product_returnable: Boolean, val is_product_returned: Boolean,
                        val product_name_marathi:String) : Serializable {

    /**
     * This replaces the data class's generated toString, so any code that turns this object into
     * text gets only the product name instead of every field.
     */
    override fun toString(): String {
        return product_name
    }
}
