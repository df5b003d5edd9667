/*
 * Shows a shortfall amount passed in by the caller next to the current wallet balance, and lets
 * the user top up the wallet by that amount through Razorpay. A top-up runs as a chain of
 * callbacks. The add-money click fetches the profile, the profile response asks the server for a
 * Razorpay order ID, and that response opens checkout. A successful payment is then posted to the
 * server for verification, and the server's reply finishes this screen with RESULT_OK so the
 * caller can continue. amountToAdd and profile carry state between these steps.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.Helpers
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.recharge.RechargePayment
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.requests.GetProfile
import com.fennotro.ecommerce.system.requests.GetProfileListener
import com.fennotro.ecommerce.system.requests.GetROrderID
import com.fennotro.ecommerce.system.requests.GetROrderIDListener
import com.fennotro.ecommerce.system.requests.GetWalletBalance
import com.fennotro.ecommerce.system.requests.GetWalletBalanceListener
import com.fennotro.ecommerce.system.requests.RazorPayPayment
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import java.math.BigDecimal
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_insufficient_balance.*
import org.json.JSONObject

class InsufficientBalance : AppCompatActivity(), GetProfileListener, GetROrderIDListener, PaymentResultWithDataListener,
    ServerResponseListener, GetWalletBalanceListener {

    /**
     * Set only in onProfileResponse, before the order-ID request is sent, so it is initialised by
     * the time onROrderIDResponse reads it.
     */
    lateinit var profile: Profile
    /**
     * Stays false unless the caller sends IsRechargePayment; on success it decides which activity
     * class the result intent names.
     */
    var rechargePayment = false
    /**
     * Top-up amount in whole currency units, which the payment steps multiply by 100. It stays
     * zero when the extra is missing or unparsable, and a zero amount stops the payment chain.
     */
    var amountToAdd: BigDecimal = BigDecimal.ZERO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insufficient_balance)

        val intent = intent
        if(intent.hasExtra("Amount")) {
            val amount = intent.getStringExtra("Amount")
            try {
                // A non-numeric value such as "abc" throws NumberFormatException and a null value
                // fails the !! check; both are caught, so the amount falls back to zero.
                amountToAdd = BigDecimal(amount!!)
            } catch (e: Exception) {
                amountToAdd = BigDecimal.ZERO
            }

            val message = resources.getString(R.string.insufficient_balance_message_1) + " " + amountToAdd + " " + resources.getString(R.string.insufficient_balance_message_2)
            tvMessage.text = message

            // The recharge flag is read only when an Amount extra is also present.
            if(intent.hasExtra("IsRechargePayment")) {
                rechargePayment = intent.getBooleanExtra("IsRechargePayment", false)
            }
        }

        // The balance is requested on every creation, whether or not an amount was passed; keys
        // and values both go through Global.encrypt, and the result arrives in onBalanceResponse.
        val request = HashMap<String, String>()
        request[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        GetWalletBalance(
            this,
            this,
            URLPaths.GET_WALLET_BALANCE,
            request,
            this,
            false
        ).sendRequest()
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    fun onAddMoneyClick(view: View) {
        // Starts the top-up chain; checkout needs the profile, and its arrival triggers the
        // order-ID request.
        GetProfile(this, this, this, true).sendRequest()
    }

    override fun onProfileResponse(profile: Profile) {
        this.profile = profile

        // With a zero amount nothing further is sent, so the add-money click then has no visible
        // effect.
        if(amountToAdd > BigDecimal.ZERO) {
            // Converts to the smallest currency unit: 12.50 becomes 1250.00, stripTrailingZeros
            // gives 1.25E+3, and toPlainString yields "1250" rather than scientific notation.
            val p = amountToAdd.multiply(BigDecimal(100)).stripTrailingZeros()
            val request = HashMap<String, String>()
            request[Global.encrypt("amount")] = Global.encrypt(p.toPlainString())
            GetROrderID(
                this,
                this,
                URLPaths.GENERATE_RAZORPAY_ORDER_ID,
                request,
                this,
                true
            ).sendRequest()
        }

    }

    override fun onROrderIDResponse(rOrderID: String) {

        // Recomputed exactly as in onProfileResponse, so checkout charges the same amount the
        // order was created for.
        val p = amountToAdd.multiply(BigDecimal(100)).stripTrailingZeros()
        RazorPayPayment(this, this, profile, p.toPlainString(), rOrderID, "Add Money to Wallet").startPayment()

    }

    override fun onPaymentError(errorCode: Int, response: String?, paymentData: PaymentData?) {
        // Codes other than the four checked leave the title as only the error prefix; the raw
        // response text becomes the body of the error screen.
        var message = resources.getString(R.string.error) + ": "
        // Razorpay error codes: 2 network, 3 invalid options, 0 cancelled, 6 TLS
        if (errorCode == 2) {
            message += resources.getString(R.string.network_error)
        } else if (errorCode == 3) {
            message += resources.getString(R.string.invalid_options)
        } else if (errorCode == 0) {
            message += resources.getString(R.string.payment_cancelled)
        } else if (errorCode == 6) {
            message += resources.getString(R.string.tls_error)
        }
        val intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("ErrorTitle", message)
        intent.putExtra("ErrorMessage", response)
        Global.startActivity(this, this, intent)
    }

    override fun onPaymentSuccess(rzpPaymentID: String?, paymentData: PaymentData?) {

        // The order ID, payment ID and signature are forwarded so the server can verify the
        // payment before crediting the wallet.
        val rOrderID = paymentData?.orderId!!
        val rPaymentID = paymentData!!.paymentId!!
        val rSignature = paymentData.signature!!

        val paymentDetails = JSONObject()
        paymentDetails.put("razorpay_order_id", rOrderID)
        paymentDetails.put("razorpay_payment_id", rPaymentID)
        paymentDetails.put("razorpay_signature", rSignature)

        val request: HashMap<String, String> = HashMap()
        request[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        // Unlike the order request, the amount sent here is unscaled, e.g. "12.50" rather than
        // 1250.
        request[Global.encrypt("amount")] = Global.encrypt(amountToAdd.toPlainString())
        request[Global.encrypt("razorpay_payment_details")] =
            Global.encrypt(paymentDetails.toString())
        ServerRequest(
            this,
            this,
            URLPaths.ADD_MONEY_TO_WALLET,
            request,
            this,
            true
        ).execute()
    }

    /**
     * Transport errors and unrecognised codes produce no feedback; only the three cases below show
     * a message.
     */
    override fun onResponse(response: String, isError: Boolean) {
        if (!isError) {
            if (Helpers.isSuccessfulCode(ResponseCodes, response)) {
                val successMessage = resources.getString(R.string.amount_added_successfully)
                Toast.makeText(this, successMessage, Toast.LENGTH_LONG).show()

                // Both branches set RESULT_OK and finish; they differ only in which class the
                // result intent names.
                if(rechargePayment) {
                    val returnIntent = Intent(this, RechargePayment::class.java)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                } else {
                    val returnIntent = Intent(this, Payment::class.java)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }

            } else if (Helpers.isFailedCode(ResponseCodes, response)) {
                val message = resources.getString(R.string.failed_to_add_amount)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.WALLET_SIGNATURE_NOT_VERIFIED.toString()) {
                val message = resources.getString(R.string.payment_verification_failed)
                Global.showDefaultSnackbar(this, message)
            }
        }
    }

    override fun onBalanceResponse(balance: String) {
        tvWalletBalance.text = balance
    }
}
