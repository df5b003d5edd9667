/*
 * Callback for GetOperator, receiving operators parsed from the reply.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Operator

interface GetOperatorListener {
    fun onOperatorResponse(operator_list: ArrayList<Operator>)
}
