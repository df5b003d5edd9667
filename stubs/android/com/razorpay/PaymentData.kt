// Stand-in for Razorpay Checkout (com.razorpay:checkout), which no registry here serves: only the members this app calls.
package com.razorpay

/** What a payment result carries: the Razorpay order id, payment id and signature. */
class PaymentData(
    var orderId: String? = null,
    var paymentId: String? = null,
    var signature: String? = null,
)
