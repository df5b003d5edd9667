/*
 * Shows a success animation tinted white through ColorFilterCallback. It holds the mobile number
 * and invitation code from the launching intent and forwards both to SignUpActivity when the user
 * proceeds.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global

class MobileNumberVerified : AppCompatActivity() {

    var mobileNumber: String = ""
    var invitationCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_number_verified)

        val loader: LottieAnimationView = findViewById(R.id.loader)
        // The "**" segment matches every layer below the named one at any depth, so the whole
        // subtree gets the white filter.
        loader.addValueCallback(
            KeyPath("对勾", "**"),
            LottieProperty.COLOR_FILTER,
            ColorFilterCallback.instance
        )

        // Both extras must be present; if either is missing both fields stay empty and empty
        // strings are forwarded on proceed.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("InvitationCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber")!!
            invitationCode = intent.getStringExtra("InvitationCode")!!
        }
    }

    fun onProceedClick(view: View) {
        val intent = Intent(this, SignUpActivity::class.java)
        intent.putExtra("MobileNumber", mobileNumber)
        intent.putExtra("InvitationCode", invitationCode)
        Global.startActivity(this, this, intent)
        // Finishing removes this screen from the back stack, so Back from sign-up does not return
        // here.
        finish()
    }
}
