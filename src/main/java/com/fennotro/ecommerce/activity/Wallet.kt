/*
 * Shows the customer's wallet balance and a paged transaction history, and runs an add-money flow
 * through Razorpay checkout. reload fetches the balance and the transaction count, the count
 * callback requests the first page, and each page callback redraws the rows and advances offset.
 * Adding money is a chain of callbacks: the amount dialog requests the profile, the profile
 * callback requests a Razorpay order id for the amount in hundredths, that callback opens
 * checkout, and a successful payment is posted to the server, whose success reply triggers reload.
 * The fields amountToAdd and profile carry state between these asynchronous steps, so each step
 * relies on the one before it.
 */
package com.fennotro.ecommerce.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Colors
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.adapters.Profile
import com.fennotro.ecommerce.system.requests.GetProfile
import com.fennotro.ecommerce.system.requests.GetProfileListener
import com.fennotro.ecommerce.system.requests.GetROrderID
import com.fennotro.ecommerce.system.requests.GetROrderIDListener
import com.fennotro.ecommerce.system.requests.GetWalletBalance
import com.fennotro.ecommerce.system.requests.GetWalletBalanceListener
import com.fennotro.ecommerce.system.requests.GetWalletTransactions
import com.fennotro.ecommerce.system.requests.GetWalletTransactionsListener
import com.fennotro.ecommerce.system.requests.GetWalletTxnCount
import com.fennotro.ecommerce.system.requests.GetWalletTxnCountListener
import com.fennotro.ecommerce.system.requests.RazorPayPayment
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.yarolegovich.lovelydialog.LovelyTextInputDialog
import java.math.BigDecimal
import java.text.SimpleDateFormat
import org.json.JSONObject

/**
 * Implements the request and payment listener interfaces itself, and each request below is built
 * with this activity as its arguments.
 */
class Wallet : AppCompatActivity(),
    GetWalletBalanceListener, GetProfileListener,
    GetROrderIDListener, PaymentResultWithDataListener,
    ServerResponseListener, GetWalletTxnCountListener,
    GetWalletTransactionsListener {

    /**
     * Rows loaded so far, of the adapters package's Wallet type rather than this activity;
     * replaced on the first page and appended to on later pages.
     */
    var transactions = ArrayList<com.fennotro.ecommerce.system.adapters.Wallet>()
    lateinit var profile: Profile
    /**
     * Amount in whole units chosen in the dialog; while it is zero, the flow stops at the profile
     * callback.
     */
    var amountToAdd: BigDecimal = BigDecimal.ZERO
    /**
     * Total transactions reported by the server; compared with transactions.size to decide whether
     * more pages remain.
     */
    var transactionCount = 0
    /**
     * Number of rows already loaded, sent as the offset of the next page request.
     */
    var offset = 0

    fun reload() {
        // Paging state is reset before the requests, so the next page response replaces the list
        // instead of appending to stale rows.
        offset = 0
        transactionCount = 0
        transactions = ArrayList()
        val query_params = HashMap<String, String>()
        // The same map object is reused for both the balance request and the count request.
        query_params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        GetWalletBalance(
            this,
            this,
            URLPaths.GET_WALLET_BALANCE,
            query_params,
            this,
            true
        ).sendRequest()
        // The transaction list is not requested here; it waits for onTxnCountResponse, so the
        // total is known before the first page is handled.
        GetWalletTxnCount(
            this,
            this,
            URLPaths.WALLET_TXN_COUNT,
            query_params,
            this,
            true
        ).sendRequest()
    }

    fun loadTransactions() {
        val query_params = HashMap<String, String>()
        query_params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        query_params[Global.encrypt("offset")] = Global.encrypt("" + offset)
        GetWalletTransactions(
            this,
            this,
            URLPaths.WALLET_TRANSACTION,
            query_params,
            this,
            true
        ).sendRequest()
    }

    /**
     * Called from the footer's load-more button; it does nothing once every counted transaction is
     * loaded, e.g. 20 loaded of 20.
     */
    fun addMoreItems() {
        if (transactions.size < transactionCount) {
            loadTransactions()
        }
    }

    fun onAddMoneyClick(view: View) {
        // Cleared first, so a cancelled or invalid entry cannot reuse the amount from an earlier
        // attempt.
        amountToAdd = BigDecimal.ZERO
        LovelyTextInputDialog(this, R.style.TintTheme)
            .setTopColorRes(R.color.colorPrimaryDark)
            .setTitle(R.string.enter_amount)
            .setIcon(R.drawable.ic_account_balance_wallet_white_30dp)
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setInputFilter(R.string.please_enter_amount_to_add, AmountTextFilter)
            .setConfirmButton(R.string.ok) { text ->
                val decimal: BigDecimal = try {
                    // Parsed again here because the filter only returns a boolean; non-positive or
                    // unparseable text leaves amountToAdd at zero.
                    if (text != null) BigDecimal(text) else BigDecimal.ZERO
                } catch (e: Exception) {
                    BigDecimal.ZERO
                }
                if (decimal > BigDecimal.ZERO) {
                    amountToAdd = decimal
                }
                // The profile is requested even when amountToAdd is zero; onProfileResponse is
                // what skips the order step in that case.
                GetProfile(
                    this,
                    this,
                    this,
                    true
                ).sendRequest()
            }.setConfirmButtonColor(Colors.getPrimaryColorDark(this))
            .show()
    }

    override fun onBalanceResponse(balance: String) {
        val tvAccountBalance = findViewById<TextView>(R.id.tvAccountBalance)
        tvAccountBalance.text = balance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.setText(R.string.wallet)
        tvTitle.isSelected = true
        val imageViewBack = findViewById<ImageView>(R.id.image_view_back)
        imageViewBack.setOnClickListener { onBackPressed() }
        // Starts the balance, count and first-page loads as soon as the layout exists.
        reload()
        val footer = findViewById<View>(R.id.footer)
        val tvLoadMore = footer.findViewById<TextView>(R.id.tvLoadMore)
        // The footer holding this button is shown or hidden by onWalletTransactionsResponse,
        // depending on whether more pages remain.
        tvLoadMore.setOnClickListener { addMoreItems() }
    }

    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        // Every title starts with this prefix; codes other than the four handled below leave the
        // title as just the prefix.
        var errorTitle = resources.getString(R.string.error) + ": "
        // Razorpay checkout error codes: 2 network, 3 invalid options, 0 cancelled, 6 TLS
        if (errorCode == 2) {
            errorTitle = StringBuilder().append(errorTitle).append(resources.getString(R.string.network_error))
                .toString()
        } else if (errorCode == 3) {
            errorTitle =
                StringBuilder().append(errorTitle).append(resources.getString(R.string.invalid_options))
                    .toString()
        } else if (errorCode == 0) {
            errorTitle =
                StringBuilder().append(errorTitle).append(resources.getString(R.string.payment_cancelled))
                    .toString()
        } else if (errorCode == 6) {
            errorTitle = StringBuilder().append(errorTitle).append(resources.getString(R.string.tls_error))
                .toString()
        }
        // ErrorActivity receives the built title and the library's description, which may be null.
        val intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("ErrorTitle", errorTitle)
        intent.putExtra("ErrorMessage", errorDescription)
        Global.startActivity(
            this,
            this,
            intent
        )
    }

    override fun onPaymentSuccess(razorPaymentID: String?, paymentData: PaymentData?) {
        // Requires paymentData and its order id, payment id and signature to be non-null; any null
        // throws NullPointerException before a request is sent.
        val orderId = paymentData!!.orderId!!
        val paymentId = paymentData!!.paymentId!!
        val signature = paymentData!!.signature!!
        val jsonObject = JSONObject()
        jsonObject.put("razorpay_order_id", orderId)
        jsonObject.put("razorpay_payment_id", paymentId)
        jsonObject.put("razorpay_signature", signature)
        val razorpay_payment_details = jsonObject.toString()
        val query_params = HashMap<String, String>()
        query_params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(this))
        // Sent in whole units, unlike the hundredths given to Razorpay: 150 is sent as "150" here
        // but as "15000" at checkout.
        query_params[Global.encrypt("amount")] = Global.encrypt(amountToAdd.toPlainString())
        query_params[Global.encrypt("razorpay_payment_details")] = Global.encrypt(razorpay_payment_details)
        // The server's reply arrives in onResponse, which reloads the wallet on success.
        ServerRequest(
            this,
            this,
            URLPaths.ADD_MONEY_TO_WALLET,
            query_params,
            this,
            true
        ).execute()
    }

    override fun onProfileResponse(profile: Profile) {
        // Stored for onROrderIDResponse, which passes it to RazorPayPayment; the order id is
        // requested only after this assignment, so profile is set before it is read.
        this.profile = profile
        if (amountToAdd > BigDecimal.ZERO) {
            // Converts to hundredths with trailing zeros removed: 12.5 times 100 is 1250.0, which
            // is stripped to 1.25E+3, and toPlainString then gives "1250" rather than exponent
            // notation.
            val amount_multiplied_by_100 = amountToAdd
                .multiply(BigDecimal(100)).stripTrailingZeros()
            val query_params = HashMap<String, String>()
            query_params[Global.encrypt("amount")] =
                Global.encrypt(amount_multiplied_by_100.toPlainString())
            GetROrderID(
                this,
                this,
                URLPaths.GENERATE_RAZORPAY_ORDER_ID,
                query_params,
                this,
                true
            ).sendRequest()
        }
    }

    override fun onROrderIDResponse(r_order_id: String) {
        // Computed the same way as in onProfileResponse, so the checkout amount matches the order
        // amount.
        val amount_multiplied_by_100 = amountToAdd
            .multiply(BigDecimal(100))
            .stripTrailingZeros()
        RazorPayPayment(
            this,
            this,
            profile,
            amount_multiplied_by_100.toPlainString(),
            r_order_id,
            "Add Money to Wallet"
        ).startPayment()
    }

    /**
     * Handles only the add-money request; an error flag, or a code other than the three checked,
     * shows nothing.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            if (response == ResponseCodes.SUCCESS.toString()) {
                Toast.makeText(this, R.string.amount_added_successfully, Toast.LENGTH_LONG).show()
                // Reload refreshes the balance and the history from the first page, so the new
                // credit appears.
                reload()
            } else if (response == ResponseCodes.FAILED.toString()) {
                val msg = resources.getString(R.string.failed_to_add_amount)
                Global.showDefaultSnackbar(this, msg)
            } else if (response == ResponseCodes.WALLET_SIGNATURE_NOT_VERIFIED.toString()) {
                val msg = resources.getString(R.string.payment_verification_failed)
                Global.showDefaultSnackbar(this, msg)
            }
        }
    }

    override fun onTxnCountResponse(count: Int) {
        // The count is set before the first page is requested, because the footer decision in
        // onWalletTransactionsResponse compares against it.
        this.transactionCount = count
        loadTransactions()
    }

    override fun onWalletTransactionsResponse(transaction_list: ArrayList<com.fennotro.ecommerce.system.adapters.Wallet>) {
        // An offset of zero means a fresh load from reload, so the list is replaced rather than
        // appended.
        if (offset == 0) {
            transactions = transaction_list
        } else {
            transactions.addAll(transaction_list)
        }
        val transaction_layout = findViewById<LinearLayout>(R.id.transaction_layout)
        // The whole list is redrawn on every page, so rows from earlier pages are rebuilt rather
        // than kept.
        transaction_layout.removeAllViews()
        var i = 0
        val l = transactions.size
        while (i < l) {
            val convertView = LayoutInflater.from(this).inflate(R.layout.wallet_view, null)
            val image = convertView.findViewById<ImageView>(R.id.image)
            val tvRemark = convertView.findViewById<TextView>(R.id.tvRemark)
            val tvTransactionNumber = convertView.findViewById<TextView>(R.id.tvTransactionNumber)
            val tvDate = convertView.findViewById<TextView>(R.id.tvDate)
            val tvAmount = convertView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvAmount)
            val tvBalance = convertView.findViewById<TextView>(com.fennotro.mykirana.R.id.tvBalance)
            val tvMinus = convertView.findViewById<TextView>(R.id.tvMinus)
            val tvRupee = convertView.findViewById<TextView>(R.id.tvRupee)
            val transaction = transactions[i]
            tvRemark.text = transaction.remark
            tvTransactionNumber.text = transaction.transaction_number
            // Reformats the server's 24-hour timestamp as day, short month name, two-digit year
            // and 12-hour time with AM/PM; text not matching the first pattern makes parse throw
            // ParseException.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transaction.transaction_date)
            tvDate.text = SimpleDateFormat("dd MMM yy hh:mm aa").format(date)
            tvBalance.text = transaction.balance
            // A credit that is missing or not numeric counts as zero, which renders the row as a
            // debit.
            val credit: BigDecimal = try {
                BigDecimal(transaction.credit)
            } catch (e: Exception) {
                BigDecimal.ZERO
            }
            // A positive credit gives a green credit row; otherwise the debit field is shown in
            // red with a minus sign.
            if (credit > BigDecimal.ZERO) {
                image.setImageResource(R.drawable.ic_archive_green_30dp)
                tvAmount.text = transaction.credit
                tvMinus.visibility = View.GONE
                tvAmount.setTextColor(ContextCompat.getColor(this, R.color.green))
                tvRupee.setTextColor(ContextCompat.getColor(this, R.color.green))
            } else {
                image.setImageResource(R.drawable.ic_unarchive_red_30dp)
                tvAmount.text = transaction.debit
                tvMinus.visibility = View.VISIBLE
                tvAmount.setTextColor(
                    ContextCompat.getColor(
                        this,
                        android.R.color.holo_red_dark
                    )
                )
                tvMinus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
                tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
            }
            transaction_layout.addView(convertView)
            i++
        }
        // The next page starts after the rows now held, e.g. 10 loaded sends offset 10.
        offset = transactions.size
        // The load-more footer stays visible only while fewer rows are loaded than the server's
        // count.
        if (transactions.size < transactionCount) {
            val footer = findViewById<View>(R.id.footer)
            footer.visibility = View.VISIBLE
        } else {
            val footer = findViewById<View>(R.id.footer)
            footer.visibility = View.GONE
        }
    }
}
