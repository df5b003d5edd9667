/*
 * Callback for GetDistricts, receiving districts parsed from the reply.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.District

interface GetDistrictsListener {
    fun onDistrictsResponse(district_list: ArrayList<District>)
}
