/*
 * Shows the customer's offer wallet by sending two server requests when the screen is created, one
 * for the balance and one for the transaction history, each carrying the encrypted customer ID.
 * The balance reply comes back through onOfferBalanceResponse, which writes the value into the
 * balance text view. The history reply comes back through onResponse, which parses a JSON array
 * into adapter OfferWallet records and inflates one row per record into the transaction layout.
 */
package com.fennotro.ecommerce.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.requests.GetOfferWalletBalance
import com.fennotro.ecommerce.system.requests.GetOfferWalletBalanceListener
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.math.BigDecimal
import java.text.SimpleDateFormat
import org.json.JSONArray

class OfferWallet : AppCompatActivity(), GetOfferWalletBalanceListener, ServerResponseListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_wallet)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.offer_wallet)
        findViewById<TextView>(R.id.toolbar_title).isSelected = true

        // Set Back Button
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener { onBackPressed() }

        // Get Account Balance
        val getBalanceParams: HashMap<String, String> = HashMap()
        // Both the parameter name and the customer ID go through Global.encrypt, so the server
        // receives an encrypted key and an encrypted value.
        getBalanceParams[Global.encrypt("customer_id")] = Global.encrypt(
            Global.getCustomerID(
                this@OfferWallet
            )
        )
        // The activity is passed in several roles, including as the GetOfferWalletBalanceListener
        // whose onOfferBalanceResponse receives the balance.
        val getOfferWalletBalance =
            GetOfferWalletBalance(
                this,
                this,
                URLPaths.GET_OFFER_WALLET_BALANCE,
                getBalanceParams,
                this,
                true
            )
        getOfferWalletBalance.sendRequest()

        // Get Transaction History
        val getTransactionsParams: HashMap<String, String> = HashMap()
        getTransactionsParams[Global.encrypt("customer_id")] =
            Global.encrypt(Global.getCustomerID(this))
        // The history uses a plain ServerRequest, and its reply arrives in onResponse below,
        // separately from the balance callback.
        ServerRequest(
            this@OfferWallet,
            this,
            URLPaths.OFFER_WALLET_TRANSACTION,
            getTransactionsParams,
            this,
            true
        ).execute()
    }

    /**
     * The balance string is shown exactly as received, with no number formatting.
     */
    override fun onOfferBalanceResponse(balance: String) {
        findViewById<TextView>(R.id.tvAccountBalance).setText(balance)
    }

    /**
     * On error nothing changes, so any rows already shown stay on screen. Otherwise the method
     * works in two passes: it first builds a list of records, then turns each record into an
     * inflated row.
     */
    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            val accountTransactionsList: MutableList<com.fennotro.ecommerce.system.adapters.OfferWallet> =
                ArrayList()
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    // Getting Values from json object
                    val jsonObjectLoop = jsonArray.getJSONObject(i)
                    val transaction_date = jsonObjectLoop.getString("transaction_date")
                    val credit = jsonObjectLoop.getString("credit")
                    val debit = jsonObjectLoop.getString("debit")
                    val balance = jsonObjectLoop.getString("balance")
                    val remark = jsonObjectLoop.getString("remark")
                    accountTransactionsList.add(
                        com.fennotro.ecommerce.system.adapters.OfferWallet(
                            transaction_date,
                            credit,
                            debit,
                            balance,
                            remark
                        )
                    )
                }
            } catch (e: Exception) {
                // A JSON failure, such as one element missing a key or a reply that is not an
                // array, stops parsing at that point, and the records added before it are still
                // shown.
                e.printStackTrace()
            }
            // Clearing first keeps a repeated response from appending a second copy of every row.
            findViewById<LinearLayout>(R.id.transaction_layout).removeAllViews()

            // Show Transaction in layout
            for (i in accountTransactionsList.indices) {
                // The row is inflated without a parent, so the layout params declared on its root
                // element are not applied when it is added.
                val v = LayoutInflater.from(this).inflate(R.layout.wallet_view, null)

                val image = v.findViewById<ImageView>(R.id.image)
                val tvRemark = v.findViewById<TextView>(R.id.tvRemark)
                val txn_layout = v.findViewById<LinearLayout>(R.id.txn_layout)
                val tvDate = v.findViewById<TextView>(R.id.tvDate)
                val tvAmount = v.findViewById<TextView>(com.fennotro.mykirana.R.id.tvAmount)
                val tvBalance = v.findViewById<TextView>(com.fennotro.mykirana.R.id.tvBalance)
                val tvMinus = v.findViewById<TextView>(R.id.tvMinus)
                val tvRupee = v.findViewById<TextView>(R.id.tvRupee)

                // The txn_layout section is hidden in every row.
                txn_layout.visibility = View.GONE

                val transaction = accountTransactionsList[i]

                tvRemark.text = transaction.remark

                // The stored timestamp is read in 24-hour form and shown as day, short month name,
                // two-digit year, and 12-hour time with an AM/PM marker.
                val sdf = SimpleDateFormat("dd MMM yy hh:mm aa")

                val inputPattern = "yyyy-MM-dd HH:mm:ss"
                val inputFormat = SimpleDateFormat(inputPattern)
                val date = inputFormat.parse(transaction.transaction_date)

                tvDate.text = sdf.format(date)
                tvBalance.text = transaction.balance

                // A credit that is not a number, such as an empty string, counts as zero, so that
                // row falls into the debit branch.
                var credit: BigDecimal = BigDecimal.ZERO
                try {
                    credit = BigDecimal(transaction.credit)
                } catch (e: Exception) {
                    credit = BigDecimal.ZERO
                }
                // For example, a credit of "25" is above zero, so the row shows 25 in green with
                // no minus sign. A credit of "0" shows the debit value in red with the minus sign
                // visible.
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
                        ContextCompat.getColor(this, android.R.color.holo_red_dark)
                    )
                    tvMinus.setTextColor(
                        ContextCompat.getColor(this, android.R.color.holo_red_dark)
                    )
                    tvRupee.setTextColor(
                        ContextCompat.getColor(this, android.R.color.holo_red_dark)
                    )
                }
                findViewById<LinearLayout>(R.id.transaction_layout).addView(v)
            }
        }
    }
}
