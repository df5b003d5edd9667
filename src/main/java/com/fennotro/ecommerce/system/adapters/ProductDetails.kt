/*
 * Holds one sellable variant of a product, keeping prices and rates as strings that are parsed
 * where they are used.
 */
package com.fennotro.ecommerce.system.adapters

import com.fennotro.ecommerce.system.MeasurementUnits

import java.math.BigDecimal

data class ProductDetails(
    val product_details_id: String,
    val size: String,
    val unit_price: String,
    val discount_rate: String,
    val unit_name: String,
    val measurement_unit: String,
    var cart_quantity: Int,
    val offer_details_id: String,
    val offer_discount_rate: String,
    val total_stock: BigDecimal
) {

    /**
     * Gives the size label, e.g. "0.50" becomes "0.5" plus the unit's short name. An unparsable
     * size shows as 0.
     */
    override fun toString(): String {
        val size = try {
            BigDecimal(size)
        } catch (e: Exception) {
            BigDecimal.ZERO
        }

        return size.stripTrailingZeros().toPlainString() + " " + MeasurementUnits.getShortName(unit_name)
    }
}
