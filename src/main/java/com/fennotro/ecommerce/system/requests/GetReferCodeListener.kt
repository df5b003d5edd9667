/*
 * Callback receiving either a refer code or the not-found response code.
 */
package com.fennotro.ecommerce.system.requests

interface GetReferCodeListener {
    fun onReferCodeResponse(refer_code: String)
}
