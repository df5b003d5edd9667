/*
 * Shows the outcome of a recharge or bill payment from intent extras. It picks the success or
 * failure animation and a status text that is worded differently for mobile and DTH recharges than
 * for other bill types. All eight extras must be present; if any is missing, the layout keeps its
 * default contents. A shared value callback tints the matched layers of the success animation
 * white.
 */
package com.fennotro.ecommerce.activity.recharge

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.ServiceType

class RechargeSuccessful : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_successful)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        // The "**" wildcard in the KeyPath applies the filter to the named layer and every layer
        // below it.
        findViewById<LottieAnimationView>(R.id.success_loader).addValueCallback(
            KeyPath("对勾", "**"),
            LottieProperty.COLOR_FILTER,
            ColorFilterCallback.instance
        )

        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle")
            && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("Plan") &&
            intent.hasExtra("Status") && intent.hasExtra("Message")) {
            val mobileNumber = intent.getStringExtra("MobileNumber")
            val operator = intent.getStringExtra("Operator")
            val circle = intent.getStringExtra("Circle")
            val amount = intent.getStringExtra("Amount")
            val serviceType = intent.getStringExtra("ServiceType")
            val plan = intent.getStringExtra("Plan")
            val status = intent.getStringExtra("Status")
            val message = intent.getStringExtra("Message")

            findViewById<TextView>(R.id.tvMobileNumber).text = mobileNumber
            findViewById<TextView>(R.id.tvOperator).text = operator
            findViewById<TextView>(R.id.tvCircle).text = circle
            findViewById<TextView>(R.id.tvAmount).text = amount
            findViewById<TextView>(R.id.tvServiceType).text = serviceType
            findViewById<TextView>(R.id.tvPlan).text = plan

            // Only the exact string "SUCCESS" counts as success; any other status is shown as a
            // failure, together with the server message.
            if (status == "SUCCESS") {
                findViewById<LottieAnimationView>(R.id.failed_loader).visibility = View.GONE
                // Prepaid mobile, postpaid mobile and DTH are worded as recharges, and every other
                // service type is worded as a bill payment.
                if (serviceType == ServiceType.PREPAID_MOBILE || serviceType == ServiceType.POSTPAID_MOBILE
                    || serviceType == ServiceType.DTH) {
                    findViewById<TextView>(R.id.tvStatus).setText(R.string.recharge_successful)
                } else {
                    findViewById<TextView>(R.id.tvStatus).setText(R.string.bill_payment_successful)
                }
                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this,R.color.green))
            } else {
                findViewById<LottieAnimationView>(R.id.success_loader).visibility = View.GONE

                if (serviceType == ServiceType.PREPAID_MOBILE || serviceType == ServiceType.POSTPAID_MOBILE
                    || serviceType == ServiceType.DTH) {
                    findViewById<TextView>(R.id.tvStatus).setText(R.string.recharge_failed)
                } else {
                    findViewById<TextView>(R.id.tvStatus).setText(R.string.bill_payment_failed)
                }

                findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this,android.R.color.holo_red_dark))

                findViewById<TextView>(R.id.tvError).text = message
            }

            // Electricity and DTH have no plan or circle, so those fields are hidden. Electricity
            // also relabels the operator row as the provider.
            if (serviceType == ServiceType.ELECTRICITY || serviceType == ServiceType.DTH) {
                findViewById<TextView>(R.id.tvPlan).visibility = View.GONE
                findViewById<LinearLayout>(R.id.circle_layout).visibility = View.GONE
            }

            if (serviceType == ServiceType.ELECTRICITY) {
                findViewById<TextView>(R.id.operator_label).text = resources.getString(R.string.provider)
            }
        }
    }

    /**
     * One shared instance is enough because it holds no state.
     */
    private class ColorFilterCallback : SimpleLottieValueCallback<ColorFilter> {
        companion object {
            val instance: ColorFilterCallback = ColorFilterCallback()
        }

        /**
         * Lottie calls this for each frame, and each call returns a new white SRC_ATOP filter,
         * which replaces the layer's colour while keeping its alpha.
         */
        override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter? {
            return PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
