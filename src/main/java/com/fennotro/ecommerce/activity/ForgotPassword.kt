/*
 * Lets a customer start a password reset by email or mobile number. onSendClick validates
 * whichever field is filled and posts both values through ServerRequest with this activity as
 * listener. onResponse either reports that no account matched or opens VerifyOTP with the returned
 * customer_id. onActivityResult closes the screen once that step reports success. Two text
 * watchers keep at most one field filled, which lets onResponse tell which identifier was used.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONObject
import java.util.HashMap

class ForgotPassword : AppCompatActivity(), ServerResponseListener {
    /**
     * Request code that links the VerifyOTP launch in onResponse to the result checked in
     * onActivityResult; both places must use this same value.
     */
    private val verifyOtpRequestCode = 4554

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK return with data is handled; a cancelled return or null data leaves
        // this screen open with no message. The Status extra defaults to false, so a missing extra
        // counts as failure.
        if (requestCode == verifyOtpRequestCode) {
            if (resultCode == RESULT_OK) {
                data?.let {
                    if (it.getBooleanExtra("Status", false)) {
                        Toast.makeText(this, R.string.password_message, Toast.LENGTH_LONG).show()
                        this.finish()
                    } else {
                        Global.showDefaultSnackbar(this, this.resources.getString(R.string.failed_to_change_password))
                    }
                }
            }
        }
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler.
     */
    fun onBackClick(v: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_forgot_password)

        val txtEmailID: EditText = findViewById(R.id.txtEmailID)
        // Typing in the email field clears the mobile field before the edit lands, so the two
        // identifiers stay mutually exclusive. Only a non-empty field is cleared, so no setText is
        // issued on an already empty field.
        txtEmailID.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val txtMobileNumber: EditText = findViewById(R.id.txtMobileNumber)

                if (txtMobileNumber.text.toString().trim({ it <= ' ' }) != "") {
                    txtMobileNumber.setText("")
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })

        val txtMobileNumber: EditText = findViewById(R.id.txtMobileNumber)
        // Mirror of the email watcher: editing the mobile number empties the email field.
        txtMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val txtEmailID: EditText = findViewById(R.id.txtEmailID)

                if (txtEmailID.text.toString().trim({ it <= ' ' }) != "") {
                    txtEmailID.setText("")
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            response.let { serverResponse ->
                if (serverResponse == ResponseCodes.NO_RECORD_FOUND.toString()) {
                    val txtEmailID: EditText = findViewById(R.id.txtEmailID)
                    if (txtEmailID.text.toString().trim({ it <= ' ' }) != "") {
                        Global.showDefaultSnackbar(this, this.resources.getString(R.string.email_id_does_not_exists))
                    } else {
                        val txtMobileNumber: EditText = findViewById(R.id.txtMobileNumber)
                        if (txtMobileNumber.text.toString().trim({ it <= ' ' }) != "") {
                            Global.showDefaultSnackbar(this, this.resources.getString(R.string.mobile_number_does_not_exists))
                        }
                    }
                } else {
                    // A reply that is not valid JSON or lacks customer_id throws, and the user
                    // sees the generic error instead of the OTP screen.
                    try {
                        val jsonObject = JSONObject(serverResponse)
                        val customerID = jsonObject.getString("customer_id")

                        val mIntent = Intent(this, VerifyOTP::class.java)
                        val txtEmailID: EditText = findViewById(R.id.txtEmailID)
                        // Both fields are passed even though the watchers normally leave one
                        // empty, so VerifyOTP receives an empty string for the unused identifier.
                        mIntent.putExtra("Email", txtEmailID.text.toString().trim({ it <= ' ' }))
                        val txtMobileNumber: EditText = findViewById(R.id.txtMobileNumber)
                        mIntent.putExtra("Mobile", txtMobileNumber.text.toString().trim({ it <= ' ' }))
                        mIntent.putExtra("CustomerID", customerID)
                        Global.startActivityForResult(this, mIntent, verifyOtpRequestCode)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Global.showDefaultSnackbar(this, this.resources.getString(R.string.something_went_wrong))
                    }
                }
            }
        }
    }

    fun onSendClick(v: View) {
        var proceed = true
        val txtEmailID: EditText = findViewById(R.id.txtEmailID)
        val txtMobileNumber: EditText = findViewById(R.id.txtMobileNumber)

        // Trimming with it <= ' ' strips spaces and control characters from both ends, so input
        // made only of whitespace counts as empty.
        if (txtEmailID.text.toString().trim({ it <= ' ' }) == "" && txtMobileNumber.text.toString().trim({ it <= ' ' }) == "") {
            Global.showDefaultSnackbar(this, this.resources.getString(R.string.please_enter_email_id_or_mobile_number))
            txtEmailID.requestFocus()
            proceed = false
        } else {
            if (txtEmailID.text.toString().trim({ it <= ' ' }) != "") {
                if (!Patterns.EMAIL_ADDRESS.matcher(txtEmailID.text.toString().trim({ it <= ' ' })).matches()) {
                    txtEmailID.error = this.resources.getString(R.string.please_enter_valid_email_id)
                    txtEmailID.requestFocus()
                    proceed = false
                }
            }
            // The mobile check runs only if the email passed, so at most one field is flagged and
            // focused. A number must be exactly 10 characters after trimming.
            if (proceed && txtMobileNumber.text.toString().trim({ it <= ' ' }) != "") {
                if (txtMobileNumber.text.toString().trim({ it <= ' ' }).length != 10) {
                    txtMobileNumber.error = this.resources.getString(R.string.please_enter_valid_mobile_number)
                    txtMobileNumber.requestFocus()
                    proceed = false
                }
            }
        }

        if (proceed) {
            val hmSend = HashMap<String, String>()
            // Keys and values both go through Global.encrypt, and the empty field is still sent,
            // encrypted like the other.
            hmSend[Global.encrypt("email_id")] = Global.encrypt(txtEmailID.text.toString().trim({ it <= ' ' }))
            hmSend[Global.encrypt("mobile_number")] = Global.encrypt(txtMobileNumber.text.toString().trim({ it <= ' ' }))

            ServerRequest(
                this,
                this,
                URLPaths.FORGOT_PASSWORD,
                hmSend,
                this,
                true
            ).execute()
        }
    }
}
