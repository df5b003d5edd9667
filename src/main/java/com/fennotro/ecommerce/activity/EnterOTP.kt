/*
 * Runs the OTP entry screen for phone login. It asks the SMS User Consent API for an incoming SMS,
 * fills the OTP box with the first six-digit run from a message the user agrees to share, and
 * sends the entered code to the login endpoint. Each request sets requestType before it executes,
 * and onResponse reads that field to decide whether a reply answers a resend or a login. A
 * 60-second circular timer hides the resend link until it finishes and restarts after each
 * accepted resend. A successful login stores encrypted customer details in shared preferences and
 * opens the home screen.
 */
package com.fennotro.ecommerce.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.iid.FirebaseInstanceId
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.ConnectivityClass
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import app.listeners.OtpTokenCompleteListener
import kotlinx.android.synthetic.main.activity_enter_otp.*
import org.json.JSONObject
import ticker.views.com.ticker.widgets.circular.timer.callbacks.CircularViewCallback
import ticker.views.com.ticker.widgets.circular.timer.view.CircularView
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

class EnterOTP : AppCompatActivity(), ServerResponseListener {

    private val consentList: ArrayList<String> = arrayListOf()
    /**
     * The request methods and onResponse share this field. Its initial value 0 matches neither
     * request type, so onResponse handles nothing until a request has set it.
     */
    var requestType = 0
    /**
     * Holds the trimmed code that onGoClick validated, for the login request.
     */
    var otp = ""
    /**
     * Filled from the launching intent and sent with the login request.
     */
    var invitation_code = ""
    private val resendOtpRequestType = 1
    val loginRequestType = 2

    /**
     * Links the consent dialog that the receiver launches to the matching branch in
     * onActivityResult.
     */
    private val smsConsentRequestCode: Int = 2

    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Receives the SMS_RETRIEVED_ACTION broadcast that startSmsUserConsent arms. Status codes
     * other than SUCCESS and TIMEOUT are ignored.
     */
    private val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context,intent: Intent) {
            if (intent.action
                == SmsRetriever.SMS_RETRIEVED_ACTION) {
                val extras = intent.extras
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

                when(smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // The consent intent opens the system dialog that asks the user to share
                        // the SMS. Its result comes back through onActivityResult under
                        // smsConsentRequestCode.
                        val consentIntent = extras
                            .getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try {
                            startActivityForResult(consentIntent, smsConsentRequestCode)
                        } catch (e: ActivityNotFoundException) {
                            val message = resources.getString(R.string.failed_to_retrieve_otp)
                            Global.showSnackbar(this@EnterOTP, message)
                        }
                    }
                    // TIMEOUT means no SMS arrived within the retriever's waiting period.
                    CommonStatusCodes.TIMEOUT -> {
                        val message = resources.getString(R.string.failed_to_retrieve_otp_timeout_error)
                        Global.showSnackbar(this@EnterOTP, message)
                    }
                }
            }
        }
    }

    /**
     * Hides the resend link and shows a 60-second countdown. The link returns only when
     * onTimerFinish runs, so another code cannot be requested before then.
     */
    fun startResendCountdown() {
        resendOTPLayout.visibility = View.GONE
        circular_view_with_timer.visibility = View.VISIBLE

        circular_view_with_timer.setOptions(
            CircularView.OptionsBuilder()
                .shouldDisplayText(true)
                .setCounterInSeconds(60)
                .setCircularViewCallback(object : CircularViewCallback {
                    override fun onTimerFinish() {
                        circular_view_with_timer.visibility = View.GONE
                        resendOTPLayout.visibility = View.VISIBLE
                    }

                    override fun onTimerCancelled() {}
                })
        )
        circular_view_with_timer.startTimer()
    }

    /**
     * Only the consent request code is handled here; other results go to the superclass alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == smsConsentRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)!!
                // Takes the first run of six digits anywhere in the SMS. For example, "Your code
                // is 482913. Do not share" matches "482913", and a seven-digit run yields its
                // first six digits.
                val p = Pattern.compile("(\\d{6})")
                val m = p.matcher(message)
                val displayMessage = if (m.find()) m.group(0) else "" //empty string to prevent crash
                otp_view.setText(displayMessage)
            }
            else {
                // Reached when the user declines to share the SMS or no data comes back.
                val message = resources.getString(R.string.permission_denied)
                Global.showSnackbar(this, message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_otp)

        // A null sender lets a message from any number trigger the consent prompt.
        SmsRetriever.getClient(this).startSmsUserConsent(null)
        // Registering with SmsRetriever.SEND_PERMISSION limits delivery to broadcasters that hold
        // that permission. The receiver stays registered until onDestroy.
        registerReceiver(
            smsVerificationReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION, null
        )

        // Filling all digits triggers nothing; login starts only from onGoClick.
        otp_view.setOtpCompletionListener(EmptyOtpCompletionListener)

        val text = resources.getString(R.string.resend_otp)
        val spannableString = SpannableString(text)
        // Underlines the whole resend label, from index 0 to its full length.
        spannableString.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvResendOTP.text = spannableString

        // The countdown starts at once, so the resend link stays hidden for the first 60 seconds.
        startResendCountdown()

        // Extras are read only when all three are present. tvMobileNumber's text then becomes the
        // mobile number that both the login and resend requests send.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("InvitationCode") && intent.hasExtra("CartList")) {
            tvMobileNumber.text = intent.getStringExtra("MobileNumber")
            invitation_code = intent.getStringExtra("InvitationCode")!!

            val cl = intent.getSerializableExtra("CartList") as ArrayList<CartItem>
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(smsVerificationReceiver)
    }

    /**
     * Validation works on the trimmed text. Blank input, or any length other than 6, shows a
     * snackbar and refocuses the box. For example, "  123456 " passes and "12345" fails.
     */
    fun onGoClick(view: View) {
        var isValid = true
        val message: String
        if(otp_view.text.toString().trim() == "") {
            isValid = false
            message = resources.getString(R.string.please_enter_otp)
            Global.showDefaultSnackbar(this, message)
            otp_view.requestFocus()
        } else if (otp_view.text.toString().trim().length != 6) {
            isValid = false
            message = resources.getString(R.string.please_enter_valid_otp)
            Global.showDefaultSnackbar(this, message)
            otp_view.requestFocus()
        }

        if(isValid) {
            // The server checks the OTP that the login request carries.
            otp = otp_view.text.toString().trim()
            // The instance-id task hands its result to OtpTokenCompleteListener along with this
            // activity. Only if this call throws does the catch block send the login request
            // itself.
            try {
                FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(OtpTokenCompleteListener(this))
            } catch (e: Exception) {
                e.printStackTrace()

                // Every key and value passes through Global.encrypt before it is sent.
                val detailsToSend = HashMap<String, String>()
                detailsToSend[Global.encrypt("mobile_number")] = Global.encrypt(tvMobileNumber.text.toString().trim())
                detailsToSend[Global.encrypt("otp")] = Global.encrypt(otp)
                detailsToSend[Global.encrypt("token")] = Global.encrypt("")
                detailsToSend[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(this))
                detailsToSend[Global.encrypt("invitation_code")] = Global.encrypt(invitation_code)
                // Set before execute so that onResponse treats the reply as a login answer.
                requestType = loginRequestType
                ServerRequest(this, this, URLPaths.LOGIN_REGISTER, detailsToSend, this, true).execute()
            }
        }
    }

    /**
     * Requests a new code for the displayed number. requestType is set first so the reply goes to
     * the resend branch.
     */
    fun onResendOTPClick(view: View) {
        val detailsToSend = HashMap<String, String>()
        detailsToSend[Global.encrypt("mobile_number")] = Global.encrypt(tvMobileNumber.text.toString().trim())
        requestType = resendOtpRequestType
        ServerRequest(this, this, URLPaths.VERIFY_MOBILE_NUMBER, detailsToSend, this, true).execute()
    }

    /**
     * Error responses are dropped without any message. Other replies are compared as strings
     * against known ResponseCodes values.
     */
    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            when(requestType) {
                resendOtpRequestType -> {
                    // OTP_NOT_SENT closes this screen and returns to the previous one. Any other
                    // reply restarts the countdown.
                    if (response == ResponseCodes.OTP_NOT_SENT.toString()) {
                        val message = resources.getString(R.string.otp_not_sent)
                        Global.showDefaultSnackbar(this, message)
                        finish()
                    }
                    else {
                        startResendCountdown()
                    }
                }
                loginRequestType -> {
                    when(response) {
                        ResponseCodes.INVALID_OTP.toString() -> {
                            val message = resources.getString(R.string.please_enter_valid_otp)
                            Global.showDefaultSnackbar(this, message)
                        }
                        ResponseCodes.INVALID_USERNAME.toString() -> {
                            val message = resources.getString(R.string.please_enter_valid_mobile_number)
                            Global.showDefaultSnackbar(this, message)
                        }
                        ResponseCodes.LOGIN_SOMETHING_WENT_WRONG.toString() -> {
                            val message = resources.getString(R.string.something_went_wrong)
                            Global.showDefaultSnackbar(this, message)
                        }
                        ResponseCodes.CUSTOMER_DEACTIVE.toString() -> {
                            val message = resources.getString(R.string.customer_is_deactive)
                            Global.showDefaultSnackbar(this, message)
                        }
                        else -> {
                            // Any reply that matches none of the known codes is read as a JSON
                            // object with customer_id, customer_name and username.
                            Toast.makeText(this, R.string.login_successful, Toast.LENGTH_LONG).show()
                            val responseObject = JSONObject(response)
                            val customerId = Global.encrypt(responseObject.getString("customer_id"))
                            val customerName = Global.encrypt(responseObject.getString("customer_name"))
                            val customerUsername = Global.encrypt(responseObject.getString("username"))
                            val customerSP: SharedPreferences = getSharedPreferences(PrefKeys.CUSTOMER_PREF, MODE_PRIVATE)
                            val customerSPEditor: SharedPreferences.Editor = customerSP.edit()
                            customerSPEditor.putString(PrefKeys.C_ID_KEY, customerId)
                            customerSPEditor.putString(PrefKeys.C_NAME_KEY, customerName)
                            customerSPEditor.putString(PrefKeys.C_USERNAME_KEY, customerUsername)
                            // commit writes synchronously, so the stored values exist before
                            // HomeActivity starts.
                            customerSPEditor.commit()
                            val sp: SharedPreferences = getSharedPreferences(PrefKeys.USER_PREF, MODE_PRIVATE)
                            val editor: SharedPreferences.Editor = sp.edit()
                            // The displayed mobile number is stored as the username.
                            val username = tvMobileNumber.text.toString().trim()
                            editor.putString(PrefKeys.USERNAME_KEY, Global.encrypt(username))
                            editor.putString(PrefKeys.PASSWORD_KEY, Global.encrypt(""))
                            editor.commit()
                            Global.startActivity(this, this, HomeActivity::class.java)
                        }
                    }
                }
            }
        }
    }
}
