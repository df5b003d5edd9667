/*
 * Holds one catalogue product, with its size variants in details and an average rating kept as
 * text.
 */
package com.fennotro.ecommerce.system.adapters

data class Product (
    val product_id : String,
    val product_name : String,
    val product_name_marathi : String,
    val brand_id : String,
    val brand_name : String,
    val image : String,
    val description : String,
    var details : ArrayList<ProductDetails>,
    var avg_rating : String
) {
    /**
     * Returning product_name means that anywhere a Product is turned into text, such as a default
     * list row, shows the name.
     */
    override fun toString(): String {
        return product_name
    }
}
