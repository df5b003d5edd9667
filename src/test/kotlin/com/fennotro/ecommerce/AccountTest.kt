package com.fennotro.ecommerce

import android.content.Context
import com.fennotro.ecommerce.activity.EnterOTP
import com.fennotro.ecommerce.activity.RegisterActivity
import com.fennotro.ecommerce.activity.home.HomeActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PrefKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : ShopTest() {

    @Test
    fun registerByOtpSavesTheCustomerAndOpensHome() {
        val register = launch(RegisterActivity::class.java)
        type(register, R.id.txtMobileNumber, "9822012345")
        tap(register, "Next")
        val enterOtp = next(register, EnterOTP::class.java)
        val otp = server.store.find("otps", "mobile_number", "9822012345")!!.getString("otp")

        type(enterOtp, R.id.otp_view, if (otp == "111111") "222222" else "111111")
        tap(enterOtp, "Verify")
        waitForText(enterOtp, "Please enter valid OTP")

        type(enterOtp, R.id.otp_view, otp)
        tap(enterOtp, "Verify")
        next(enterOtp, HomeActivity::class.java)
        val customer = server.store.find("customers", "mobile_number", "9822012345")!!
        assertEquals(customer.getString("customer_id"), Global.getCustomerID(context))
        assertTrue(Global.isLogin(context))
    }
}
