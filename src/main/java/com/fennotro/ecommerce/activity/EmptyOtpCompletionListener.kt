/*
 * Supplies an OTP completion listener that ignores every completed entry.
 */
package com.fennotro.ecommerce.activity

import com.mukesh.OnOtpCompletionListener

object EmptyOtpCompletionListener : OnOtpCompletionListener {
    override fun onOtpCompleted(otp: String) {
        // do nothing
    }
}
