/*
 * Callback receiving a fully parsed Profile from GetProfile.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Profile

interface GetProfileListener {
    fun onProfileResponse(profile: Profile)
}
