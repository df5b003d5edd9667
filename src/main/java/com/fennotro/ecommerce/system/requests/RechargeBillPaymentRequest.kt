/*
 * Submits a recharge or bill payment to the server and reports the outcome to
 * RechargeBillPaymentResponse as a status string and a message. sendRequest builds the request
 * parameters from the constructor values and posts them to the fixed RECHARGE_URL, with this
 * object as listener. onResponse then maps the reply, either from a known ResponseCodes value to a
 * localized message or from a JSON object.
 */
package com.fennotro.ecommerce.system.requests

import android.app.Activity
import android.content.Context

import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.system.ConnectivityClass
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.ServerResponseListener
import com.fennotro.ecommerce.system.server_request.URLPaths

import java.util.HashMap

import org.json.JSONObject

/**
 * The constructor only stores the payment details. Nothing is sent until sendRequest is called,
 * and each call builds a fresh parameter map.
 */
class RechargeBillPaymentRequest (private val context: Context, private val activity: Activity,
                          private val operator: String, private val serviceType: String,
                          private val circle: String, private val number: String, private val amount: String,
                          private val otherValue: String, private val euronet_ref_no: String,
                          private val bill_payment_token: String, private val due_date: String,
                          private val bill_date: String, private val bill_number: String,
                          private val bill_period: String,
                          private val payment_type: String,
                          private val razorpay_payment_details: String,
                          private val listener: RechargeBillPaymentResponse, private val showDialog: Boolean,
                          private val c_name: String
): ServerResponseListener{

    override fun onResponse(response: String, error: Boolean) {
        if (!error) {
            // Each branch compares the whole response text with the string form of a ResponseCodes
            // value, so known codes are checked before any JSON parsing. A successful recharge
            // reports SUCCESS with an empty message, and each other known code reports FAILURE
            // with a localized string from resources.
            when (response) {
                ResponseCodes.RECHARGE_SUCCESS.toString() -> {
                    listener.onResponse("SUCCESS", "")
                }
                ResponseCodes.SOMETHING_WENT_WRONG.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.something_went_wrong))
                }
                ResponseCodes.RAZORPAY_DETAILS_EMPTY.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.razorpay_api_details_empty))
                }
                ResponseCodes.RECHARGE_SIGNATURE_NOT_VERIFIED.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.payment_verification_failed))
                }
                ResponseCodes.RECHARGE_WALLET_BALANCE_LOW.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.insufficient_balance_in_wallet))
                }
                ResponseCodes.API_BALANCE_LOW.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.api_balance_is_low))
                }
                ResponseCodes.TRY_AFTER_5_MIN.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.please_try_after_5_min))
                }
                ResponseCodes.UNABLE_TO_FETCH_API_BALANCE.toString() -> {
                    listener.onResponse("FAILURE", context.resources.getString(R.string.unable_to_fetch_api_balance))
                }
                else -> {
                    try {
                        // Any unrecognized reply must be JSON holding both status and
                        // ErrorMessage, whose values are passed on unchanged. If parsing fails or
                        // either key is missing, the listener is not called.
                        val jsonObject = JSONObject(response)
                        listener.onResponse(jsonObject.getString("status"), jsonObject.getString("ErrorMessage"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun sendRequest() {
        // Every key and every value goes through Global.encrypt before it is put in the map, so
        // any new parameter must be added the same way.
        val params = HashMap<String, String>()
        // The customer id is read from Global.getCustomerID at send time, not taken from the
        // constructor.
        params[Global.encrypt("customer_id")] = Global.encrypt(Global.getCustomerID(context))
        params[Global.encrypt("payment_type")] = Global.encrypt(payment_type)

        params[Global.encrypt("number")] = Global.encrypt(number)
        params[Global.encrypt("operator_name")] = Global.encrypt(operator)
        params[Global.encrypt("circle_name")] = Global.encrypt(circle)
        params[Global.encrypt("amount")] = Global.encrypt(amount)
        params[Global.encrypt("other_value")] = Global.encrypt(otherValue)
        params[Global.encrypt("service_type")] = Global.encrypt(serviceType)
        params[Global.encrypt("euronet_ref_no")] = Global.encrypt(euronet_ref_no)
        params[Global.encrypt("bill_payment_token")] = Global.encrypt(bill_payment_token)

        params[Global.encrypt("c_name")] = Global.encrypt(c_name)
        params[Global.encrypt("due_date")] = Global.encrypt(due_date)
        params[Global.encrypt("bill_date")] = Global.encrypt(bill_date)
        params[Global.encrypt("bill_number")] = Global.encrypt(bill_number)
        params[Global.encrypt("bill_period")] = Global.encrypt(bill_period)

        // The device IP is read from ConnectivityClass.getIPAddress at send time.
        params[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(context))

        params[Global.encrypt("razorpay_payment_details")] = Global.encrypt(razorpay_payment_details)

        // Unlike the other request classes here, the URL is fixed rather than passed in, and the
        // showDialog flag is forwarded as given.
        ServerRequest(context, activity, URLPaths.RECHARGE_URL, params, this, showDialog).execute()
    }
}
