/*
 * Carries a banner's id, image and type, all as strings.
 */
package com.fennotro.ecommerce.system.adapters

data class Banner(
    val banner_id: String, val banner_image: String, val type: String
)
