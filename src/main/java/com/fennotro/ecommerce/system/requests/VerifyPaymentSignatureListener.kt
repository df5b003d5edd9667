/*
 * Callback that receives true when the payment signature was verified and false when verification
 * failed.
 */
package com.fennotro.ecommerce.system.requests

interface VerifyPaymentSignatureListener {
    fun onVerifyResponse (status: Boolean)
}
