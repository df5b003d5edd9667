/*
 * One customer review; the rating is held as a String like the other fields.
 */
package com.fennotro.ecommerce.system.adapters

data class Review(val date: String, val customer_name: String, val rating: String, val review: String)
