/*
 * Runs the checkout step for an order passed in by intent: it shows the order total, fetches the
 * wallet and offer-wallet balances, and lets the user pay by wallet, online checkout or cash on
 * delivery, with an optional promocode and offer-wallet discount. A click on place order may first
 * validate the offer discount with the server, then processPayment branches by payment method. The
 * online path is a chain of callbacks: profile, then Razorpay order id, then the Razorpay
 * checkout, then placeOrder with the payment details. Every branch ends in placeOrder, and
 * onResponse turns the server's answer into a finished activity or a snackbar. Amounts are read
 * back from the on-screen TextViews as BigDecimal, and unparsable text counts as zero.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.OrderType
import com.fennotro.ecommerce.system.PaymentType
import com.fennotro.ecommerce.system.adapters.Order
import com.fennotro.ecommerce.system.adapters.OrderDetails
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.requests.GetFlatOffer
import com.fennotro.ecommerce.system.requests.GetFlatOfferListener
import com.fennotro.ecommerce.system.requests.GetOfferWalletBalance
import com.fennotro.ecommerce.system.requests.GetOfferWalletBalanceListener
import com.fennotro.ecommerce.system.requests.GetProfile
import com.fennotro.ecommerce.system.requests.GetProfileListener
import com.fennotro.ecommerce.system.requests.GetROrderID
import com.fennotro.ecommerce.system.requests.GetROrderIDListener
import com.fennotro.ecommerce.system.requests.GetWalletBalance
import com.fennotro.ecommerce.system.requests.GetWalletBalanceListener
import com.fennotro.ecommerce.system.requests.RazorPayPayment
import com.fennotro.ecommerce.system.requests.ValidateFlatOffer
import com.fennotro.ecommerce.system.requests.ValidateFlatOfferListener
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.util.HashMap

class Payment : AppCompatActivity(), ServerResponseListener, GetProfileListener, PaymentResultWithDataListener,
    GetROrderIDListener, GetWalletBalanceListener, GetOfferWalletBalanceListener, GetFlatOfferListener, ValidateFlatOfferListener {

    /**
     * Request codes that let onActivityResult tell the InsufficientBalance result apart from the
     * Promocode result.
     */
    private val insufficientBalanceRequestCode: Int = 6478
    private val promocodeRequestCode: Int = 3147

    /**
     * Set only in onCreate, and only when the intent carries all three expected extras; read by
     * placeOrder, the promocode click and onPlaceOrderClick.
     */
    private lateinit var order: Order
    private var storePickup: Boolean = false
    /**
     * Sent as the pincode parameter of every placed order; storePickup forces the order type to
     * store pickup whatever payment method is chosen.
     */
    private var storePincode: String = ""

    /**
     * Filled in by onProfileResponse and read later by onROrderIDResponse, so the online flow must
     * get the profile before the Razorpay order id.
     */
    private lateinit var profile: Profile

    /**
     * Set after a successful top-up so the next wallet balance response retries the place-order
     * click exactly once.
     */
    private var pendingPlaceOrder: Boolean = false

    /**
     * Sends both balance requests with the same customer_id map; the answers arrive through
     * onBalanceResponse and onOfferBalanceResponse, and the offer balance then decides whether the
     * flat offer is fetched.
     */
    private fun loadWalletBalances() {
        val params: HashMap<String, String> = HashMap()
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        GetWalletBalance(this, this, URLPaths.GET_WALLET_BALANCE, params, this, false).sendRequest()
        GetOfferWalletBalance(this, this, URLPaths.GET_OFFER_WALLET_BALANCE, params, this, true).sendRequest()
    }

    /**
     * Branches on the selected radio button; if none is checked nothing happens, and since
     * onCreate checks COD, one is normally selected.
     */
    private fun processPayment() {
        if (findViewById<RadioButton>(R.id.rbWallet).isChecked) {
            // Text that is not a valid number, including an empty TextView, falls back to zero, so
            // a wallet balance that has not loaded yet counts as no balance.
            val walletAmount: BigDecimal = try {
                BigDecimal(
                    findViewById<TextView>(R.id.tvWalletBalance).text.toString().trim()
                )
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            var orderTotalAmount: BigDecimal = try {
                BigDecimal(
                    findViewById<TextView>(R.id.tvOrderTotal).text.toString().trim()
                )
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            // The offer-wallet discount lowers the amount the wallet must cover, e.g. total 500
            // minus usable 100 leaves 400 to compare with the wallet.
            if (findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked) {
                val usableBalance: BigDecimal = try {
                    BigDecimal(
                        findViewById<TextView>(R.id.tvUsableBalance).text.toString().trim()
                    )
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }

                orderTotalAmount = orderTotalAmount.subtract(usableBalance)
            }
            // With wallet 350 and 400 due, the shortfall of 50 is passed to InsufficientBalance as
            // a plain string; the pending flag is cleared first so a stale retry cannot fire.
            if (walletAmount < orderTotalAmount) {
                pendingPlaceOrder = false
                val intent: Intent = Intent(this, InsufficientBalance::class.java)
                val rAmount: BigDecimal = orderTotalAmount.subtract(walletAmount)
                intent.putExtra("Amount", rAmount.toPlainString())
                Global.startActivityForResult(this, intent, insufficientBalanceRequestCode)
            } else {
                placeOrder("")
            }
        } else if (findViewById<RadioButton>(R.id.rbOnline).isChecked) {
            // Online payment starts by fetching the profile; the chain continues in
            // onProfileResponse.
            GetProfile(this, this, this, true).sendRequest()
        } else if (findViewById<RadioButton>(R.id.rbCOD).isChecked) {
            // Cash on delivery needs no balance check and places the order at once with no payment
            // details.
            placeOrder("")
        }
    }

    /**
     * razorpayPaymentDetails is only sent when online is selected; the wallet and COD paths pass
     * an empty string.
     */
    private fun placeOrder(razorpayPaymentDetails: String) {
        // Store pickup takes priority over the payment radio buttons when choosing the order type.
        val orderType: Int = if (storePickup) {
            OrderType.STORE_PICKUP
        } else {
            if (findViewById<RadioButton>(R.id.rbCOD).isChecked) {
                OrderType.COD
            } else {
                OrderType.ONLINE
            }
        }

        val params: HashMap<String, String> = HashMap()
        params[Global.encrypt("customer_id")] = Global.encrypt(order.customer_id)
        params[Global.encrypt("delivery_address_id")] = Global.encrypt(order.delivery_address_id)
        params[Global.encrypt("order_type")] = Global.encrypt(orderType.toString())
        params[Global.encrypt("total_product_amount")] = Global.encrypt(order.total_product_amount)
        params[Global.encrypt("total_discount")] = Global.encrypt(order.total_discount)
        params[Global.encrypt("delivery_charges")] = Global.encrypt(order.delivery_charges)
        params[Global.encrypt("total_amount")] = Global.encrypt(order.total_amount)

        // Every line item is flattened into a JSON array with its prices, discount and tax fields,
        // and the array is sent as one encrypted string.
        val order_details_list: MutableList<OrderDetails> = order.order_details_list
        val jsonArray: JSONArray = JSONArray()
        for (i: Int in order_details_list.indices) {
            val orderDetails: OrderDetails = order_details_list[i]
            val jsonObject: JSONObject = JSONObject()
            jsonObject.put("product_details_id", orderDetails.product_details_id)
            jsonObject.put("quantity", orderDetails.quantity)
            jsonObject.put("unit_price", orderDetails.unit_price)
            jsonObject.put("discount_rate", orderDetails.discount_rate)
            jsonObject.put("discount_amount", orderDetails.discount_amount)
            jsonObject.put("cgst_rate", orderDetails.cgst_rate)
            jsonObject.put("cgst_amount", orderDetails.cgst_amount)
            jsonObject.put("sgst_rate", orderDetails.sgst_rate)
            jsonObject.put("sgst_amount", orderDetails.sgst_amount)
            jsonObject.put("igst_rate", orderDetails.igst_rate)
            jsonObject.put("igst_amount", orderDetails.igst_amount)
            jsonObject.put("total_amount", orderDetails.total_amount)
            jsonArray.put(jsonObject)
        }

        params[Global.encrypt("order_details_list")] = Global.encrypt(jsonArray.toString())

        // COD gives an empty payment type, since neither online nor wallet is checked.
        val paymentType: String = if (findViewById<RadioButton>(R.id.rbOnline).isChecked) {
            PaymentType.ONLINE.toString()
        } else {
            if (findViewById<RadioButton>(R.id.rbWallet).isChecked) PaymentType.WALLET.toString() else ""
        }

        params[Global.encrypt("payment_type")] = Global.encrypt(paymentType)
        // Only the online path attaches the Razorpay order, payment and signature JSON built in
        // onPaymentSuccess.
        if (paymentType == PaymentType.ONLINE.toString()) {
            params[Global.encrypt("razorpay_payment_details")] = Global.encrypt(razorpayPaymentDetails)
        }

        // The promocode is only honoured for online and wallet payments; for COD an empty value is
        // sent even if the TextView still holds text.
        params[Global.encrypt("promocode")] = Global.encrypt(if (paymentType == PaymentType.ONLINE.toString() || paymentType == PaymentType.WALLET.toString()) findViewById<TextView>(R.id.tvPromocode).text.toString().trim() else "")
        params[Global.encrypt("pincode")] = Global.encrypt(storePincode)

        // The discount sent is the same usable balance that was subtracted from the amount checked
        // against the wallet or charged online.
        if (findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked) {
            params[Global.encrypt("flat_discount")] = Global.encrypt(findViewById<TextView>(R.id.tvUsableBalance).text.toString().trim())
        }

        // The server's answer comes back through onResponse.
        ServerRequest(this, this, URLPaths.PLACE_ORDER, params, this, true).execute()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful top-up the balances are reloaded, and onBalanceResponse replays the
        // place-order click once the new wallet balance is shown.
        if (requestCode == insufficientBalanceRequestCode && resultCode == RESULT_OK) {
            pendingPlaceOrder = true
            loadWalletBalances()
        } else if (requestCode == promocodeRequestCode && resultCode == RESULT_OK && data != null) {
            findViewById<LinearLayout>(R.id.promocode_layout).visibility = View.VISIBLE

            val promocode: String? = data.getStringExtra("Promocode")
            val promocodeMessage: String? = data.getStringExtra("PromocodeMessage")

            findViewById<TextView>(R.id.tvPromocode).text = promocode
            findViewById<TextView>(R.id.tvPromocodeMessage).text = promocodeMessage
        }
    }

    /**
     * Also the second half of the top-up retry: the balance is written to the screen first, so
     * processPayment reads the new value when the click is replayed.
     */
    override fun onBalanceResponse(balance: String) {
        findViewById<TextView>(R.id.tvWalletBalance).text = balance
        if (pendingPlaceOrder) {
            pendingPlaceOrder = false
            // Clears the flag before clicking so a later balance response does not place the order
            // a second time.
            findViewById<Button>(R.id.btnPlaceOrder).performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).isSelected = true
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.payment)
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.BLACK)
        findViewById<ImageView>(R.id.image_view_back).setColorFilter(ContextCompat.getColor(this, android.R.color.black))

        // Preloads the Razorpay checkout so it opens faster when online payment is chosen.
        Checkout.preload(applicationContext)

        // The three payment listeners uncheck the other two buttons so exactly one method stays
        // selected, and each clears any applied promocode so a code chosen under one method is not
        // carried over to another.
        findViewById<RadioButton>(R.id.rbWallet).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rbOnline).isChecked = false
                findViewById<RadioButton>(R.id.rbCOD).isChecked = false
                findViewById<LinearLayout>(R.id.online_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.apply_promocode_layout).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvPromocode).text = ""
                findViewById<TextView>(R.id.tvPromocodeMessage).text = ""
                findViewById<LinearLayout>(R.id.promocode_layout).visibility = View.GONE
            }
        }

        findViewById<RadioButton>(R.id.rbOnline).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rbWallet).isChecked = false
                findViewById<RadioButton>(R.id.rbCOD).isChecked = false
                findViewById<LinearLayout>(R.id.online_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.apply_promocode_layout).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvPromocode).text = ""
                findViewById<TextView>(R.id.tvPromocodeMessage).text = ""
                findViewById<LinearLayout>(R.id.promocode_layout).visibility = View.GONE
            }
        }

        findViewById<RadioButton>(R.id.rbCOD).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rbWallet).isChecked = false
                findViewById<RadioButton>(R.id.rbOnline).isChecked = false
                findViewById<LinearLayout>(R.id.online_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.apply_promocode_layout).visibility = View.GONE

                findViewById<TextView>(R.id.tvPromocode).text = ""
                findViewById<TextView>(R.id.tvPromocodeMessage).text = ""
                findViewById<LinearLayout>(R.id.promocode_layout).visibility = View.GONE
            }
        }

        val intent: Intent = intent
        // Order, pincode and the pickup flag are read only when all three extras are present; the
        // order total shown here is what every later amount calculation parses.
        if (intent.hasExtra("Order") && intent.hasExtra("StorePincode") && intent.hasExtra("IsStorePickup")) {
            order = intent.getSerializableExtra("Order") as Order
            storePincode = intent.getStringExtra("StorePincode")!!
            storePickup = intent.getBooleanExtra("IsStorePickup", false)

            findViewById<TextView>(R.id.tvOrderTotal).text = order.total_amount
        }
        // Balances are requested in onCreate, so the wallet TextViews may still be empty if the
        // user places an order before they arrive.
        loadWalletBalances()

        findViewById<TextView>(R.id.tvApplyPromocode).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Opens the Promocode screen with the current total and the product and variation ids; the
        // result is handled in onActivityResult.
        findViewById<TextView>(R.id.tvApplyPromocode).setOnClickListener {
            val promocodeIntent: Intent = Intent(this, Promocode::class.java)
            val orderAmount: String = findViewById<TextView>(R.id.tvOrderTotal).text.toString().trim()
            promocodeIntent.putExtra("OrderAmount", orderAmount)

            val order_details_list: MutableList<OrderDetails> = order.order_details_list
            val productids: Array<String> = order_details_list.map { it.product_id }.toTypedArray()
            val productvariationids = order_details_list.map { it.product_details_id }.toTypedArray()

            // contentToString sends the ids in bracketed, comma-separated form, e.g. "[12, 15]".
            promocodeIntent.putExtra("ProductID", productids.contentToString())
            promocodeIntent.putExtra("ProductDetailsID", productvariationids.contentToString())

            Global.startActivityForResult(this, promocodeIntent, promocodeRequestCode)
        }
        // The applied-promocode row starts hidden, and the clear icon empties and hides it again.
        findViewById<LinearLayout>(R.id.promocode_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            findViewById<TextView>(R.id.tvPromocode).text = ""
            findViewById<TextView>(R.id.tvPromocodeMessage).text = ""
            findViewById<LinearLayout>(R.id.promocode_layout).visibility = View.GONE
        }
        // Checking COD last fires its listener, which hides the online and promocode layouts, so
        // the screen opens in the cash-on-delivery state.
        findViewById<RadioButton>(R.id.rbCOD).isChecked = true
    }

    override fun onFlatOfferResponse(
        status: Boolean,
        title: String,
        min_amount: BigDecimal,
        from_date: String,
        to_date: String,
        banner: String,
        balance: BigDecimal,
        description: String,
        amount: BigDecimal,
        products: String
    ) {
        // If status is false the flat offer layout is left unchanged.
        if (status) {
            var orderTotalAmount: BigDecimal = BigDecimal.ZERO
            try {
                orderTotalAmount = BigDecimal(
                    order.total_amount
                )
            } catch (_: Exception) { }

            // The offer applies only once the order total reaches min_amount; an unparsable total
            // counts as zero and hides the offer.
            if (orderTotalAmount < min_amount) {
                findViewById<LinearLayout>(R.id.flat_offer_layout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.flat_offer_layout).visibility = View.VISIBLE

                var usableBalance: BigDecimal = BigDecimal.ZERO
                try {
                    usableBalance = BigDecimal(findViewById<TextView>(R.id.tvOfferWalletBalance).text.toString().trim())
                } catch (_: Exception) { }

                // The usable discount is the smaller of the offer-wallet balance and the offer
                // amount, e.g. balance 80 and amount 50 give 50; stripTrailingZeros turns 50.00
                // into "50".
                var allowedBalance: BigDecimal = BigDecimal.ZERO
                allowedBalance = if (usableBalance < amount) {
                    usableBalance
                } else {
                    amount
                }
                findViewById<TextView>(R.id.tvUsableBalance).text = allowedBalance.stripTrailingZeros().toPlainString()
            }
        }
    }

    /**
     * The offer terms are only requested when the offer wallet holds a positive balance; zero, a
     * negative value or unparsable text hides the offer layout.
     */
    override fun onOfferBalanceResponse(balance: String) {
        findViewById<TextView>(R.id.tvOfferWalletBalance).text = balance

        var offerBalance: BigDecimal = BigDecimal.ZERO
        try {
            offerBalance = BigDecimal(balance)
        } catch (_: Exception) { }

        if (offerBalance > BigDecimal.ZERO) {
            GetFlatOffer(this, this, URLPaths.GET_OFFER_TERMS, HashMap(), this, true).sendRequest()
        } else {
            findViewById<LinearLayout>(R.id.flat_offer_layout).visibility = View.GONE
        }
    }

    /**
     * Known Checkout error codes add a readable reason to the title; any other code keeps just the
     * generic error prefix, and the description is shown in ErrorActivity.
     */
    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        var errorTitle: String = resources.getString(R.string.error) + ": "
        if (errorCode == Checkout.NETWORK_ERROR) {
            errorTitle += resources.getString(R.string.network_error)
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            errorTitle += resources.getString(R.string.invalid_options)
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            errorTitle += resources.getString(R.string.payment_cancelled)
        } else if (errorCode == Checkout.TLS_ERROR) {
            errorTitle += resources.getString(R.string.tls_error)
        }

        val intent: Intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("ErrorTitle", errorTitle)
        intent.putExtra("ErrorMessage", errorDescription)
        Global.startActivity(this, this, intent)
    }

    /**
     * Packs the Razorpay order id, payment id and signature into JSON and places the order, so the
     * order is only sent after a successful online payment.
     */
    override fun onPaymentSuccess(rzpPaymentId: String?, paymentData: PaymentData?) {
        val orderId: String = paymentData?.orderId!!
        val paymentId: String = paymentData.paymentId!!
        val signature: String = paymentData.signature!!

        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("razorpay_order_id", orderId)
        jsonObject.put("razorpay_payment_id", paymentId)
        jsonObject.put("razorpay_signature", signature)

        val razorpayPaymentDetails: String = jsonObject.toString()
        placeOrder(razorpayPaymentDetails)
    }

    /**
     * Validates the offer-wallet discount with the server before any payment when the checkbox is
     * ticked; otherwise it goes straight to processPayment.
     */
    fun onPlaceOrderClick(view: View) {
        if (findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked) {
            val params: HashMap<String, String> = HashMap()
            params[Global.encrypt("customer_id")] = Global.encrypt(order.customer_id)
            params[Global.encrypt("amount")] = Global.encrypt(order.total_amount)

            val order_details_list: MutableList<OrderDetails> = order.order_details_list
            val jsonArray: JSONArray = JSONArray()
            for (i: Int in order_details_list.indices) {
                val orderDetails: OrderDetails = order_details_list[i]
                val jsonObject: JSONObject = JSONObject()
                jsonObject.put("product_details_id", orderDetails.product_details_id)
                jsonObject.put("amount", orderDetails.total_amount)
                jsonArray.put(jsonObject)
            }
            // Only the product details id and line total of each item are sent for validation,
            // together with the whole order total.
            params[Global.encrypt("product_details")] = Global.encrypt(jsonArray.toString())
            ValidateFlatOffer(this, this, URLPaths.VALIDATE_FLAT_OFFER, params, this, true).sendRequest()
        } else {
            processPayment()
        }
    }

    /**
     * Stores the profile for the checkout and asks the server for a Razorpay order id for the
     * amount due.
     */
    override fun onProfileResponse(profile: Profile) {
        this.profile = profile
        // The amount due is the shown total minus the usable offer discount when it is ticked, the
        // same as on the wallet path.
        var orderTotalAmount: BigDecimal = try {
            BigDecimal(
                findViewById<TextView>(R.id.tvOrderTotal).text.toString().trim()
            )
        } catch (e: Exception) {
            BigDecimal.ZERO
        }

        if (findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked) {
            val usableBalance: BigDecimal = try {
                BigDecimal(
                    findViewById<TextView>(R.id.tvUsableBalance).text.toString().trim()
                )
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            orderTotalAmount = orderTotalAmount.subtract(usableBalance)
        }

        // Amount in paise
        orderTotalAmount = orderTotalAmount.multiply(BigDecimal(100)).stripTrailingZeros()

        // With 400.50 due, 400.50 × 100 gives 40050.00, stripTrailingZeros gives 40050, and
        // toPlainString keeps whole values such as 40000 from being written as 4E+4.
        val params: HashMap<String, String> = HashMap()
        params[Global.encrypt("amount")] = Global.encrypt(orderTotalAmount.toPlainString())
        GetROrderID(this, this, URLPaths.GENERATE_RAZORPAY_ORDER_ID, params, this, true).sendRequest()
    }

    /**
     * Recomputes the paise amount the same way as onProfileResponse, so the checkout charges the
     * amount the order id was created for, as long as the shown total and discount have not
     * changed in between.
     */
    override fun onROrderIDResponse(r_order_id: String) {
        var orderTotalAmount: BigDecimal = try {
            BigDecimal(
                findViewById<TextView>(R.id.tvOrderTotal).text.toString().trim()
            )
        } catch (e: Exception) {
            BigDecimal.ZERO
        }

        if (findViewById<CheckBox>(R.id.cbUseOfferWallet).isChecked) {
            val usableBalance: BigDecimal = try {
                BigDecimal(findViewById<TextView>(R.id.tvUsableBalance).text.toString().trim()
                )
            } catch (e: Exception) {
                BigDecimal.ZERO
            }

            orderTotalAmount = orderTotalAmount.subtract(usableBalance)
        }

        // Amount in paise
        orderTotalAmount = orderTotalAmount.multiply(BigDecimal(100)).stripTrailingZeros()

        val amount: String = orderTotalAmount.toPlainString()
        // The payment result comes back through onPaymentSuccess or onPaymentError.
        RazorPayPayment(this, this, profile, amount, r_order_id, "Order Payment").startPayment()
    }

    /**
     * Handles only the PLACE_ORDER request sent by placeOrder; responses flagged as errors and
     * unknown codes are ignored without any message.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                // Success returns RESULT_OK to the activity that started this one and closes the
                // screen.
                setResult(RESULT_OK, Intent(this, OrderSummary::class.java))
                finish()
            } else if (response == ResponseCodes.FAILED.toString()) {
                val message: String = resources.getString(R.string.failed_to_place_order)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.PAYMENT_TYPE_EMPTY.toString()) {
                val message: String = resources.getString(R.string.payment_type_is_empty)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.WALLET_BALANCE_LOW.toString()) {
                val message: String = resources.getString(R.string.insufficient_balance_in_wallet)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.RAZORPAY_API_DETAILS_EMPTY.toString()) {
                val message: String = resources.getString(R.string.razorpay_api_details_empty)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.SIGNATURE_NOT_VERIFIED.toString()) {
                val message: String = resources.getString(R.string.payment_verification_failed)
                Global.showDefaultSnackbar(this, message)
            } else if (response == ResponseCodes.INVALID_PROMOCODE.toString()) {
                val message: String = resources.getString(R.string.promocode_is_not_applicable_for_this_order)
                Global.showDefaultSnackbar(this, message)
            }
        }
    }

    /**
     * A true status goes on to the normal payment flow; false shows the products returned by the
     * server in a dialog that only the OK button can close.
     */
    override fun onValidateResponse(status: Boolean, products_string: String) {
        if (status) {
            processPayment()
        } else {
            val errorMessage: String = resources.getString(R.string.offer_balance_string) + "\n" + products_string + "\n" + resources.getString(R.string.change_order)
            val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(errorMessage)
            alertDialogBuilder.setNeutralButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            alertDialogBuilder.setCancelable(false)
            val dialog: AlertDialog = alertDialogBuilder.create()
            // A failure to show the dialog is only printed, so the user stays on the screen with
            // nothing placed.
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
