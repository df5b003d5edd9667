/*
 * Runs the payment step of a recharge or bill flow: it shows the amount received in the intent
 * next to the wallet balance and finishes with a result intent once payment is settled. A wallet
 * payment compares the two displayed values; a shortfall opens InsufficientBalance, and a
 * successful top-up reloads the balance and taps Pay again through the payAfterRecharge flag. An
 * online payment is a chain of callbacks: GetProfile, then onProfileResponse stores the profile
 * and requests an order id, then onROrderIDResponse starts RazorPayPayment, and Checkout reports
 * back through onPaymentSuccess or onPaymentError.
 */
package com.fennotro.ecommerce.activity.recharge

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.ErrorActivity
import com.fennotro.ecommerce.activity.InsufficientBalance
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.PaymentType
import com.fennotro.ecommerce.system.ServiceType
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.requests.GetProfile
import com.fennotro.ecommerce.system.requests.GetProfileListener
import com.fennotro.ecommerce.system.requests.GetROrderID
import com.fennotro.ecommerce.system.requests.GetROrderIDListener
import com.fennotro.ecommerce.system.requests.GetWalletBalance
import com.fennotro.ecommerce.system.requests.GetWalletBalanceListener
import com.fennotro.ecommerce.system.requests.RazorPayPayment
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import java.math.BigDecimal
import org.json.JSONObject

class RechargePayment : AppCompatActivity(), GetProfileListener, GetROrderIDListener, PaymentResultWithDataListener, GetWalletBalanceListener {

    private lateinit var profile: Profile
    /**
     * Set only after InsufficientBalance returns RESULT_OK, and cleared as soon as the refreshed
     * balance arrives, so the automatic retry happens once per top-up.
     */
    private var payAfterRecharge: Boolean = false
    /**
     * Request code that links onActivityResult back to the InsufficientBalance screen started from
     * onPayClick.
     */
    private val paymentRequestCode = 6478
    /**
     * Chooses the result branch in finishWithPaymentResult; it stays empty when the intent lacks
     * either ServiceType or Amount.
     */
    private var serviceType: String = ""

    /**
     * The customer id and its key are both passed through Global.encrypt, and the response arrives
     * in onBalanceResponse.
     */
    fun loadWalletBalance() {
        val request = HashMap<String, String>()
        request[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        GetWalletBalance(this, this, URLPaths.GET_WALLET_BALANCE, request, this, false).sendRequest()
    }

    /**
     * Every branch sets RESULT_OK with Status true plus the details and type. A serviceType
     * outside the three handled groups sets no result and leaves the activity open.
     */
    fun finishWithPaymentResult(paymentDetails: String, paymentType: String) {
        if (serviceType == ServiceType.PREPAID_MOBILE || serviceType == ServiceType.POSTPAID_MOBILE) {
            val intent = Intent(this, MobileConfirm::class.java)
            intent.putExtra("Status", true)
            intent.putExtra("PaymentDetails", paymentDetails)
            intent.putExtra("PaymentType", paymentType)
            setResult(RESULT_OK, intent)
            finish()
        } else if (serviceType == ServiceType.DTH) {
            val intent = Intent(this, DTHConfirm::class.java)
            intent.putExtra("Status", true)
            intent.putExtra("PaymentDetails", paymentDetails)
            intent.putExtra("PaymentType", paymentType)
            setResult(RESULT_OK, intent)
            finish()
        } else if (serviceType == ServiceType.ELECTRICITY) {
            val intent = Intent(this, ElectricityConfirm::class.java)
            intent.putExtra("Status", true)
            intent.putExtra("PaymentDetails", paymentDetails)
            intent.putExtra("PaymentType", paymentType)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and any result other than RESULT_OK, leave the screen unchanged.
        if (requestCode == paymentRequestCode) {
            if (resultCode == RESULT_OK) {
                payAfterRecharge = true
                loadWalletBalance()
            }
        }
    }

    /**
     * The balance text shown here is what onPayClick later parses, so the comparison always uses
     * the most recently loaded value.
     */
    override fun onBalanceResponse(balance: String) {
        findViewById<TextView>(R.id.tvWalletBalance).text = balance

        // Clearing the flag before the click means a second shortfall opens InsufficientBalance
        // again instead of looping.
        if (payAfterRecharge) {
            payAfterRecharge = false
            findViewById<Button>(R.id.btnPay).performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_payment)

        setSupportActionBar(findViewById(R.id.toolbar))
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.isSelected = true
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.payment)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.image_view_back).setColorFilter(ContextCompat.getColor(this, android.R.color.black))

        // Preloads Checkout resources so that RazorPayPayment opens faster later.
        Checkout.preload(getApplicationContext())

        // Both radio buttons share one listener class, and the int picks which button is being
        // watched.
        findViewById<RadioButton>(R.id.rbWallet).setOnCheckedChangeListener(RadioToggleListener(0, this))
        findViewById<RadioButton>(R.id.rbOnline).setOnCheckedChangeListener(RadioToggleListener(1, this))

        // Amount is shown as text and parsed from that view whenever a payment is made; it is
        // never kept as a number.
        if (intent.hasExtra("ServiceType") && intent.hasExtra("Amount")) {
            findViewById<TextView>(R.id.tvRechargeAmount).text = intent.getStringExtra("Amount")
            serviceType = intent.getStringExtra("ServiceType")!!
        }

        loadWalletBalance()
    }

    /**
     * Does nothing when neither option is checked.
     */
    fun onPayClick(view: View) {
        if (findViewById<RadioButton>(R.id.rbWallet).isChecked) {
            // Text that cannot be parsed counts as zero, so a balance that has not loaded yet will
            // look insufficient for any positive amount.
            var walletBalance: BigDecimal = try {
                BigDecimal(findViewById<TextView>(R.id.tvWalletBalance).text.toString().trim())
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            var amountToPay: BigDecimal = try {
                BigDecimal(findViewById<TextView>(R.id.tvRechargeAmount).text.toString().trim())
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            // A balance equal to the amount is enough. For example, a balance of 50 and an amount
            // of 120.5 send a shortfall of "70.5" to InsufficientBalance.
            if (walletBalance < amountToPay) {
                payAfterRecharge = false
                val intent = Intent(this, InsufficientBalance::class.java)
                intent.putExtra("Amount", amountToPay.subtract(walletBalance).toPlainString())
                intent.putExtra("IsRechargePayment", true)
                Global.startActivityForResult(this, intent, paymentRequestCode)
            } else {
                // The wallet path passes empty payment details, because the debit itself happens
                // outside this activity.
                finishWithPaymentResult("", PaymentType.WALLET.toString())
            }
        } else if (findViewById<RadioButton>(R.id.rbOnline).isChecked) {
            GetProfile(
                this,
                this,
                this,
                true
            ).sendRequest()
        }
    }

    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        // Codes not matched below leave the title as just the error string followed by ": ". The
        // description from Checkout goes through unchanged.
        var statusTitle = resources.getString(R.string.error) + ": "
        if (errorCode == Checkout.NETWORK_ERROR) {
            statusTitle += resources.getString(R.string.network_error)
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            statusTitle += resources.getString(R.string.invalid_options)
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            statusTitle += resources.getString(R.string.payment_cancelled)
        } else if (errorCode == Checkout.TLS_ERROR) {
            statusTitle += resources.getString(R.string.tls_error)
        }

        val intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("ErrorTitle", statusTitle)
        intent.putExtra("ErrorMessage", errorDescription)
        Global.startActivity(this, this, intent)
    }

    /**
     * Packs the order id, payment id and signature from PaymentData into a JSON string that
     * becomes the PaymentDetails extra.
     */
    override fun onPaymentSuccess(rzpPaymentId: String?, paymentData: PaymentData?) {
        val razorpayOrderId = paymentData?.orderId!!
        val razorpayPaymentId = paymentData.paymentId!!
        val razorpaySignature = paymentData.signature!!

        val responseObject = JSONObject()
        responseObject.put("razorpay_order_id", razorpayOrderId)
        responseObject.put("razorpay_payment_id", razorpayPaymentId)
        responseObject.put("razorpay_signature",razorpaySignature)

        finishWithPaymentResult(responseObject.toString(), PaymentType.ONLINE.toString())
    }

    /**
     * The profile is stored because onROrderIDResponse later passes it to RazorPayPayment.
     */
    override fun onProfileResponse(profile: Profile) {
        this.profile = profile

        val amount: BigDecimal = try {
            BigDecimal(findViewById<TextView>(R.id.tvRechargeAmount).text.toString().trim())
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // Converts rupees to paise. stripTrailingZeros plus toPlainString avoids both decimals and
        // exponent form: 199.50 becomes 19950.00 and then "19950", and 100 becomes "10000" rather
        // than 1E+4.
        val paise = amount.multiply(BigDecimal(100))

        val request = HashMap<String, String>()
        request[Global.encrypt("amount")] = Global.encrypt(paise.stripTrailingZeros().toPlainString())
        GetROrderID(
            this,
            this,
            URLPaths.GENERATE_RAZORPAY_ORDER_ID,
            request,
            this,
            true
        ).sendRequest()
    }

    override fun onROrderIDResponse(r_order_id: String) {
        // The amount is parsed again from the view instead of being carried over from
        // onProfileResponse, and the same paise conversion is applied so that it matches the order
        // request.
        val amount: BigDecimal = try {
            BigDecimal(findViewById<TextView>(R.id.tvRechargeAmount).text.toString().trim())
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        val paise = amount.multiply(BigDecimal(100))

        RazorPayPayment(
            this,
            this,
            profile,
            paise.stripTrailingZeros().toPlainString(),
            r_order_id,
            "Order Payment"
        ).startPayment()
    }

    /**
     * Makes the two radio buttons mutually exclusive and shows online_layout only while the online
     * option is selected. Unchecking a button has no effect; only a check event changes the other
     * button and the layout.
     */
    private class RadioToggleListener(private val kind: Int, private val owner: RechargePayment) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            when (kind) {
                0 -> {
                    if (isChecked) {
                        owner.findViewById<RadioButton>(R.id.rbOnline).isChecked = false
                        owner.findViewById<LinearLayout>(R.id.online_layout).visibility = View.GONE
                    }
                }
                1 -> {
                    if (isChecked) {
                        owner.findViewById<RadioButton>(R.id.rbWallet).isChecked = false
                        owner.findViewById<LinearLayout>(R.id.online_layout).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
