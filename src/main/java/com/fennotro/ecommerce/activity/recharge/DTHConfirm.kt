/*
 * Shows a DTH recharge summary handed over by the caller, lets the user edit the amount, and pays
 * in two hops. onCreate fills the views from intent extras, and onContinueClick checks the amount
 * and opens RechargePayment for a result. If that payment succeeds, onActivityResult reads the
 * views back and sends a RechargeBillPaymentRequest. onResponse hands status, message and amount
 * back to the caller and closes. The views are the only shared state.
 */
package com.fennotro.ecommerce.activity.recharge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.RechargeBillPaymentRequest
import com.fennotro.ecommerce.system.requests.RechargeBillPaymentResponse
import kotlinx.android.synthetic.main.activity_d_t_h_confirm.*

class DTHConfirm : AppCompatActivity(), RechargeBillPaymentResponse {
    // Tags the RechargePayment launch in onContinueClick so that onActivityResult can pick out its
    // result.
    private val activityRequestCode = 4457

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == activityRequestCode && resultCode == RESULT_OK && data != null) {
            // Status defaults to false, so a result without that extra sends nothing, as does a
            // cancel, another request code or missing data.
            val status = data.getBooleanExtra("Status", false)
            val details = data.getStringExtra("PaymentDetails")
            val type = data.getStringExtra("PaymentType")
            if (status) {
                val operator = tvOperator.text.toString().trim()
                val serviceType = tvServiceType.text.toString().trim()
                val customerNumber = tvCustomerNumber.text.toString().trim()
                val amount = txtAmount.text.toString().trim()
                // The operator, number and amount come from the screen, not the launch intent. The
                // empty strings fill the positions where ElectricityConfirm passes bill details. A
                // null type or details throws at the !!.
                val rechargeBillPaymentRequest = RechargeBillPaymentRequest(this, this@DTHConfirm, operator, serviceType, "Maharashtra", customerNumber, amount, "", "", "", "", "", "", "", type!!, details!!, this@DTHConfirm, true, "")
                rechargeBillPaymentRequest.sendRequest()
            }
        }
    }

    fun onContinueClick(view: View) {
        var amount = 0.0
        try { amount = txtAmount.text.toString().trim { it <= ' ' }.toDouble() } catch (ignored: Exception) { }
        if (amount <= 0) {
            val msg = resources.getString(R.string.please_enter_amount)
            Global.showDefaultSnackbar(this@DTHConfirm, msg)
            txtAmount.requestFocus()
        } else {
            val intent = Intent(this@DTHConfirm, RechargePayment::class.java)
            intent.putExtra("ServiceType", tvServiceType.text.toString().trim())
            val paymentAmount = txtAmount.text.toString().trim()
            // The trimmed text is forwarded, not the parsed double.
            intent.putExtra("Amount", paymentAmount)
            Global.startActivityForResult(this, intent, activityRequestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_d_t_h_confirm)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.confirm_recharge)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // All eight extras must be present; if any is missing, no view is filled.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount") && intent.hasExtra("CustomerBalance")) {
            val customerNumber = intent.getStringExtra("CustomerNumber")
            val operator = intent.getStringExtra("Operator")
            val amount = intent.getStringExtra("Amount")
            val serviceType = intent.getStringExtra("ServiceType")
            val customerName = intent.getStringExtra("CustomerName")
            val customerPlanName = intent.getStringExtra("CustomerPlanName")
            val customerPlanAmount = intent.getStringExtra("CustomerPlanAmount")
            val customerBalance = intent.getStringExtra("CustomerBalance")

            tvCustomerNumber.text = customerNumber
            tvOperator.text = operator
            txtAmount.setText(amount)
            tvServiceType.text = serviceType
            tvCustomerName.text = customerName
            tvPlan.text = customerPlanName
            tvPlanAmount.text = customerPlanAmount
            tvBalance.text = customerBalance
            // The operator name selects the logo resource.
            ivOperatorImage.setImageResource(Global.getImageID(operator!!))
        }
    }

    override fun onResponse(status: String, msg: String) {
        val intent = Intent(this, DTH::class.java)
        intent.putExtra("status", status)
        intent.putExtra("msg", msg)
        intent.putExtra("amount", txtAmount.text.toString().trim())
        // The amount is the text shown when the response arrives. setResult returns this intent to
        // the caller, whichever component it names.
        setResult(RESULT_OK, intent)
        finish()
    }
}
