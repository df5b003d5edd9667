/*
 * Lets the user set a new password after OTP verification. The customer id and OTP arrive as
 * intent extras in onCreate. onSaveClick validates the two fields, then sends the encrypted
 * parameters through ServerRequest with this activity as listener. The server's answer comes back
 * to onResponse, which returns RESULT_OK to the caller on success or shows a snackbar otherwise.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import kotlinx.android.synthetic.main.activity_new_password.*

class NewPassword : AppCompatActivity(), ServerResponseListener {

    var customerId: String = ""
    var otp: String = ""

    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)

        // A missing extra leaves the field empty, and that empty value is still sent with the
        // request.
        if (intent.hasExtra("CustomerID")) {
            customerId = intent.getStringExtra("CustomerID")!!
        }
        if (intent.hasExtra("OTP")) {
            otp = intent.getStringExtra("OTP")!!
        }
    }

    // Only SUCCESS, FAILED and INVALID_OTP are acted on; an error or any other response leaves the screen
    // unchanged.
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                val intent = Intent(this, VerifyOTP::class.java)
                intent.putExtra("Status", true)
                // Status true in the result data tells the calling screen the password change
                // succeeded.
                setResult(RESULT_OK, intent)
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                val message = resources.getString(R.string.failed_to_change_password)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.INVALID_OTP.toString()) {
                Global.showDefaultSnackbar(this, resources.getString(R.string.please_enter_valid_otp))
            }
        }
    }

    fun onSaveClick(view: View) {
        var valid = true
        // The checks run as one chain, so only the first failing check shows its message and moves
        // focus to that field.
        if (txtNewPassword.text.toString().trim() == "") {
            val message = resources.getString(R.string.please_enter_new_password)
            Global.showDefaultSnackbar(this, message)
            txtNewPassword.requestFocus()
            valid = false
        } else if (txtNewPassword.text.toString().trim().length < 8) {
            val message = resources.getString(R.string.password_validation)
            Global.showDefaultSnackbar(this, message)
            txtNewPassword.requestFocus()
            valid = false
        } else if (txtConfirmPassword.text.toString().trim() == "") {
            val message = resources.getString(R.string.please_enter_confirm_password)
            Global.showDefaultSnackbar(this, message)
            txtConfirmPassword.requestFocus()
            valid = false
        } else if (txtNewPassword.text.toString().trim() != txtConfirmPassword.text
                .toString().trim()
        ) {
            val message = resources.getString(R.string.new_and_confirm_password_do_not_match)
            Global.showDefaultSnackbar(this, message)
            txtConfirmPassword.requestFocus()
            valid = false
        }

        if (valid) {
            val params = HashMap<String, String>()
            // Parameter names and values both pass through Global.encrypt, and the trimmed
            // password is what gets sent.
            params[Global.encrypt("password")] = Global.encrypt(txtNewPassword.text.toString().trim())
            params[Global.encrypt("customer_id")] = Global.encrypt(customerId)
            params[Global.encrypt("otp")] = Global.encrypt(otp)
            // The result is delivered asynchronously to onResponse on this activity.
            ServerRequest(this, this, URLPaths.NEW_PASSWORD, params, this, true).execute()
        }
    }
}
