/*
 * Callback through which GetCircle delivers its parsed list of Circle objects.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Circle

interface GetCircleListener {
    fun onCircleResponse(circle_list: ArrayList<Circle>)
}
