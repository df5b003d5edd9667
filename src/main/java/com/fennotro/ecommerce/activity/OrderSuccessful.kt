/*
 * Confirms a placed order with a Lottie animation whose layers under the given key path are tinted
 * white, and provides a click handler that opens the orders list.
 */
package com.fennotro.ecommerce.activity

import android.graphics.Color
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
import com.fennotro.ecommerce.activity.orders.Orders
import com.fennotro.ecommerce.system.Global

class OrderSuccessful : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_successful)

        // The "**" wildcard matches every layer nested under the named one, and the shared
        // provider supplies the color filter for each match.
        findViewById<LottieAnimationView>(R.id.loader).addValueCallback(
            KeyPath("对勾", "**"),
            LottieProperty.COLOR_FILTER,
            ColorFilterProvider.instance
        )

    }

    // Tints the animation's matching layers white
    class ColorFilterProvider : SimpleLottieValueCallback<Any> {
        companion object {
            /**
             * getValue ignores the frame info, so one shared instance can serve every callback.
             */
            val instance = ColorFilterProvider()
        }

        override fun getValue(frameInfo: LottieFrameInfo<Any>): Any {
            // SRC_ATOP keeps each layer's alpha but replaces its colour, so the shapes stay
            // visible while turning white.
            return PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * The View parameter matches the signature android:onClick expects. Calling finish removes
     * this screen, so pressing Back from Orders does not return here.
     */
    fun onMyOrdersClick(view: View){
        Global.startActivity(this, this, Orders::class.java)
        finish()
    }
}
