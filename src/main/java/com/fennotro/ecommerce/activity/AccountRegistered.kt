/*
 * Shows a registration-complete screen whose Lottie animation has the layers under one key path
 * tinted white, plus a login action that closes this screen and opens the login activity.
 */
package com.fennotro.ecommerce.activity

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global

class AccountRegistered : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_registered)

        // The "**" suffix makes the key path match the named layer and all its descendants, and
        // each of them gets the callback's color filter on every frame.
        findViewById<LottieAnimationView>(R.id.loader).addValueCallback(
                KeyPath("对勾", "**"), LottieProperty.COLOR_FILTER,
                ColorFilterCallback.instance
        )
    }

    fun onLoginClick(view: View) {
        // Finishing first means going back from the login screen does not return here.
        finish()
        Global.startActivity(this, this, LoginActivity::class.java)
    }

    private class ColorFilterCallback : SimpleLottieValueCallback<ColorFilter> {
        override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter {
            // SRC_ATOP keeps each layer's alpha and replaces its color with white.
            return PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }

        companion object {
            /**
             * A single shared instance is enough because the callback holds no state.
             */
            val instance: ColorFilterCallback = ColorFilterCallback()
        }
    }
}
