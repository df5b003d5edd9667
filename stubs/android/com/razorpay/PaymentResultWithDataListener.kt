// Stand-in for Razorpay Checkout (com.razorpay:checkout), which no registry here serves: only the members this app calls.
package com.razorpay

/** Implemented by the activity that opened [Checkout], to hear how the payment ended. */
interface PaymentResultWithDataListener {
    fun onPaymentSuccess(rzpPaymentId: String?, paymentData: PaymentData?)

    fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?)
}
