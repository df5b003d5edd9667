/*
 * Callback contract through which GetBanners delivers its parsed list of Banner objects.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Banner

interface GetBannersListener {
    fun onBannerResponse(banner_list: ArrayList<Banner>)
}
