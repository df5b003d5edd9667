/*
 * Confirms an electricity bill payment using bill details passed in by the caller. onCreate copies
 * display values into the views and keeps the bill identifiers in lateinit fields. onContinueClick
 * checks the edited amount and opens RechargePayment for a result. On a successful payment,
 * onActivityResult builds a RechargeBillPaymentRequest from the views plus those fields.
 * onResponse returns status, message and amount to the caller and finishes. onCreate must have
 * filled the fields before a payment result arrives.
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
import kotlinx.android.synthetic.main.activity_electricity_confirm.*
import java.text.ParseException
import java.text.SimpleDateFormat

class ElectricityConfirm : AppCompatActivity(), RechargeBillPaymentResponse {
    private val activityRequestCode = 4457
    /**
     * These are assigned only inside the extras check in onCreate; if any extra was missing,
     * reading them later throws UninitializedPropertyAccessException.
     */
    private lateinit var billingUnit: String
    private lateinit var referenceId: String
    private lateinit var dueDate: String
    private lateinit var billDate: String
    private lateinit var billNumber: String
    private lateinit var billPeriod: String
    private lateinit var billPaymentToken: String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another code, a cancel, no data or a false Status are ignored.
        if (requestCode == activityRequestCode && resultCode == RESULT_OK && data != null) {
            val status = data.getBooleanExtra("Status", false)
            val details = data.getStringExtra("PaymentDetails")
            val type = data.getStringExtra("PaymentType")
            if (status) {
                val operator = tvOperator.text.toString().trim()
                val serviceType = tvServiceType.text.toString().trim()
                val consumerNumber = tvConsumerNumber.text.toString().trim()
                val amount = txtAmount.text.toString().trim()
                val customerName = tvConsumerName.text.toString().trim()
                // Screen values and the stored bill fields go in one positional call, with the
                // consumer name last. A null type or details throws at the !!.
                val rechargeBillPaymentRequest = RechargeBillPaymentRequest(this@ElectricityConfirm, this@ElectricityConfirm, operator, serviceType, "Maharashtra", consumerNumber, amount, billingUnit, referenceId, billPaymentToken, dueDate, billDate, billNumber, billPeriod, type!!, details!!, this@ElectricityConfirm, true, customerName)
                rechargeBillPaymentRequest.sendRequest()
            }
        }
    }

    fun onContinueClick(view: View) {
        var amount = 0.0
        // Unparsable or blank text leaves amount at 0.0, so "", "abc" or "0" all trigger the
        // snackbar, while " 812.50 " passes as 812.5.
        try { amount = txtAmount.text.toString().trim { it <= ' ' }.toDouble() } catch (ignored: Exception) { }
        if (amount <= 0) {
            val msg = resources.getString(R.string.please_enter_amount)
            Global.showDefaultSnackbar(this@ElectricityConfirm, msg)
            txtAmount.requestFocus()
        } else {
            val intent = Intent(this@ElectricityConfirm, RechargePayment::class.java)
            intent.putExtra("ServiceType", tvServiceType.text.toString().trim())
            val paymentAmount = txtAmount.text.toString().trim()
            // The trimmed text is forwarded, not the parsed double.
            intent.putExtra("Amount", paymentAmount)
            Global.startActivityForResult(this, intent, activityRequestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity_confirm)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.confirm_bill_payment)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // All thirteen extras must be present; otherwise nothing is filled and the lateinit fields
        // stay unset.
        if (intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber") && intent.hasExtra("BillingUnit") && intent.hasExtra("ConsumerName") && intent.hasExtra("BillAmount") && intent.hasExtra("DueDate") && intent.hasExtra("CustomerMobileNumber") && intent.hasExtra("ServiceType") && intent.hasExtra("ReferenceID") && intent.hasExtra("BillDate") && intent.hasExtra("BillNumber") && intent.hasExtra("BillPeriod") && intent.hasExtra("BillPaymentToken")) {
            val providerName = intent.getStringExtra("Provider")
            val consumerNumber = intent.getStringExtra("ConsumerNumber")
            billingUnit = intent.getStringExtra("BillingUnit")!!
            val consumerName = intent.getStringExtra("ConsumerName")
            val billAmount = intent.getStringExtra("BillAmount")
            dueDate = intent.getStringExtra("DueDate")!!
            intent.getStringExtra("CustomerMobileNumber")!!
            referenceId = intent.getStringExtra("ReferenceID")!!
            billDate = intent.getStringExtra("BillDate")!!
            billNumber = intent.getStringExtra("BillNumber")!!
            billPeriod = intent.getStringExtra("BillPeriod")!!
            billPaymentToken = intent.getStringExtra("BillPaymentToken")!!
            // The due date arrives as yyyy-MM-dd and is shown as dd-MM-yyyy, so the day and year
            // swap ends. If parsing fails, the stack trace is printed and the due-date view is
            // left blank.
            var formattedDate = ""
            try {
                val originalSDFormat = SimpleDateFormat("yyyy-MM-dd")
                val parsedDueDate = originalSDFormat.parse(dueDate)
                val newSDFormat = SimpleDateFormat("dd-MM-yyyy")
                formattedDate = newSDFormat.format(parsedDueDate!!)
            } catch (e: ParseException) { e.printStackTrace() }
            val serviceType = intent.getStringExtra("ServiceType")
            tvDueDate.text = formattedDate
            tvOperator.text = providerName
            tvConsumerNumber.text = consumerNumber
            tvConsumerName.text = consumerName
            txtAmount.setText(billAmount)
            tvServiceType.text = serviceType
            // The logo is looked up from the trimmed provider name now in the view.
            ivOperatorImage.setImageResource(Global.getImageID(tvOperator.text.toString().trim()))
        }
    }

    override fun onResponse(status: String, msg: String) {
        val intent = Intent(this, Electricity::class.java)
        intent.putExtra("status", status)
        intent.putExtra("msg", msg)
        intent.putExtra("amount", txtAmount.text.toString().trim())
        // The amount is read when the response arrives. setResult returns this intent to the
        // caller, whichever component it names.
        setResult(RESULT_OK, intent)
        finish()
    }
}
