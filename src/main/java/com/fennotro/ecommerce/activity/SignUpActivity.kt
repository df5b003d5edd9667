/*
 * Collects a name, email, mobile number, password and optional invitation code, checks them on the
 * device, and posts them to the register endpoint through ServerRequest. The activity is its own
 * ServerResponseListener. requestType records which call is in flight so that onResponse can tell
 * a registration reply from a username-availability reply, which means it must be set before the
 * request runs. On success the activity opens AccountRegistered and closes itself. On failure it
 * shows a snackbar. The mobile number and invitation code can be prefilled from the launching
 * intent.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

class SignUpActivity : AppCompatActivity(), ServerResponseListener {

    /**
     * These are ids for the two kinds of server call this screen handles, and requestType holds
     * the one in flight. Its start value 0 matches neither branch in onResponse, so a reply that
     * arrives then is dropped.
     */
    private val registerRequest = 1
    private val usernameCheckRequest = 2
    private var requestType = 0

    /**
     * This click handler has the (View) signature that a layout onClick attribute needs, and it
     * only defers to the standard back behaviour.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Prefilling runs only when the intent carries both extras. If either is missing, the
        // fields stay empty and the invitation layout keeps the visibility the layout file gives
        // it.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("InvitationCode")) {
            val txtMobileNumber: TextInputEditText = findViewById(R.id.txtMobileNumber)
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"))

            val invitationCode = intent.getStringExtra("InvitationCode")
            // A null or empty invitation code hides the whole invitation input layout. Any
            // non-empty code is filled in and shown.
            if (invitationCode != null && invitationCode != "") {
                val txtInvitationCode: TextInputEditText = findViewById(R.id.txtInvitationCode)
                txtInvitationCode.setText(invitationCode)
                val ipInvitationCode: TextInputLayout = findViewById(R.id.ipInvitationCode)
                ipInvitationCode.visibility = View.VISIBLE
            } else {
                val ipInvitationCode: TextInputLayout = findViewById(R.id.ipInvitationCode)
                ipInvitationCode.visibility = View.GONE
            }
        }
    }

    /**
     * Replies are routed by requestType, not by their content. When error is true, or the text
     * matches none of the compared ResponseCodes strings, nothing happens and no message is shown.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            when (requestType) {
                registerRequest -> {
                    if (response == ResponseCodes.SUCCESS.toString()) {
                        // Calling finish removes the sign-up screen, so going back from
                        // AccountRegistered does not return to the filled form.
                        Global.startActivity(this, this, AccountRegistered::class.java)
                        finish()
                    } else if (response == ResponseCodes.FAILED.toString()) {
                        val failedToCreateAccount = resources.getString(R.string.failed_to_create_account)
                        Global.showDefaultSnackbar(this, failedToCreateAccount)
                    }
                }
                usernameCheckRequest -> {
                    // tvUsernameMessage is hidden when the server reports the username available
                    // and shown when it reports it taken.
                    if (response == ResponseCodes.USERNAME_AVAILABLE.toString()) {
                        val tvUsernameMessage: TextView = findViewById(R.id.tvUsernameMessage)
                        tvUsernameMessage.visibility = View.GONE
                    } else if (response == ResponseCodes.USERNAME_NOT_AVAILABLE.toString()) {
                        val tvUsernameMessage: TextView = findViewById(R.id.tvUsernameMessage)
                        tvUsernameMessage.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failing field, which gets the error
     * text and the focus. The request is sent only when every check passes. Values are trimmed
     * before each check, so a name of three spaces counts as empty.
     */
    fun onSignUpClick(view: View) {
        if (findViewById<TextInputEditText>(R.id.txtName).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtName).error = resources.getString(R.string.please_enter_name)
            findViewById<TextInputEditText>(R.id.txtName).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtEmailID).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtEmailID).error = resources.getString(R.string.please_enter_email_id)
            findViewById<TextInputEditText>(R.id.txtEmailID).requestFocus()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<TextInputEditText>(R.id.txtEmailID).text.toString().trim()).matches()) {
            findViewById<TextInputEditText>(R.id.txtEmailID).error = resources.getString(R.string.please_enter_valid_email_id)
            findViewById<TextInputEditText>(R.id.txtEmailID).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtMobileNumber).error = resources.getString(R.string.please_enter_mobile_number)
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim().length != 10) {
            findViewById<TextInputEditText>(R.id.txtMobileNumber).error = resources.getString(R.string.please_enter_valid_mobile_number)
            findViewById<TextInputEditText>(R.id.txtMobileNumber).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtPassword).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtPassword).error = resources.getString(R.string.please_enter_password)
            findViewById<TextInputEditText>(R.id.txtPassword).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtPassword).text.toString().trim().length < 8) {
            findViewById<TextInputEditText>(R.id.txtPassword).error = resources.getString(R.string.password_validation)
            findViewById<TextInputEditText>(R.id.txtPassword).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtConfirmPassword).text.toString().trim() == "") {
            findViewById<TextInputEditText>(R.id.txtConfirmPassword).error = resources.getString(R.string.please_enter_confirm_password)
            findViewById<TextInputEditText>(R.id.txtConfirmPassword).requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtConfirmPassword).text.toString().trim() != findViewById<TextInputEditText>(R.id.txtPassword).text.toString().trim()) {
            findViewById<TextInputEditText>(R.id.txtConfirmPassword).error = resources.getString(R.string.password_and_confirm_password_does_not_match)
            findViewById<TextInputEditText>(R.id.txtConfirmPassword).requestFocus()
        } else {
            val nameKey = "c_name"
            val emailKey = "c_email"
            val mobileNumberKey = "c_mobile_number"
            val passwordKey = "c_password"
            val invitationCodeKey = "invitation_code"

            // Both the keys and the trimmed field values are sent encrypted
            val detailsMap: HashMap<String, String> = HashMap()
            detailsMap[Global.encrypt(nameKey)] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtName).text.toString().trim())
            detailsMap[Global.encrypt(emailKey)] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtEmailID).text.toString().trim())
            detailsMap[Global.encrypt(mobileNumberKey)] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
            detailsMap[Global.encrypt(passwordKey)] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtPassword).text.toString().trim())
            // The invitation code entry is added even when the field is blank.
            detailsMap[Global.encrypt(invitationCodeKey)] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtInvitationCode).text.toString().trim())

            // requestType is set before execute so that onResponse treats the reply as a
            // registration result.
            requestType = registerRequest
            ServerRequest(this, this, URLPaths.REGISTER, detailsMap, this, true).execute()
        }
    }
}
