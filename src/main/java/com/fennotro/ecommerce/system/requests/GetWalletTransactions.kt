/*
 * Fetches wallet transactions and turns a JSON array response into a list of Wallet entries for
 * GetWalletTransactionsListener. sendRequest registers this object with ServerRequest, and
 * onResponse does the parsing.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context

import com.fennotro.ecommerce.system.adapters.Wallet
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class GetWalletTransactions(private val context: Context, private val activity: Activity, private val url: String,
                            private val params: HashMap<String, String>, private val listener: GetWalletTransactionsListener,
                            private val showDialog: Boolean): ServerResponseListener {

    override fun onResponse(response: String, error: Boolean) {
        if(!error) {
            // The list is created outside the try, so the listener is still called when parsing
            // fails, with an empty or partial list.
            val transaction_list = ArrayList<Wallet>()

            try {
                val jsonArray = JSONArray(response)

                // Each element must carry all six string fields. A missing one throws and stops
                // the loop, but rows already added are kept. For example, a failure at element 3
                // delivers elements 0 to 2.
                for(i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)

                    val transaction_date = jsonObject.getString("transaction_date")
                    val credit = jsonObject.getString("credit")
                    val debit = jsonObject.getString("debit")
                    val balance = jsonObject.getString("balance")
                    val transaction_number = jsonObject.getString("transaction_number")
                    val remark = jsonObject.getString("remark")

                    val wallet = Wallet(transaction_date, credit, debit, balance, transaction_number, remark)
                    transaction_list.add(wallet)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            listener.onWalletTransactionsResponse(transaction_list)
        }
    }

    fun sendRequest() {
        ServerRequest(context, activity, url, params, this, showDialog).execute()
    }
}
