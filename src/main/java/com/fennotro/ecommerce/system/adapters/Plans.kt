/*
 * A serializable plan record whose id, description and recharge amount are all strings.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

data class Plans(
    val id: String,
    val description: String,
    val recharge_amount: String,
): Serializable
