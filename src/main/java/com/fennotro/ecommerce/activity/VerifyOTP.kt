/*
 * Runs the screen where the user enters a six-digit OTP sent to their email or mobile number
 * during password recovery, and passes it on to the new-password screen. onCreate starts SMS User
 * Consent listening, registers the receiver, starts a 60-second resend countdown and fills in the
 * destination from the launching intent. When a message arrives, the receiver opens the consent
 * prompt, and onActivityResult copies the first six-digit run from the message into the OtpView. A
 * resend request replaces customerId with the one the server returns and restarts the countdown.
 * The Status result from NewPassword is passed back to the caller before this screen closes.
 */
package com.fennotro.ecommerce.activity

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.mukesh.OtpView
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONObject
import java.util.regex.Matcher
import java.util.regex.Pattern
import ticker.views.com.ticker.widgets.circular.timer.callbacks.CircularViewCallback
import ticker.views.com.ticker.widgets.circular.timer.view.CircularView

class VerifyOTP : AppCompatActivity(), ServerResponseListener {

    /**
     * Holds the last validated code; it is set just before NewPassword is launched.
     */
    private var otp: String = ""
    private var mobileNumber: String = ""
    private var emailId: String = ""
    private var customerId: String = ""

    /**
     * The two request codes must differ, because onActivityResult tells the two child results
     * apart only by them.
     */
    private val newPasswordRequestCode = 6841
    private val smsConsentRequestCode = 2

    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)

        // Passing null as the sender lets a message from any sender trigger the consent flow.
        SmsRetriever.getClient(this).startSmsUserConsent(null)

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The broadcast is only accepted from a sender holding SmsRetriever.SEND_PERMISSION;
        // onDestroy must unregister this receiver.
        registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)

        val spannableString = SpannableString(resources.getString(R.string.resend_otp))
        // The underline covers the whole string, from index 0 to its length.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tvResendOTP).setText(spannableString)

        startResendTimer()

        // All three extras must be present; if any one is missing, all three fields stay "" and
        // the layout's default texts remain.
        if (intent.hasExtra("Mobile") && intent.hasExtra("Email") && intent.hasExtra("CustomerID")) {
            mobileNumber = intent.getStringExtra("Mobile")!!
            emailId = intent.getStringExtra("Email")!!
            customerId = intent.getStringExtra("CustomerID")!!
            // Email takes precedence: a non-empty emailId is shown even when a mobile number was
            // also passed, and the country code is hidden.
            if (emailId != "") {
                findViewById<TextView>(R.id.page_title).setText(R.string.otp_has_been_sent_to_your_email_id)
                findViewById<TextView>(R.id.country_code).visibility = View.GONE
                findViewById<TextView>(R.id.tvMobileNumber).setText(emailId)
            } else {
                findViewById<TextView>(R.id.page_title).setText(R.string.otp_has_been_sent_to_your_mobile_number)
                findViewById<TextView>(R.id.country_code).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvMobileNumber).setText(mobileNumber)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsVerificationReceiver)
    }

    fun onGoClick(view: View) {
        var valid = true
        // Input is trimmed before checking, so " 123456 " passes, while "12345" gets the
        // invalid-OTP message instead of the empty one.
        if (findViewById<OtpView>(R.id.otp_view).text.toString().trim() == "") {
            valid = false
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_enter_otp))
            findViewById<OtpView>(R.id.otp_view).requestFocus()
        } else if (findViewById<OtpView>(R.id.otp_view).text.toString().trim().length != 6) {
            valid = false
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_enter_valid_otp))
            findViewById<OtpView>(R.id.otp_view).requestFocus()
        }

        if (valid) {
            // The OTP goes on with the new password, and the server checks it there.
            otp = findViewById<OtpView>(R.id.otp_view).text.toString().trim()
            val intent = Intent(this, NewPassword::class.java)
            intent.putExtra("CustomerID", customerId)
            intent.putExtra("OTP", otp)
            // The result returns through onActivityResult under newPasswordRequestCode.
            Global.startActivityForResult(this, intent, newPasswordRequestCode)
        }
    }

    fun onResendOTPClick(view: View) {
        val parameters: HashMap<String, String> = HashMap()
        // Both keys and values go through Global.encrypt, and both fields are always sent, even
        // when one of them is empty.
        parameters.put(Global.encrypt("email_id"), Global.encrypt(emailId))
        parameters.put(Global.encrypt("mobile_number"), Global.encrypt(mobileNumber))
        val request = ServerRequest(
            this,
            this,
            URLPaths.FORGOT_PASSWORD,
            parameters,
            this,
            true
        )
        request.execute()
    }

    /**
     * When error is true, nothing is shown here.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // The response is compared as text with the code's string form. The message is chosen
            // by emailId first, so nothing is shown if both fields are empty.
            if (response == ResponseCodes.NO_RECORD_FOUND.toString()) {
                if (emailId != "")
                    Global.showDefaultSnackbar(
                        this,
                        resources.getString(R.string.email_id_does_not_exists)
                    )
                else if (mobileNumber != "")
                    Global.showDefaultSnackbar(
                        this,
                        resources.getString(R.string.mobile_number_does_not_exists)
                    )
            } else {
                try {
                    val jsonObject = JSONObject(response)
                    val newCustomerId = jsonObject.getString("customer_id")
                    // The new ID replaces the old one, so a later onGoClick sends the customer ID
                    // from the latest resend to NewPassword.
                    customerId = newCustomerId
                    startResendTimer()
                } catch (e: Exception) {
                    // On a parse failure or a missing key, the timer is not restarted, so the
                    // resend link stays visible.
                    e.printStackTrace()
                    Global.showDefaultSnackbar(this, resources.getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Hides the resend link and shows a 60-second countdown. Its finish callback swaps them back,
     * and a cancelled countdown changes nothing.
     */
    fun startResendTimer() {
        findViewById<LinearLayout>(R.id.resendOTPLayout).visibility = View.GONE
        findViewById<CircularView>(R.id.circular_view_with_timer).visibility = View.VISIBLE

        val builder = CircularView.OptionsBuilder()
            .shouldDisplayText(true)
            .setCounterInSeconds(60L)
            .setCircularViewCallback(object: CircularViewCallback {
                override fun onTimerFinish() {
                    findViewById<CircularView>(R.id.circular_view_with_timer).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.resendOTPLayout).visibility = View.VISIBLE
                }

                override fun onTimerCancelled() {}
            })

        findViewById<CircularView>(R.id.circular_view_with_timer).setOptions(builder)
        findViewById<CircularView>(R.id.circular_view_with_timer).startTimer()
    }

    private val smsVerificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
                val extras = intent.extras
                // Assumes the extras carry a Status.
                val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)

                        try {
                            // This opens the system prompt that asks the user to share the
                            // message; the answer returns under smsConsentRequestCode.
                            startActivityForResult(consentIntent!!, smsConsentRequestCode)
                        } catch (e: ActivityNotFoundException) {
                            Global.showSnackbar(this@VerifyOTP, resources.getString(R.string.failed_to_retrieve_otp))
                        }
                    }

                    // Other status codes are ignored.
                    CommonStatusCodes.TIMEOUT -> {
                        Global.showSnackbar(this@VerifyOTP, resources.getString(R.string.failed_to_retrieve_otp_timeout_error))
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == newPasswordRequestCode) {
            // If NewPassword is cancelled or returns no data, this screen stays open.
            if (resultCode == RESULT_OK && data != null) {
                val status = data.getBooleanExtra("Status", false)
                val intent = Intent(this, ForgotPassword::class.java)
                // A missing Status extra is passed on as false.
                intent.putExtra("Status", status)
                setResult(RESULT_OK, intent)
                finish()
            }
        } else if (requestCode == smsConsentRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)!!
                // Take the first six-digit number in the message as the OTP
                val pattern: Pattern = Pattern.compile("(\\d{6})")
                val matcher: Matcher = pattern.matcher(message)
                var finalOtp = ""
                if (matcher.find()) {
                    finalOtp = matcher.group(0)!!
                }
                // If no six-digit run is found, the field is set to an empty string.
                findViewById<OtpView>(R.id.otp_view).setText(finalOtp)
            } else {
                // Any result other than OK with data, including the user declining consent, shows
                // the permission-denied message.
                Global.showSnackbar(this, resources.getString(R.string.permission_denied))
            }
        }
    }
}
