/*
 * Signs a customer in with a mobile number and password, then stores the returned customer details
 * and opens the home screen. The login click validates the fields, fetches a Firebase instance ID
 * token asynchronously, and sends the encrypted credentials, device token and IP address to the
 * server. onResponse receives the server's reply, maps known error codes to snackbar messages, and
 * parses any other reply as the customer JSON. A nested click listener routes the back arrow and
 * the forgot-password link through an integer selector.
 */
package com.fennotro.ecommerce.activity

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.ConnectivityClass
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class LoginActivity : AppCompatActivity(), ServerResponseListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar_title.setText(R.string.sign_in)
        toolbar_title.setSelected(true)
        // Selector 0 means go back; selector 1, used for the forgot-password link, opens
        // ForgotPassword.
        image_view_back.setOnClickListener(NavigationClickListener(0, this))

        val content = resources.getString(R.string.forgot_password)
        val spannableContent = SpannableString(content)
        // Underlines the whole text, from index 0 to its length, so it reads as a link;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
        // end.
        spannableContent.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvForgotPassword).setText(spannableContent)

        tvForgotPassword.setOnClickListener(NavigationClickListener(1, this))
    }

    /**
     * The context is cast to LoginActivity in both branches, so it must be that activity or the
     * cast throws ClassCastException.
     */
    class NavigationClickListener(private val whichActivity: Int, private val context: Context) :
        View.OnClickListener {
        override fun onClick(view: View) {
            when (whichActivity) {
                0 -> {
                    (context as LoginActivity).onBackPressed()
                }
                1 -> {
                    val activity = (context as LoginActivity)
                    Global.startActivity(activity, activity, ForgotPassword::class.java)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Only the first failing check is reported, in this order: an empty mobile number, a trimmed
     * length other than 10, then an empty password. The field in error takes focus.
     */
    fun onLoginClick(view: View) {
        var isError = false

        if (txtMobileNumber.text.toString().trim() == "") {
            txtMobileNumber.error = resources.getString(R.string.please_enter_mobile_number)
            isError = true

            txtMobileNumber.requestFocus()
        } else if (txtMobileNumber.text.toString().trim().length != 10) {
            txtMobileNumber.error = resources.getString(R.string.please_enter_valid_mobile_number)
            isError = true

            txtMobileNumber.requestFocus()
        } else if (txtPassword.text.toString().trim() == "") {
            txtPassword.error = resources.getString(R.string.please_enter_password)
            isError = true

            txtPassword.requestFocus()
        }


        // The login request goes out in one of three shapes: with the Firebase token when the task
        // succeeds, with no token key when the task fails, and with an empty token value when
        // obtaining the task throws.
        if (!isError) {
            try {
                // The token arrives asynchronously, so the request is built inside the completion
                // callback, and the text fields are read at that later moment rather than at click
                // time.
                FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
                        override fun onComplete(task: Task<InstanceIdResult?>) {
                            if (task.isSuccessful) {
                                val token = task.result!!.token
                                val request: HashMap<String, String> = HashMap()
                                request[Global.encrypt("c_username")] =
                                    Global.encrypt(txtMobileNumber.getText().toString().trim())
                                request[Global.encrypt("c_password")] =
                                    Global.encrypt(txtPassword.getText().toString().trim())
                                request[Global.encrypt("token")] = Global.encrypt(token)
                                request[Global.encrypt("ip")] =
                                    Global.encrypt(ConnectivityClass.getIPAddress(this@LoginActivity))
                                ServerRequest(
                                    this@LoginActivity,
                                    this@LoginActivity,
                                    URLPaths.LOGIN,
                                    request,
                                    this@LoginActivity,
                                    true
                                ).execute()
                            } else {
                                // Login still proceeds when the token task fails; the token key is
                                // simply left out of the request.
                                val request: HashMap<String, String> = HashMap()
                                request[Global.encrypt("c_username")] =
                                    Global.encrypt(txtMobileNumber.getText().toString().trim())
                                request[Global.encrypt("c_password")] =
                                    Global.encrypt(txtPassword.getText().toString().trim())
                                request[Global.encrypt("ip")] =
                                    Global.encrypt(ConnectivityClass.getIPAddress(this@LoginActivity))
                                ServerRequest(
                                    this@LoginActivity,
                                    this@LoginActivity,
                                    URLPaths.LOGIN,
                                    request,
                                    this@LoginActivity,
                                    true
                                ).execute()
                            }
                        }
                    })
            } catch (e: Exception) {
                // Catches only exceptions thrown while obtaining the task itself; the completion
                // callback runs later and is outside this handler.
                e.printStackTrace()
                val request: HashMap<String, String> = HashMap()
                request[Global.encrypt("c_username")] = Global.encrypt(txtMobileNumber.getText().toString().trim())
                request[Global.encrypt("c_password")] = Global.encrypt(txtPassword.getText().toString().trim())
                request[Global.encrypt("token")] = Global.encrypt("")
                request[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(this))
                ServerRequest(
                    this,
                    this,
                    URLPaths.LOGIN,
                    request,
                    this,
                    true
                ).execute()
            }
        }
    }

    /**
     * The server replies either with a bare response code or with the customer JSON. Only the four
     * codes below count as failures, and every other non-error body is parsed for customer_id,
     * customer_name and username. Nothing is shown when the error flag is set.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.INVALID_USERNAME.toString()) {
                val message = resources.getString(R.string.please_enter_valid_mobile_number)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.INVALID_PASSWORD.toString()) {
                val message = resources.getString(R.string.wrong_password)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.LOGIN_SOMETHING_WENT_WRONG.toString()) {
                val message = resources.getString(R.string.something_went_wrong)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.CUSTOMER_DEACTIVE.toString()) {
                val message = resources.getString(R.string.customer_is_deactive)
                Global.showDefaultSnackbar(this, message)
            } else {
                val msg = resources.getString(R.string.login_successful)
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

                val jsonObject = JSONObject(response)
                val cID = jsonObject.getString("customer_id")
                val encryptedCID = Global.encrypt(cID)
                val cName = jsonObject.getString("customer_name")
                val encryptedCName = Global.encrypt(cName)
                val cUsername = jsonObject.getString("username")
                val encryptedCUsername = Global.encrypt(cUsername)

                // Each value is encrypted before storage, and commit writes synchronously, so the
                // customer details are saved before HomeActivity is launched.
                val sharedPreferences = getSharedPreferences(PrefKeys.CUSTOMER_PREF, MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString(PrefKeys.C_ID_KEY, encryptedCID)
                editor.putString(PrefKeys.C_NAME_KEY, encryptedCName)
                editor.putString(PrefKeys.C_USERNAME_KEY, encryptedCUsername)
                editor.commit()


                // With remember me checked, the encrypted credentials are also kept in a separate
                // preference file; when it is unchecked, nothing here clears credentials saved
                // earlier.
                if (cbRememberMe.isChecked()) {
                    val encryptedUsername = Global.encrypt(txtMobileNumber.getText().toString().trim())
                    val encryptedPassword = Global.encrypt(txtPassword.getText().toString().trim())

                    val userPrefs = getSharedPreferences(PrefKeys.USER_PREF, MODE_PRIVATE)
                    val prefsEditor = userPrefs.edit()
                    prefsEditor.putString(PrefKeys.USERNAME_KEY, encryptedUsername)
                    prefsEditor.putString(PrefKeys.PASSWORD_KEY, encryptedPassword)
                    prefsEditor.commit()
                }

                Global.startActivity(this, this, HomeActivity::class.java)
            }
        }
    }

    fun onSignUpClick(view: View) {
        Global.startActivity(this, this, RegisterActivity::class.java)
    }
}
