/*
 * Looks up a DTH customer's plan and balance before a recharge and hands the details to a
 * confirmation screen. Tapping the operator field opens SelectOperator, and the chosen operator
 * comes back through onActivityResult into txtOperator and tvOperatorCode. onRechargeClick checks
 * the inputs and posts the number and operator name to the plans endpoint. onResponse parses the
 * reply and opens DTHConfirm. When DTHConfirm returns a result, RechargeSuccessful is opened. The
 * two request codes tell the returning screens apart in onActivityResult.
 */
package com.fennotro.ecommerce.activity.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.ServiceType
import com.fennotro.ecommerce.system.adapters.Operator
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import kotlinx.android.synthetic.main.activity_d_t_h.*
import org.json.JSONException
import org.json.JSONObject

class DTH : AppCompatActivity(), ServerResponseListener {

    /**
     * Both request codes are matched in onActivityResult and only need to differ from each other.
     */
    private val operatorRequestCode = 5648
    private val rechargeRequestCode = 2001

    // selector 0: back button, selector 1: operator field
    class DthClickListener(private val selector : Int, private val target : Any) : View.OnClickListener {

        /**
         * The target is cast to DTH for both selectors, so any other type throws
         * ClassCastException. A selector other than 0 or 1 does nothing.
         */
        override fun onClick(view: View) {

            when(selector) {
                0 -> (target as DTH).onBackPressed()
                1 -> {
                    val intent = Intent(target as DTH, SelectOperator::class.java)
                    intent.putExtra("ServiceType", ServiceType.DTH)
                    // tvOperatorCode is filled only after an earlier selection, so the code is
                    // passed along only once an operator has been chosen.
                    val operatorCode = target.tvOperatorCode.text.toString().trim()
                    if (operatorCode != "") {
                        intent.putExtra("OperatorCode", operatorCode)
                    }

                    // A Kotlin nested class may read the outer class's private members, which lets
                    // it use operatorRequestCode here.
                    Global.startActivityForResult(target, intent, target.operatorRequestCode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_d_t_h)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.dth)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(DthClickListener(0, this))
        findViewById<TextInputEditText>(R.id.txtOperator).setOnClickListener(DthClickListener(1, this))
    }

    fun onRechargeClick(view: View) {

        // The customer number is checked first. With both fields empty, only the number error is
        // shown.
        var validData = false
        if (txtCustomerNumber.text.toString().trim() == "") {
            validData = false
            txtCustomerNumber.error = resources.getString(R.string.please_enter_customer_number)
            txtCustomerNumber.requestFocus()
        } else if (txtOperator.text.toString().trim() != "") {
            validData = true
        } else {
            validData = false
            Global.showDefaultSnackbar(this,resources.getString(R.string.please_select_operator))
        }

        if (validData) {
            val hashMap = HashMap<String, String>()
            hashMap[Global.encrypt("number")] = Global.encrypt(txtCustomerNumber.text.toString().trim())
            hashMap[Global.encrypt("operator_name")] = Global.encrypt(txtOperator.text.toString().trim())
            // The plan lookup reply is handled in onResponse.
            val request = ServerRequest(this, this, URLPaths.GET_DTH_PLANS, hashMap, this,true)
            request.execute()

        }
    }

    /**
     * Transport errors are ignored. The status string is compared case-insensitively, so "TRUE"
     * also counts as success.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            try {
                // parse the response JSON
                var jsonObject = JSONObject(response)

                // get status string from json object
                val status: String = jsonObject.getString("status")

                if (status.equals("true", true)) {

                    // A missing key throws JSONException. It is caught below, where a
                    // something-went-wrong message is shown.
                    jsonObject = jsonObject.getJSONObject("data")

                    // get customer details from the data object
                    val customerName: String = jsonObject.getString("customer_name")
                    val customerPlanName: String = jsonObject.getString("customer_plan_name")
                    // Plan amount and balance are forwarded as the server's strings without any
                    // parsing.
                    val customerPlanAmount = jsonObject.getString("customer_plan_amount")
                    val customerBalance =
                        jsonObject.getString("customer_balance")

                    val intent = Intent(this, DTHConfirm::class.java)
                    intent.putExtra("CustomerNumber", txtCustomerNumber.text.toString().trim())
                    intent.putExtra("CustomerName", customerName)
                    intent.putExtra("CustomerPlanName", customerPlanName)
                    intent.putExtra("CustomerPlanAmount", customerPlanAmount)
                    intent.putExtra("CustomerBalance", customerBalance)
                    // txtAmount is passed on as typed and is not validated here, so it may be
                    // empty.
                    intent.putExtra("Amount", txtAmount.text.toString().trim())
                    intent.putExtra("Operator", txtOperator.text.toString().trim())
                    intent.putExtra("ServiceType", ServiceType.DTH)
                    Global.startActivityForResult(this, intent, rechargeRequestCode)

                } else {
                    // A missing error_message key also throws and falls into the catch below.
                    val message: String = jsonObject.getString("error_message")
                    Global.showDefaultSnackbar(this, message)
                }
            } catch (e: JSONException) {
                // JSON error
                e.printStackTrace()
                Global.showDefaultSnackbar(this, resources.getString(R.string.something_went_wrong))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled selections or a null result intent are ignored.
        if (requestCode == operatorRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // A missing Operator extra throws NullPointerException, and a value of another type
            // throws ClassCastException.
            val op = data.getSerializableExtra("Operator")!! as Operator
            txtOperator.setText(op.operator_name)
            tvOperatorCode.text = op.operator_code
        } else if (requestCode == rechargeRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val status = data.getStringExtra("status")
            val msg = data.getStringExtra("msg")
            val amount = data.getStringExtra("amount")

            val intent = Intent(this, RechargeSuccessful::class.java)
            intent.putExtra("MobileNumber", txtCustomerNumber.text.toString().trim())
            intent.putExtra("Operator", txtOperator.text.toString().trim())
            // The DTH flow carries no circle or plan, so empty strings are sent for them.
            intent.putExtra("Circle", "")
            intent.putExtra("Amount", amount)
            intent.putExtra("ServiceType", ServiceType.DTH)
            intent.putExtra("Plan", "")
            intent.putExtra("Status", status)
            intent.putExtra("Message", msg)
            // Only a "SUCCESS" status closes this screen. Otherwise it stays underneath
            // RechargeSuccessful so the user can come back and retry.
            if (status == "SUCCESS") {
                finish()
            }
            Global.startActivity(this, this, intent)
        }
    }
}
