/*
 * Handles the first registration step: it checks that the mobile number has 10 characters and
 * sends it to the VERIFY_MOBILE_NUMBER endpoint. Any reply other than OTP_NOT_SENT opens EnterOTP
 * with the number, the invitation code and the cart list. In onCreate, a user who is not logged in
 * has the launching dynamic link resolved, and its referrer parameter becomes invitationCode. A
 * logged-in user gets the screen closed. cartItems is taken from the launching intent and passed
 * on to EnterOTP unchanged.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.CartItem
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.util.ArrayList
import java.util.HashMap

class RegisterActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ServerResponseListener {

    fun onBackClick(view: View) { onBackPressed() }

    /**
     * Empty until a dynamic-link listener runs, and only those listeners set it; EnterOTP receives
     * whatever value it holds when the server replies.
     */
    var invitationCode: String = ""
    /**
     * Stays an empty list unless the launching intent carries a "CartList" extra.
     */
    var cartItems: ArrayList<CartItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val content = resources.getString(R.string.terms_and_conditions)
        val spannableString = SpannableString(content)
        // Underlines the whole terms text so it reads as a link.
        spannableString.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvTerms).text = spannableString
        findViewById<TextView>(R.id.tvTerms).setOnClickListener {
            // Opens the terms URL in an external viewer.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(URLPaths.TERMS_AND_CONDITIONS))
            startActivity(browserIntent)
        }

        try {
            // finish() does not end onCreate, so the cart extra below is still read for logged-in
            // users.
            if (! Global.isLogin(this)) {
                // Resolves the dynamic link that launched this activity; passing the activity
                // scopes the success listener to it.
                Firebase.dynamicLinks
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this) { pendingDynamicLinkData ->
                        // Get deep link from result (may be null if no link is found)
                        var deepLink: Uri? = null
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.link
                        }
                        // getBooleanQueryParameter is false when the parameter is missing or its
                        // value is "false" or "0", and both cases leave the code empty.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                            val referrer = deepLink.getQueryParameter("referrer")
                            if (referrer != null) {
                                invitationCode = referrer
                            } else {
                                invitationCode = ""
                            }
                        } else {
                            invitationCode = ""
                        }
                    }
                    .addOnFailureListener { invitationCode = "" }
            } else {
                finish()
            }

            // The cast is unchecked; if the extra has another type, the outer catch prints the
            // error and cartItems stays empty.
            if (intent.hasExtra("CartList")) {
                cartItems = intent.getSerializableExtra("CartList") as ArrayList<CartItem>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onMobileNumberClick(view: View) {

    }

    fun onNextClick(view: View) {
        // An empty number gives one message and a wrong length gives another; trim removes only
        // outer spaces, so "98765 4321" counts as 10 characters.
        var valid = true
        if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim() == "") {
            valid = false
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_enter_mobile_number))
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim().length != 10) {
            valid = false
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_enter_valid_mobile_number))
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
        }

        if (valid) {
            val map = HashMap<String, String>()
            // Both the key and the trimmed number are passed through Global.encrypt before they
            // are sent.
            map[Global.encrypt("mobile_number")] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
            ServerRequest(this@RegisterActivity, this@RegisterActivity, URLPaths.VERIFY_MOBILE_NUMBER, map, this@RegisterActivity, true).execute()
        }
    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onResponse(response: String, error: Boolean) {
        // Error replies are ignored here, so nothing in this method reports them.
        if (! error) {

            // Only this exact code counts as a failure; any other body means the OTP was sent.
            if (response == ResponseCodes.OTP_NOT_SENT.toString()) {

                Global.showDefaultSnackbar(this, resources.getString(R.string.otp_not_sent))
            } else {


                val intent = Intent(this, EnterOTP::class.java)
                // The number is read from the field again when the reply arrives, so an edit made
                // in between is what EnterOTP gets.
                intent.putExtra("MobileNumber", findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
                intent.putExtra("InvitationCode", invitationCode)
                intent.putExtra("CartList", cartItems)
                Global.startActivity(this, this, intent)
            }
        }
    }

}
