/*
 * Collects a mobile number, operator, circle and amount for a prepaid or postpaid recharge, passes
 * them to MobileConfirm and, once its result comes back, to RechargeSuccessful. The number is
 * typed or picked from contacts after READ_CONTACTS is granted, and the operator, circle and a
 * chosen plan amount come back from selector screens through onActivityResult, keyed by request
 * codes. While prepaid is checked, a 10-character number plus an operator makes fetchPlans ask the
 * server for plans, and onResponse fills the shared plans list. That list feeds the view-plans
 * link and showPlanForAmount, which shows the description of the plan whose amount equals the
 * typed amount; choosing postpaid empties it.
 */
package com.fennotro.ecommerce.activity.recharge

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.ServiceType
import com.fennotro.ecommerce.system.adapters.Circle
import com.fennotro.ecommerce.system.adapters.Operator
import com.fennotro.ecommerce.system.adapters.Plans
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import org.json.JSONArray
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements ServerResponseListener so that the plan request started in fetchPlans reports back to
 * onResponse on this same instance.
 */
class Mobile : AppCompatActivity(), ServerResponseListener {

    /**
     * contactsRequestCode tags only the READ_CONTACTS permission request; the other four codes tag
     * startActivityForResult calls and pick the branch in onActivityResult, while the contact
     * picker itself uses the literal 1001.
     */
    private val contactsRequestCode = 6571
    private val operatorRequestCode = 5648
    private val circleRequestCode = 4457
    /**
     * Plans parsed from the last server reply for the current number and operator; it is replaced
     * by a new empty list when the inputs stop qualifying, postpaid is chosen or the server
     * answers "null".
     */
    private var plans = ArrayList<Plans>()
    private val plansRequestCode = 6479
    private val rechargeRequestCode = 2001

    /**
     * Called from the prepaid radio button, the mobile-number watcher and the operator result, so
     * it runs again whenever any input that decides the plan list changes.
     */
    fun fetchPlans() {
        val txtMobileNumber = findViewById<TextInputEditText>(R.id.txtMobileNumber)
        // Only the trimmed length is checked, not the digits, so "12345abcde" passes. An empty
        // operator also skips the request.
        if (txtMobileNumber.text.toString().trim().length == 10 && findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim() != "") {
            val hmPlans: HashMap<String, String> = HashMap()
            // Both the keys and the values go through Global.encrypt before they are sent.
            hmPlans[Global.encrypt("mobile_number")] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
            hmPlans[Global.encrypt("operator_name")] = Global.encrypt(findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim())

            // The activity is passed as context and listener, so the plans arrive later in
            // onResponse rather than as a return value.
            val request = ServerRequest(this, this, URLPaths.GET_PLANS, hmPlans, this, false)
            request.execute()
        } else {
            // Emptying the list here keeps plans for an earlier number or operator from being
            // offered by the view-plans link or matched by showPlanForAmount.
            plans = ArrayList()
        }
    }

    /**
     * Compares the trimmed amount text with each plan's recharge_amount as a string. "199" does
     * not match "199.0". The first match wins. The description is cleared and hidden first, so
     * when nothing matches no earlier plan stays shown or is passed on.
     */
    fun showPlanForAmount() {
        findViewById<TextView>(R.id.tvPlan).text = ""
        findViewById<TextView>(R.id.tvPlan).visibility = View.GONE
        val txtAmount = findViewById<TextInputEditText>(R.id.txtAmount)
        val recharge_amount = txtAmount.text.toString().trim()

        val plansSize = plans.size
        for (i in 0 until plansSize) {
            if (recharge_amount == plans[i].recharge_amount) {
                val tvPlan = findViewById<TextView>(R.id.tvPlan)
                tvPlan.text = plans[i].description
                findViewById<TextView>(R.id.tvPlan).visibility = View.VISIBLE
                break
            }
        }
    }

    /**
     * Opens the system picker limited to phone entries; the chosen row comes back to
     * onActivityResult under code 1001.
     */
    private fun openContactsActivity() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, 1001)    // Launch the contacts activity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads the NUMBER column from the first row of the picked phone entry.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            val contactUri = data.data!!
            val cursor = contentResolver.query(contactUri, null, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                var number =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Removes spaces, dashes and brackets but keeps a leading "+", which is why the
                // "+91" check below still works.
                number = PhoneNumberUtils.stripSeparators(number)    // Stripping all the symbols from the mobile number

                val length = number.length
                var lastTen = number
                // Only numbers that are not already 10 characters lose a prefix: "+91" followed by
                // ten digits (13 characters) drops three characters, "91" followed by ten digits
                // drops two, and anything else is kept as is.
                if (length != 10) {    // Mobile number not having exactly 10 digits
                    if (lastTen.startsWith("+91")) {    // Handling mobile number with prefix of +91
                        lastTen = lastTen.substring(3)
                    } else if (lastTen.startsWith("91")) {
                        lastTen = lastTen.substring(2)
                    }
                }

                // Setting the text fires the mobile-number watcher, so with prepaid checked this
                // can start a plan fetch.
                findViewById<TextInputEditText>(R.id.txtMobileNumber).setText(lastTen)
            }
            cursor?.close()
        } else if (requestCode == operatorRequestCode && resultCode == RESULT_OK && data != null) {
            // The operator screen returns a Circle as well, so both fields and their hidden code
            // views are filled from one result.
            var selectedOperator = data.getSerializableExtra("Operator") as Operator
            findViewById<TextInputEditText>(R.id.txtOperator).setText(selectedOperator.operator_name)
            findViewById<TextView>(R.id.tvOperatorCode).text = selectedOperator.operator_code

            var selectedCircle = data.getSerializableExtra("Circle") as Circle
            findViewById<TextInputEditText>(R.id.txtCircle).setText(selectedCircle.circle_name)
            findViewById<TextView>(R.id.tvCircleCode).text = selectedCircle.circle_code

            val rbPrepaid = findViewById<RadioButton>(R.id.rbPrepaid)
            // The operator is part of the plan request, so a new one means fetching plans again,
            // but only for prepaid.
            if (rbPrepaid.isChecked) {
                fetchPlans()
            }
        } else if (requestCode == circleRequestCode && resultCode == RESULT_OK && data != null) {
            var selectedCircle = data.getSerializableExtra("Circle") as Circle
            findViewById<TextInputEditText>(R.id.txtCircle).setText(selectedCircle.circle_name)
            findViewById<TextView>(R.id.tvCircleCode).text = selectedCircle.circle_code
        } else if (requestCode == plansRequestCode && resultCode == RESULT_OK && data != null) {
            // Writing the amount fires the amount watcher, which runs showPlanForAmount and shows
            // that plan's description.
            val selectedAmount = data.getStringExtra("Amount")
            findViewById<TextInputEditText>(R.id.txtAmount).setText(selectedAmount)
        } else if (requestCode == rechargeRequestCode && resultCode == RESULT_OK && data != null) {
            // Result of MobileConfirm; "status" and "msg" are forwarded unchanged to
            // RechargeSuccessful together with the current form values.
            val status = data.getStringExtra("status")
            val statusMessage = data.getStringExtra("msg")

            val rbPrepaid = findViewById<RadioButton>(R.id.rbPrepaid)
            val serviceType = if (rbPrepaid.isChecked) { ServiceType.PREPAID_MOBILE } else { ServiceType.POSTPAID_MOBILE }

            val i = Intent(this, RechargeSuccessful::class.java)
            i.putExtra("MobileNumber", findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
            i.putExtra("Operator", findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim())
            i.putExtra("Circle", findViewById<TextInputEditText>(R.id.txtCircle).text.toString().trim())
            // Amount is sent untrimmed, the same way onRechargeClick sends it.
            i.putExtra("Amount", findViewById<TextInputEditText>(R.id.txtAmount).text.toString())
            i.putExtra("ServiceType", serviceType)
            i.putExtra("Plan",  findViewById<TextView>(R.id.tvPlan).text.toString().trim())
            i.putExtra("Status", status)
            i.putExtra("Message", statusMessage)
            // On "SUCCESS" this screen is finished so that back does not return to the filled
            // form; any other status keeps it open underneath the result screen.
            if (status == "SUCCESS") {
                finish()
            }
            Global.startActivity(this, this, i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.mobile)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        val imgBack = findViewById<ImageView>(R.id.image_view_back)
        imgBack.setOnClickListener {
            onBackPressed()
        }

        val mobileInput = findViewById<TextInputLayout>(R.id.mobile_input)
        // The end icon of the mobile field is the contacts button; without the permission it
        // requests it and the picker opens from onRequestPermissionsResult instead.
        mobileInput.setEndIconOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request the READ_CONTACTS permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_CONTACTS
                    )
                ) {
                    // Both branches make the same request, so no rationale is shown before asking.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        contactsRequestCode
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        contactsRequestCode
                    )
                }
            } else {
                // Permission already granted, open the contacts activity
                openContactsActivity()
            }
        }

        val rbPrepaid = findViewById<RadioButton>(R.id.rbPrepaid)
        // Switching to prepaid fetches plans at once if the number and operator already qualify.
        rbPrepaid.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                fetchPlans()
            }
        }

        val rbPostpaid = findViewById<RadioButton>(R.id.rbPostpaid)
        // Postpaid has no plan list, so the list is dropped and the description hidden, though the
        // link's visibility is left as it was.
        rbPostpaid.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                plans = ArrayList()
                findViewById<TextView>(R.id.tvPlan).visibility = View.GONE
            }
        }

        val txtAmount = findViewById<TextInputEditText>(R.id.txtAmount)
        txtAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Hiding first means that for postpaid the description never shows, whatever the
                // amount.
                findViewById<TextView>(R.id.tvPlan).visibility = View.GONE
                if (findViewById<RadioButton>(R.id.rbPrepaid).isChecked) {
                    showPlanForAmount()
                }
            }
        })

        val txtMobileNumber = findViewById<TextInputEditText>(R.id.txtMobileNumber)
        txtMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit while prepaid is checked; fetchPlans sends a request only
                // when the length is exactly 10, so each edit at that length sends a request.
                if (findViewById<RadioButton>(R.id.rbPrepaid).isChecked) {
                    fetchPlans()
                }
            }
        })

        val tvViewPlans = findViewById<TextView>(R.id.tvViewPlans)
        tvViewPlans.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvViewPlans.setOnClickListener {
            if (findViewById<RadioButton>(R.id.rbPrepaid).isChecked) {
                if ((txtMobileNumber.text.toString().trim().length == 10) && findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim() != "") {
                    // If no plans have loaded yet the tap does nothing, with no message.
                    if (plans.size > 0) {
                        var i = Intent(this, PlansActivity::class.java)
                        // The list is passed as a Serializable extra; PlansActivity answers under
                        // plansRequestCode with an "Amount".
                        i.putExtra("Plans", plans)
                        i.putExtra("Operator", findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim())
                        Global.startActivityForResult(this, i, plansRequestCode)
                    }
                } else {
                    Toast.makeText(this, R.string.please_enter_mobile_number_and_operator, Toast.LENGTH_LONG).show()
                }
            }
        }

        findViewById<TextInputEditText>(R.id.txtOperator).setOnClickListener {
            var i = Intent(this, SelectOperator::class.java)

            val rbPrepaid = findViewById<RadioButton>(R.id.rbPrepaid)
            val serviceType = if (rbPrepaid.isChecked) { ServiceType.PREPAID_MOBILE } else { ServiceType.POSTPAID_MOBILE }
            i.putExtra("ServiceType", serviceType)

            // The hidden code view holds the code from the last operator result and is sent only
            // when one has been chosen.
            var operatorCode = findViewById<TextView>(R.id.tvOperatorCode).text.toString().trim()
            if (operatorCode != "") {
                i.putExtra("OperatorCode", operatorCode)
            }
            Global.startActivityForResult(this, i, operatorRequestCode)
        }

        findViewById<TextInputEditText>(R.id.txtCircle).setOnClickListener {
            var i = Intent(this, SelectCircle::class.java)
            // Same pattern as the operator: the circle code from the last result is sent only if
            // present.
            var circleCode = findViewById<TextView>(R.id.tvCircleCode).text.toString().trim()
            if (circleCode != "") {
                i.putExtra("CircleCode", circleCode)
            }
            Global.startActivityForResult(this, i, circleRequestCode)
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure, either on the field
     * itself or in a snackbar.
     */
    fun onRechargeClick(view: View) {
        var validationFlag = false
        val txtMobileNumber = findViewById<TextInputEditText>(R.id.txtMobileNumber)
        var mobileNumber = txtMobileNumber.text.toString().trim()
        val txtAmount = findViewById<TextInputEditText>(R.id.txtAmount)
        val amountText = txtAmount.text.toString().trim()

        // Text that does not parse becomes 0.0, so "abc" is rejected by the amount check below
        // instead of throwing.
        val amount: Double = try {
            amountText.toDouble()
        } catch (_: Exception) {
            0.0
        }

        // Number problems come first, then operator, then circle, then amount; with an empty
        // number and amount only the number error is shown.
        if (mobileNumber == "") {
            txtMobileNumber.error = resources.getString(R.string.please_enter_mobile_number)
            txtMobileNumber.requestFocus()
        } else if (mobileNumber.length != 10) {
            txtMobileNumber.error = resources.getString(R.string.please_enter_valid_mobile_number)
            txtMobileNumber.requestFocus()
        } else if (findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim() == "") {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_operator))
        } else if (findViewById<TextInputEditText>(R.id.txtCircle).text.toString().trim() == "") {
            Global.showDefaultSnackbar(this, resources.getString(R.string.please_select_circle))
        } else if (amount <= 0 ) {
            txtAmount.error = resources.getString(R.string.please_enter_amount)
            txtAmount.requestFocus()
        } else {
            validationFlag = true
        }

        if (validationFlag) {
            val rbPrepaid = findViewById<RadioButton>(R.id.rbPrepaid)
            val serviceType = if (rbPrepaid.isChecked) { ServiceType.PREPAID_MOBILE } else { ServiceType.POSTPAID_MOBILE }

            // The plan extra is whatever tvPlan currently holds, which is empty when no plan
            // matched in showPlanForAmount.
            var i = Intent(this, MobileConfirm::class.java)
            i.putExtra("MobileNumber", findViewById<TextInputEditText>(R.id.txtMobileNumber).text.toString().trim())
            i.putExtra("Operator", findViewById<TextInputEditText>(R.id.txtOperator).text.toString().trim())
            i.putExtra("Circle", findViewById<TextInputEditText>(R.id.txtCircle).text.toString().trim())
            i.putExtra("Amount", findViewById<TextInputEditText>(R.id.txtAmount).text.toString())
            i.putExtra("ServiceType", serviceType)
            i.putExtra("Plan",  findViewById<TextView>(R.id.tvPlan).text.toString().trim())
            // MobileConfirm's result comes back to onActivityResult under rechargeRequestCode.
            startActivityForResult(i, rechargeRequestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == contactsRequestCode) {
            // grantResults can be empty when the request is interrupted, which counts as a denial
            // here.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                startActivityForResult(intent, 1001)    // Launch the contacts activity
            } else {
                Global.showDefaultSnackbar(this, resources.getString(R.string.permission_denied))
            }
        }
    }

    /**
     * Handles only the plans reply; when error is true nothing changes, so the previous list and
     * views stay as they were.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // The literal text "null" is the server's way of saying there are no plans, and it
            // clears the list and both plan views.
            if (response != "null") {
                plans = ArrayList()
                // A parse error stops the loop but keeps what was added, e.g. if the third object
                // lacks "recharge_long_desc", the first two plans remain.
                try {
                    val jsonArray = JSONArray(response)
                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val recharge_amount = jsonObject.getString("recharge_amount")
                        val description = jsonObject.getString("recharge_long_desc")
                        // Plans takes id, then description, then amount, which is not the order
                        // the fields are read from the JSON.
                        val plan = Plans(id, description, recharge_amount)
                        plans.add(plan)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (plans.size > 0) {
                    findViewById<TextView>(R.id.tvViewPlans).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvViewPlans).visibility = View.GONE
                }
                // Matches an amount typed before the plans arrived, so its description appears
                // without any further edit.
                showPlanForAmount()
            } else {
                // Also clears the description text so it is not passed on as the plan extra later.
                plans = ArrayList()
                findViewById<TextView>(R.id.tvPlan).text = ""
                findViewById<TextView>(R.id.tvPlan).visibility = View.GONE
                findViewById<TextView>(R.id.tvViewPlans).visibility = View.GONE
            }
        }
    }
}
