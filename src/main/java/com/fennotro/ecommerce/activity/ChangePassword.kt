/*
 * Lets the current customer change their password. onSaveClick checks the three fields on the
 * device and, only when all pass, sends the old, new and confirm values with the customer ID to
 * the change-password path through ServerRequest. onResponse then maps the returned response code
 * to either a blocking success dialog or a snackbar message.
 */
package com.fennotro.ecommerce.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.crowdfire.cfalertdialog.CFAlertDialog
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePassword : AppCompatActivity(), ServerResponseListener {

    // Takes a View so it can serve as a click handler, and behaves like the system back button.
    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
    }

    // Compares the reply with each ResponseCodes value as a string; replies flagged as errors, and
    // codes not matched here, show nothing.
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                // The dialog cannot be cancelled, so OK is the only way out, and it wipes every
                // stored preference and then restarts the app.
                CFAlertDialog.Builder(this).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setCornerRadius(20f).setMessage(R.string.password_changed_successfully)
                    .setTextGravity(Gravity.CENTER_HORIZONTAL).setIcon(R.drawable.ic_error_outline_40dp)
                    .setCancelable(false).addButton(
                        resources.getString(R.string.ok), -1,
                        Colors.getPrimaryColorDark(this), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        DialogInterface.OnClickListener { dialog, which ->
                            PrefKeys.deleteAllPreferences(this)
                            Global.restartApp(this)
                        }).show()
            } else if (response == ResponseCodes.FAILED.toString()) {
                var message = resources.getString(R.string.failed_to_change_password)
                Global.showDefaultSnackbar(this, message)
            } else if (response.equals(ResponseCodes.PASSWORD_DOES_NOT_MATCH.toString())) {
                var message = resources.getString(R.string.new_and_confirm_password_do_not_match)
                Global.showDefaultSnackbar(this, message)
            } else if (response.equals(ResponseCodes.NO_USER_FOUND.toString())) {
                var message = resources.getString(R.string.no_user_found)
                Global.showDefaultSnackbar(this, message)
            } else if (response.equals(ResponseCodes.OLD_PASSWORD_DOES_NOT_MATCH.toString())) {
                var message = resources.getString(R.string.please_enter_correct_old_password)
                Global.showDefaultSnackbar(this, message)
            }
        }
    }

    // Checks run in a fixed order and stop at the first failure, which gets a snackbar and input
    // focus: old empty, new empty, new shorter than 8, new equal to old, confirm empty, confirm
    // different from new. All values are trimmed first.
    fun onSaveClick(view: View) {
        var isValid = true
        var message: String
        val oldPassword = txtOldPassword.text.toString().trim()
        if (oldPassword == "") {
            message = resources.getString(R.string.please_enter_old_password)
            Global.showDefaultSnackbar(this, message)
            txtOldPassword.requestFocus()
            isValid = false
        } else {
            val newPassword = txtNewPassword.text.toString().trim()
            if (newPassword == "") {
                message = resources.getString(R.string.please_enter_new_password)
                Global.showDefaultSnackbar(this, message)
                txtNewPassword.requestFocus()
                isValid = false
            } else if (newPassword.length < 8) {
                message = resources.getString(R.string.password_validation)
                Global.showDefaultSnackbar(this, message)
                txtNewPassword.requestFocus()
                isValid = false
            } else if (newPassword == oldPassword) {
                message = resources.getString(R.string.old_and_new_password_cannot_be_same)
                Global.showDefaultSnackbar(this, message)
                txtNewPassword.requestFocus()
                isValid = false
            } else {
                // Confirm is read only after old and new pass, so its errors are reported last.
                val confirmPassword = txtConfirmPassword.text.toString().trim()
                if (confirmPassword == "") {
                    message = resources.getString(R.string.please_enter_confirm_password)
                    Global.showDefaultSnackbar(this, message)
                    txtConfirmPassword.requestFocus()
                    isValid = false
                } else if (newPassword != confirmPassword) {
                    message = resources.getString(R.string.new_and_confirm_password_do_not_match)
                    Global.showDefaultSnackbar(this, message)
                    txtConfirmPassword.requestFocus()
                    isValid = false
                }
            }
        }

        if (isValid) {
            // Each key name and each value goes through Global.encrypt. The fields are read and
            // trimmed again, which gives the same strings that were validated.
            val data: HashMap<String, String> = HashMap()
            data[Global.encrypt("old_password")] =
                Global.encrypt(txtOldPassword.text.toString().trim())
            data[Global.encrypt("new_password")] =
                Global.encrypt(txtNewPassword.text.toString().trim())
            data[Global.encrypt("confirm_password")] =
                Global.encrypt(txtConfirmPassword.text.toString().trim())
            data[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
            // The activity is passed as the ServerResponseListener, so the reply is handled in
            // onResponse.
            ServerRequest(
                this, this, URLPaths.CHANGE_PASSWORD, data, this, true
            ).execute()
        }
    }
}
