// Stand-in for OtpView by mukesh (com.mukesh), which no registry here serves: only the members this app calls.
package com.mukesh

/** Told the code once an [OtpView] holds its full length of characters. */
fun interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}
