/*
 * Robolectric tests of the account flows, run against the test server and its store from ShopTest.
 * Each test drives real activities by typing and tapping, and checks the messages shown for bad
 * input. It then checks the store's customer and OTP records and the values that Global reads back
 * from preferences. Screens are followed one to the next as each starts the following activity.
 */
package com.fennotro.ecommerce

import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.android.volley.NetworkDispatcher
import com.fennotro.ecommerce.activity.AccountRegistered
import com.fennotro.ecommerce.activity.ChangePassword
import com.fennotro.ecommerce.activity.EditProfileActivity
import com.fennotro.ecommerce.activity.EnterOTP
import com.fennotro.ecommerce.activity.ForgotPassword
import com.fennotro.ecommerce.activity.LoginActivity
import com.fennotro.ecommerce.activity.MobileNumberVerified
import com.fennotro.ecommerce.activity.NewPassword
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.SignUpActivity
import com.fennotro.ecommerce.activity.VerifyOTP
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : ShopTest() {

    @Test
    fun registerByOtpSavesTheCustomerAndOpensHome() {
        // Counts live Volley dispatcher threads. A new RequestQueue starts four of them by
        // default, so a gain of at most four by the end means every request in the flow shared one
        // queue.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
        val threadsBefore = dispatchers()
        val register = launch(RegisterActivity::class.java)
        // Five digits are refused with a message. The ten-digit number typed below is accepted.
        type(register, R.id.txtMobileNumber, "98220")
        tap(register, "Next")
        waitForText(register, "Please enter valid mobile number")

        type(register, R.id.txtMobileNumber, "9822012345")
        tap(register, "Next")
        val enterOtp = next(register, EnterOTP::class.java)
        assertFalse("the OTP stays on the server", enterOtp.intent.hasExtra("OTP"))
        // The OTP is read from the server's store, because the intent must not carry it, as
        // asserted just above.
        val otp = server.store.find("otps", "mobile_number", "9822012345")!!.getString("otp")

        // Chooses a wrong code that can never equal the real one: if the server picked 111111,
        // then 222222 is typed instead.
        type(enterOtp, R.id.otp_view, if (otp == "111111") "222222" else "111111")
        tap(enterOtp, "Verify")
        waitForText(enterOtp, "Please enter valid OTP")

        type(enterOtp, R.id.otp_view, otp)
        tap(enterOtp, "Verify")
        started(enterOtp, HomeActivity::class.java)
        val customer = server.store.find("customers", "mobile_number", "9822012345")!!
        // Success is proved by what Global now reads back: the new record's customer id, the
        // mobile number as the username, and the logged-in flag.
        assertEquals(customer.getString("customer_id"), Global.getCustomerID(context))
        assertEquals("9822012345", Global.getUsername(context))
        assertTrue(Global.isLogin(context))
        assertTrue("one request queue's threads for all the requests", dispatchers() - threadsBefore <= 4)
    }

    @Test
    fun signUpWithDetailsThenLogIn() {
        // The screen is launched directly with the extras it expects: an already verified number
        // and an empty invitation code.
        val verified = launch(MobileNumberVerified::class.java, Intent(context, MobileNumberVerified::class.java)
            .putExtra("MobileNumber", "9011122233").putExtra("InvitationCode", ""))
        tap(verified, "Proceed")
        val signUp = next(verified, SignUpActivity::class.java)
        assertEquals("9011122233", signUp.findViewById<TextView>(R.id.txtMobileNumber).text.toString())
        type(signUp, R.id.txtName, "Ravi Kale")
        type(signUp, R.id.txtEmailID, "ravi@example.com")
        type(signUp, R.id.txtPassword, "short")
        tap(signUp, "Sign up")
        // A five-letter password is refused on the field itself, because it is under the
        // 8-character minimum.
        assertEquals("Password must have at least 8 characters", signUp.findViewById<EditText>(R.id.txtPassword).error.toString())

        type(signUp, R.id.txtPassword, "ravi12345")
        type(signUp, R.id.txtConfirmPassword, "ravi12345")
        tap(signUp, "Sign up")
        val registered = next(signUp, AccountRegistered::class.java)
        // The new record is found by its mobile number and must hold the password exactly as
        // typed.
        assertEquals("ravi12345", server.store.find("customers", "mobile_number", "9011122233")!!.getString("password"))
        tap(registered, "Login")
        started(registered, LoginActivity::class.java)
    }

    @Test
    fun logInWithPasswordRefusesWrongInputAndRemembersTheUser() {
        // The customer is seeded straight into the store, so login is tested without going through
        // the sign-up flow.
        val customer = server.store.addCustomer("Meera Joshi", "meera@example.com", "9123456780", "meera2020", "")
        val login = launch(LoginActivity::class.java)
        val number = login.findViewById<EditText>(R.id.txtMobileNumber)
        // An empty field and a six-digit number each give their own field error.
        tap(login, "Login")
        assertEquals("Please enter mobile number", number.error.toString())
        type(login, R.id.txtMobileNumber, "912345")
        tap(login, "Login")
        assertEquals("Please enter valid mobile number", number.error.toString())

        type(login, R.id.txtMobileNumber, "9123456780")
        type(login, R.id.txtPassword, "wrong-one")
        tap(login, "Login")
        waitForText(login, "Wrong password")
        assertFalse(Global.isLogin(context))

        type(login, R.id.txtPassword, "meera2020")
        // With remember me ticked, the password is saved to the user preferences in encrypted
        // form, so it is passed through Global.decrypt before the comparison.
        login.findViewById<CheckBox>(R.id.cbRememberMe).isChecked = true
        tap(login, "Login")
        started(login, HomeActivity::class.java)
        assertEquals(customer.getString("customer_id"), Global.getCustomerID(context))
        val saved = context.getSharedPreferences(PrefKeys.USER_PREF, Context.MODE_PRIVATE)
        assertEquals("meera2020", Global.decrypt(saved.getString(PrefKeys.PASSWORD_KEY, "")!!))
    }

    @Test
    fun forgotPasswordSetsANewOneAfterTheOtp() {
        server.store.addCustomer("Meera Joshi", "meera@example.com", "9123456780", "old-pass", "")
        val forgot = launch(ForgotPassword::class.java)
        // A number with no customer record is refused with its own message before any OTP is sent.
        type(forgot, R.id.txtMobileNumber, "9000000001")
        tap(forgot, "Send")
        waitForText(forgot, "Mobile number does not exists")

        type(forgot, R.id.txtMobileNumber, "9123456780")
        tap(forgot, "Send")
        val verify = next(forgot, VerifyOTP::class.java)
        assertFalse("the OTP stays on the server", verify.intent.hasExtra("OTP"))
        type(verify, R.id.otp_view, server.store.find("otps", "mobile_number", "9123456780")!!.getString("otp"))
        tap(verify, "Verify")
        val newPassword = next(verify, NewPassword::class.java)
        type(newPassword, R.id.txtNewPassword, "new-pass-1")
        type(newPassword, R.id.txtConfirmPassword, "new-pass-1")
        tap(newPassword, "Save")
        // The new-password screen finishes itself once the save succeeds and hands back Status
        // true to the screen that opened it.
        waitUntil("the new password to be saved") { newPassword.isFinishing }
        assertEquals("new-pass-1", server.store.find("customers", "mobile_number", "9123456780")!!.getString("password"))
        assertTrue(shadowOf(newPassword).resultIntent.getBooleanExtra("Status", false))
    }

    @Test
    fun changePasswordChecksTheOldOne() {
        // The customer signed in here must hold secret123, the old password that the second
        // attempt types successfully.
        val customer = signIn()
        val change = launch(ChangePassword::class.java)
        type(change, R.id.txtOldPassword, "not-it-at-all")
        type(change, R.id.txtNewPassword, "brand-new-1")
        type(change, R.id.txtConfirmPassword, "brand-new-1")
        tap(change, "Save")
        // The first attempt fails only on the old password, since the new and confirm fields
        // already match.
        waitForText(change, "Please enter correct old password")

        type(change, R.id.txtOldPassword, "secret123")
        tap(change, "Save")
        waitForText(change, "Password changed successfully")
        assertEquals("brand-new-1", customer.getString("password"))
    }

    @Test
    fun editProfileWithThePickers() {
        val customer = signIn()
        // The screen is filled from this Profile extra rather than from a request, as the name
        // check right after it shows.
        val profile = Profile(customer.getString("customer_id"), "Asha Patil", "", "9876543210", "asha@example.com",
            "12 Market Road", "Haveli", "Pune", "Maharashtra", "India", "411001", "1", "1", "1", "0")
        val edit = launch(EditProfileActivity::class.java,
            Intent(context, EditProfileActivity::class.java).putExtra("Profile", profile))
        assertEquals("Asha Patil", edit.findViewById<TextView>(R.id.txtName).text.toString())

        // Choosing Karnataka and then Mysuru is saved as state_id 2 and district_id 6, the ids
        // checked at the end.
        pick(edit, R.id.tvCountry, "India")
        pick(edit, R.id.tvState, "Karnataka")
        pick(edit, R.id.tvDistrict, "Mysuru")
        type(edit, R.id.txtName, "Asha P. Patil")
        type(edit, R.id.txtMobileNumber, "9822099999")
        tap(edit, "Update")
        waitUntil("the profile to be saved") { edit.isFinishing }
        assertEquals("Asha P. Patil", customer.getString("customer_name"))
        assertEquals("9822099999", customer.getString("mobile_number"))
        assertEquals("2", customer.getString("state_id"))
        assertEquals("6", customer.getString("district_id"))
    }

    @Test
    fun serverCodesThatRefuseARequestAreShownAsMessages() {
        val login = launch(LoginActivity::class.java)
        type(login, R.id.txtMobileNumber, "9123456780")
        type(login, R.id.txtPassword, "whatever1")
        // route replaces the login answer with a bare code, so each code's own message is checked,
        // and the login must fail every time.
        server.route(BuildConfig.LOGIN) { ResponseCodes.INVALID_API_KEY }
        tap(login, "Login")
        waitForText(login, "Invalid request")
        server.route(BuildConfig.LOGIN) { ResponseCodes.INVALID_RESPONSE }
        tap(login, "Login")
        waitForText(login, "Invalid data")
        server.route(BuildConfig.LOGIN) { ResponseCodes.INVALID_USERNAME }
        tap(login, "Login")
        waitForText(login, "Please enter valid mobile number")
        assertFalse(Global.isLogin(context))
    }

    @Test
    fun preferenceGettersFallBackWhenNothingIsSaved() {
        assertEquals("0", Global.getCustomerID(context))
        assertEquals("", Global.getCustomerName(context))
        assertEquals("0", Global.getPincode(context))
        assertEquals("en", Global.getCurrentLocale(context))
        assertFalse(Global.isLogin(context))
        // A saved username alone is not enough for isLogin to return true.
        context.getSharedPreferences(PrefKeys.USER_PREF, Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.USERNAME_KEY, Global.encrypt("9123456780")).commit()
        assertFalse(Global.isLogin(context))
        // The pincode lives in its own preferences file and, like the username above, is stored
        // encrypted.
        context.getSharedPreferences("pincode_pref", Context.MODE_PRIVATE).edit()
            .putString(PrefKeys.PINCODE_KEY, Global.encrypt("411001")).commit()
        assertEquals("411001", Global.getPincode(context))
    }
}
