/*
 * Lets the user top up a wallet through Razorpay checkout by chaining asynchronous callbacks.
 * onProceedClick checks the typed amount and requests the profile, onProfileResponse asks the
 * server for an order id using the amount in paise, and onROrderIDResponse starts the payment with
 * the profile, paise and order id. Razorpay then calls onPaymentSuccess or onPaymentError. On
 * success the payment details go to the wallet endpoint and onResponse shows the outcome. The
 * callbacks share amountToAdd and profile, so the profile must arrive before the order-id callback
 * runs.
 */
package com.fennotro.ecommerce.activity.recharge

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ErrorActivity
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.requests.GetProfile
import com.fennotro.ecommerce.system.requests.GetProfileListener
import com.fennotro.ecommerce.system.requests.GetROrderID
import com.fennotro.ecommerce.system.requests.GetROrderIDListener
import com.fennotro.ecommerce.system.requests.RazorPayPayment
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import kotlinx.android.synthetic.main.activity_add_money.*
import org.json.JSONObject
import java.math.BigDecimal
import java.util.HashMap

class AddMoney : AppCompatActivity(), GetProfileListener, GetROrderIDListener,
    PaymentResultWithDataListener, ServerResponseListener {

    /**
     * Set only in onProfileResponse, which happens before any order id is requested; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var profile: Profile
    /**
     * Amount in rupees for the current attempt. Zero means no valid amount, which stops
     * onProfileResponse from creating an order.
     */
    private var amountToAdd = BigDecimal.ZERO
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.add_money)
        findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.image_view_back).setColorFilter(ContextCompat.getColor(this, android.R.color.black));

        // Warms up Razorpay's checkout ahead of the later startPayment call.
        Checkout.preload(this)
    }

    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        var title = resources.getString(R.string.error) + ": "

        // Codes not listed here leave the title as the bare error prefix.
        when (errorCode) {
            Checkout.NETWORK_ERROR -> title += resources.getString(R.string.network_error)
            Checkout.INVALID_OPTIONS -> title += resources.getString(R.string.invalid_options)
            Checkout.PAYMENT_CANCELED -> title += resources.getString(R.string.payment_cancelled)
            Checkout.TLS_ERROR -> title += resources.getString(R.string.tls_error)
        }

        val intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("ErrorTitle", title)
        intent.putExtra("ErrorMessage", errorDescription)
        // errorDescription comes straight from Razorpay and may be null.
        Global.startActivity(this, this, intent)
    }

    override fun onPaymentSuccess(rzpPaymentId: String?, paymentData: PaymentData?) {
        // The three Razorpay values are forced non-null and packed into one JSON string, sent as a
        // single razorpay_payment_details field.
        val razorpayOrderID = paymentData!!.orderId!!
        val razorpayPaymentID = paymentData.paymentId!!
        val razorpaySignature = paymentData.signature!!

        val jsonObject = JSONObject()
        jsonObject.put("razorpay_order_id", razorpayOrderID)
        jsonObject.put("razorpay_payment_id", razorpayPaymentID)
        jsonObject.put("razorpay_signature", razorpaySignature)
        val jsonString = jsonObject.toString()

        val hashMap = HashMap<String, String>()
        hashMap[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        // toPlainString avoids exponent form: an entry of "1E+3" parses to a negative scale but is
        // sent as "1000".
        hashMap[Global.encrypt("amount")] = Global.encrypt(amountToAdd.toPlainString())
        hashMap[Global.encrypt("razorpay_payment_details")] = Global.encrypt(jsonString)
        // The server's reply is handled in onResponse.
        val request = ServerRequest(this, this, URLPaths.ADD_MONEY_TO_WALLET, hashMap, this, true)
        request.execute()
    }

    fun onProceedClick(view: View) {

        // Reset first so a rejected entry cannot reuse the previous attempt's amount.
        amountToAdd = BigDecimal.ZERO
        var amount: BigDecimal
        try {
            val decAmount = txtAmount.text.toString().trim()

            // Empty or non-numeric text throws here and becomes zero. Zero and negative values,
            // and amounts finer than one paisa, are then rejected below.
            amount = decAmount.toBigDecimal()
        } catch (e: Exception) {
            amount = BigDecimal.ZERO
        }

        // The number must be positive with at most two decimals once trailing zeros are stripped.
        // "10.50" becomes 10.5 with scale 1 and is accepted, while "10.005" has scale 3 and is
        // rejected. This keeps the paise value whole.
        if (amount > BigDecimal.ZERO && amount.stripTrailingZeros().scale() <= 2) {
            amountToAdd = amount
            // The result arrives in onProfileResponse, which continues the payment chain.
            GetProfile(this, this, this, true).sendRequest()
        } else {
            txtAmount.error = resources.getString(R.string.please_enter_amount_to_add)
        }
    }

    override fun onProfileResponse(profile: Profile) {
        this.profile = profile

        // Guards against a profile response arriving when no valid amount is pending.
        if (amountToAdd > BigDecimal.ZERO) {
            // 10.5 × 100 gives 1050.0; stripTrailingZeros turns it into 1.05E+3, and toPlainString
            // sends "1050".
            val amountInPaise = amountToAdd * BigDecimal(100)

            val hashMap = HashMap<String, String>()
            hashMap[Global.encrypt("amount")] = Global.encrypt(amountInPaise.stripTrailingZeros().toPlainString())

            val request = GetROrderID(
                this,
                this,
                URLPaths.GENERATE_RAZORPAY_ORDER_ID,
                hashMap,
                this,
                true
            )
            request.sendRequest()
        }
    }

    override fun onROrderIDResponse(r_order_id: String) {
        // Recomputed the same way as in onProfileResponse, so the checkout amount matches the
        // amount the order was created with.
        val amountInPaise = amountToAdd * BigDecimal(100)

        val pg = RazorPayPayment(
            this,
            this,
            profile,
            amountInPaise.stripTrailingZeros().toPlainString(),
            r_order_id,
            "Add Money to Wallet"
        )
        pg.startPayment()
    }

    /**
     * Transport errors and response codes not listed below leave the screen unchanged. Only
     * success closes the activity; the other cases keep it open so the user can try again.
     */
    override fun onResponse(response: String, error: Boolean) {

        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(this, R.string.amount_added_successfully, Toast.LENGTH_LONG).show()
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                Global.showDefaultSnackbar(
                    this, resources.getString(R.string
                    .failed_to_add_amount)
                )
            } else if (response == ResponseCodes.WALLET_SIGNATURE_NOT_VERIFIED.toString()) {
                Global.showDefaultSnackbar(this,
                    resources.getString(R.string.payment_verification_failed))
            }
        }
    }
}
