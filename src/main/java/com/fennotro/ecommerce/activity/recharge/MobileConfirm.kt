/*
 * Shows a recharge summary handed in by the caller and sends the user to a payment screen. After a
 * successful payment it submits the recharge as a RechargeBillPaymentRequest and hands the outcome
 * back to the activity that started it. onCreate copies the intent extras into TextViews, and
 * those views are the only place the recharge details are kept: onContinueClick and
 * onActivityResult read them back rather than the intent. The calls run in order: onContinueClick,
 * then onActivityResult under paymentRequestCode, then onResponse, which closes the activity.
 */
package com.fennotro.ecommerce.activity.recharge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.RechargeBillPaymentRequest
import com.fennotro.ecommerce.system.requests.RechargeBillPaymentResponse

class MobileConfirm : AppCompatActivity(), RechargeBillPaymentResponse {

    /**
     * Links the RechargePayment launch in onContinueClick to its result in onActivityResult, so
     * both must use this same value.
     */
    private val paymentRequestCode = 4457

    /**
     * Receives the outcome of the bill payment request, to which this activity is passed as
     * listener. Whatever the status, it returns status and msg with RESULT_OK to the activity that
     * started this one, then closes.
     */
    override fun onResponse(status: String, msg: String) {
        val intent = Intent(this, Mobile::class.java)
        intent.putExtra("status", status)
        intent.putExtra("msg", msg)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, a cancelled payment or no data are ignored. A false
        // or missing Status extra also sends nothing, so the user stays on this screen.
        if (requestCode == paymentRequestCode && resultCode == RESULT_OK && data != null) {
            val status = data.getBooleanExtra("Status", false)
            val paymentDetails = data.getStringExtra("PaymentDetails")
            // PaymentType and PaymentDetails must be present whenever Status is true, because the
            // request below asserts them non-null.
            val paymentType = data.getStringExtra("PaymentType")

            if (status) {
                // The trimmed details are read back from the views filled in onCreate; if onCreate
                // lacked any extra, these hold whatever the layout sets.
                val operator: String = findViewById<TextView>(R.id.tvOperator).text.toString().trim()
                val serviceType: String = findViewById<TextView>(R.id.tvServiceType).text.toString().trim()
                val circle: String = findViewById<TextView>(R.id.tvCircle).text.toString().trim()
                val mobile: String = findViewById<TextView>(R.id.tvMobileNumber).text.toString().trim()
                val amount: String = findViewById<TextView>(R.id.tvAmount).text.toString().trim()

                // Only operator, service type, circle, mobile, amount, payment type and payment
                // details carry data; every other string argument is passed empty.
                val request = RechargeBillPaymentRequest(
                    this, this, operator,
                    serviceType, circle, mobile, amount, "", "", "", "",
                    "", "", "", paymentType!!, paymentDetails!!, this, true, ""
                )
                request.sendRequest()
            }
        }
    }

    fun onContinueClick(view: View) {
        val intent = Intent(this, RechargePayment::class.java)
        val serviceType: String = findViewById<TextView>(R.id.tvServiceType).text.toString().trim()
        val amount: String = findViewById<TextView>(R.id.tvAmount).text.toString().trim()
        intent.putExtra("ServiceType", serviceType)
        intent.putExtra("Amount", amount)
        // Started for a result so that the payment outcome comes back to onActivityResult under
        // paymentRequestCode.
        Global.startActivityForResult(this, intent, paymentRequestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_confirm)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.confirm_recharge)
        toolbarTitle.isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // All six extras must be present; if any is missing, no view is filled and the operator
        // image is not set.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("Plan")) {
            val mobileNumber = intent.getStringExtra("MobileNumber")
            val operator = intent.getStringExtra("Operator")
            val circle = intent.getStringExtra("Circle")
            val amount = intent.getStringExtra("Amount")
            val serviceType = intent.getStringExtra("ServiceType")
            val plan = intent.getStringExtra("Plan")

            findViewById<TextView>(R.id.tvMobileNumber).text = mobileNumber
            findViewById<TextView>(R.id.tvOperator).text = operator
            findViewById<TextView>(R.id.tvCircle).text = circle
            findViewById<TextView>(R.id.tvAmount).text = amount
            findViewById<TextView>(R.id.tvServiceType).text = serviceType
            findViewById<TextView>(R.id.tvPlan).text = plan

            // The operator icon is the resource Global.getImageID returns for the operator name.
            findViewById<ImageView>(R.id.ivOperatorImage).setImageResource(Global.getImageID(operator!!))
        }
    }
}
