// Part of the shop backend stand-in (see ShopServer.kt): the wallet, the offer wallet and recharges.
// Stands for the shop's wallet tables, Razorpay's order and signature service (orders in
// "razorpay_orders", the key pair in data/wallet.json) and the recharge/bill payment provider
// (operators, circles, plans, DTH customers and electricity bills from data/wallet.json); each
// recharge is recorded in "recharges" and, paid from the wallet, debited from it here.
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private const val PAGE_SIZE = 10

/** Razorpay's check of a payment: the signature is the hex HMAC-SHA256 of "order_id|payment_id" under the key secret. */
fun verifySignature(store: Store, orderId: String, paymentId: String, signature: String): Boolean {
    val secret = store.table("razorpay_keys").first().getString("key_secret")
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
    val expected = mac.doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
    // Empty order or payment ids fail here even when the signature matches, unlike Razorpay's
    // check, which only compares the HMAC of "order_id|payment_id" with the signature.
    return orderId.isNotEmpty() && paymentId.isNotEmpty() && expected == signature
}

/**
 * Credits (positive amount) or debits (negative) the customer's wallet, or offer wallet, and adds
 * the row its transaction list shows.
 */
fun addWalletTransaction(store: Store, customer: JSONObject, amount: BigDecimal, remark: String,
                         transactionNumber: String, offerWallet: Boolean = false): JSONObject {
    val column = if (offerWallet) "offer_wallet_balance" else "wallet_balance"
    val balance = money(customer.optString(column)) + amount
    customer.put(column, text(balance))
    return store.insert(if (offerWallet) "offer_wallet_transactions" else "wallet_transactions", "transaction_id",
        JSONObject().put("customer_id", customer.getString("customer_id")).put("transaction_date", Store.now())
            .put("credit", if (amount.signum() > 0) text(amount) else "0.00")
            .put("debit", if (amount.signum() < 0) text(amount.negate()) else "0.00")
            .put("balance", text(balance)).put("transaction_number", transactionNumber).put("remark", remark))
}

private fun text(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

class WalletApi(server: ShopServer) {
    private val store = server.store
    private val random = SecureRandom()

    init {
        server.route(BuildConfig.GET_WALLET_BALANCE) { balance(it["customer_id"], "wallet_balance") }
        server.route(BuildConfig.GET_OFFER_WALLET_BALANCE) { balance(it["customer_id"], "offer_wallet_balance") }
        server.route(BuildConfig.WALLET_TXN_COUNT) { transactions("wallet_transactions", it["customer_id"]).size.toString() }
        server.route(BuildConfig.WALLET_TRANSACTION) {
            Store.array(it.page(transactions("wallet_transactions", it["customer_id"]), PAGE_SIZE),
                "transaction_date", "credit", "debit", "balance", "transaction_number", "remark")
        }
        server.route(BuildConfig.OFFER_WALLET_TRANSACTION) {
            Store.array(transactions("offer_wallet_transactions", it["customer_id"]),
                "transaction_date", "credit", "debit", "balance", "remark")
        }
        server.route(BuildConfig.GET_RAZOR_PAY_KEY) { store.table("razorpay_keys").first().getString("key_id") }
        server.route(BuildConfig.GENERATE_RAZORPAY_ORDER_ID) { newOrder(it) }
        server.route(BuildConfig.ADD_MONEY_TO_WALLET) { addMoney(it) }

        server.route(BuildConfig.GET_RECHARGE_BANNERS) { Store.array(store.table("recharge_banners"), "b_id", "banner", "type") }
        server.route(BuildConfig.GET_OPERATOR) {
            Store.array(store.where("operators", "service_type", it["service_type"]), "operator_name", "operator_code")
        }
        server.route(BuildConfig.GET_CIRCLE) { Store.array(store.table("circles"), "circle_name", "circle_code") }
        server.route(BuildConfig.GET_PLANS) {
            val plans = store.where("plans", "operator_name", it["operator_name"])
            if (plans.isEmpty()) "null" else Store.array(plans, "id", "recharge_amount", "recharge_long_desc")
        }
        server.route(BuildConfig.GET_DTH_PLANS) { dthCustomer(it) }
        server.route(BuildConfig.ELECTRICITY_BILL_FETCH) { fetchBill(it) }
        server.route(BuildConfig.RECHARGE_URL) { recharge(it) }
        server.route(BuildConfig.GET_RECHARGE_COUNT) { store.where("recharges", "customer_id", it["customer_id"]).size.toString() }
        server.route(BuildConfig.GET_RECENT_RECHARGES) {
            Store.array(it.page(store.where("recharges", "customer_id", it["customer_id"]).reversed(), PAGE_SIZE),
                "number", "operator", "amount", "txn_id", "status", "created_at")
        }
    }

    private fun balance(customerId: String, column: String): Any =
        store.customer(customerId)?.let { text(money(it.optString(column))) } ?: ResponseCodes.NO_USER_FOUND

    /** Newest first. */
    private fun transactions(table: String, customerId: String) = store.where(table, "customer_id", customerId).reversed()

    private fun randomId(prefix: String): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return prefix + (1..14).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    /** A Razorpay order for the amount in paise, as Razorpay's Orders API makes it. */
    private fun newOrder(request: Request): Any {
        val paise = request["amount"].toLongOrNull()
        // Any positive paise amount is accepted here, unlike Razorpay's Orders API, which rejects
        // an amount below 100 paise.
        if (paise == null || paise <= 0) return ResponseCodes.FAILED
        val count = store.table("razorpay_orders").size + 1
        val order = JSONObject().put("razorpay_order_id", randomId("order_")).put("customer_id", request.customerId)
            .put("amount", paise.toString()).put("receipt", "rcpt_$count")
        store.table("razorpay_orders").add(order)
        return JSONObject().put("r_order_id", order.getString("razorpay_order_id"))
    }

    /** The payment in razorpay_payment_details, if Razorpay signed it with the key secret. */
    private fun signedPayment(details: String): JSONObject? {
        val payment = runCatching { JSONObject(details) }.getOrNull() ?: return null
        val signed = verifySignature(store, payment.optString("razorpay_order_id"),
            payment.optString("razorpay_payment_id"), payment.optString("razorpay_signature"))
        return if (signed) payment else null
    }

    /** Whether the payment is for this customer's Razorpay order of this amount (in rupees) and not used before. */
    private fun paysFor(payment: JSONObject, customerId: String, amount: BigDecimal): Boolean {
        val order = store.find("razorpay_orders", "razorpay_order_id", payment.getString("razorpay_order_id")) ?: return false
        val paymentId = payment.getString("razorpay_payment_id")
        return order.optString("customer_id") == customerId && money(order.optString("amount")).compareTo(amount.movePointRight(2)) == 0 &&
            store.find("wallet_transactions", "transaction_number", paymentId) == null &&
            store.find("recharges", "payment_id", paymentId) == null
    }

    private fun addMoney(request: Request): Any {
        val customer = store.customer(request["customer_id"]) ?: return ResponseCodes.FAILED
        val amount = money(request["amount"])
        val payment = signedPayment(request["razorpay_payment_details"]) ?: return ResponseCodes.WALLET_SIGNATURE_NOT_VERIFIED
        if (amount.signum() <= 0 || !paysFor(payment, customer.getString("customer_id"), amount)) return ResponseCodes.FAILED
        addWalletTransaction(store, customer, amount, "Money added to wallet", payment.getString("razorpay_payment_id"))
        return ResponseCodes.SUCCESS
    }

    private fun dthCustomer(request: Request): Any {
        val row = store.table("dth_customers").firstOrNull {
            it.optString("operator_name") == request["operator_name"] && it.optString("number") == request["number"]
        } ?: return JSONObject().put("status", "false").put("error_message", "No customer found for this number")
        return JSONObject().put("status", "true").put("data", JSONObject()
            .put("customer_name", row.getString("customer_name")).put("customer_plan_name", row.getString("plan_name"))
            .put("customer_plan_amount", row.getString("plan_amount")).put("customer_balance", row.getString("balance")))
    }

    private fun unpaidBill(operatorName: String, consumerNumber: String) = store.table("electricity_bills").firstOrNull {
        it.optString("operator_name") == operatorName && it.optString("consumer_number") == consumerNumber &&
            it.optString("status") == "unpaid"
    }

    /** The provider's bill fetch: the unpaid bill of the consumer (and billing unit), with a fresh payment token. */
    private fun fetchBill(request: Request): Any {
        val bill = unpaidBill(request["operator_name"], request["customer_number"])
        if (bill == null || bill.optString("billing_unit") != request["other_value"])
            return JSONObject().put("status", "FAILURE").put("error_message", "No unpaid bill found for this consumer number")
        bill.put("reference_id", "REF" + bill.getString("bill_number").filter { it.isDigit() })
            .put("bill_payment_token", randomId("BPT"))
        return JSONObject().put("status", "SUCCESS").put("BillAmount", bill.getString("bill_amount"))
            .put("DueDate", bill.getString("due_date")).put("CustomerName", bill.getString("customer_name"))
            .put("reference_id", bill.getString("reference_id")).put("BillDate", bill.getString("bill_date"))
            .put("BillNumber", bill.getString("bill_number")).put("BillPeriod", bill.getString("bill_period"))
            .put("BillPaymentToken", bill.getString("bill_payment_token")).put("mobile", bill.getString("mobile"))
    }

    private fun failure(message: String) = JSONObject().put("status", "FAILURE").put("ErrorMessage", message)

    /** A recharge or bill payment, paid from the wallet (payment_type 2) or online through Razorpay (1). */
    private fun recharge(request: Request): Any {
        val customer = store.customer(request["customer_id"]) ?: return ResponseCodes.SOMETHING_WENT_WRONG
        val serviceType = request["service_type"]
        val operator = store.table("operators").firstOrNull {
            it.optString("operator_name") == request["operator_name"] && it.optString("service_type") == serviceType
        } ?: return failure("Unknown operator")
        val amount = money(request["amount"])
        val min = money(operator.getString("min_amount"))
        val max = money(operator.getString("max_amount"))
        if (amount < min || amount > max)
            return failure("Amount must be between ₹${min.toPlainString()} and ₹${max.toPlainString()}")
        var bill: JSONObject? = null
        if (serviceType == "Electricity") {
            bill = unpaidBill(operator.getString("operator_name"), request["number"])
            if (bill == null || bill.optString("bill_payment_token") != request["bill_payment_token"])
                return ResponseCodes.SOMETHING_WENT_WRONG
        }
        var paymentId = ""
        when (request["payment_type"]) {
            "2" -> if (money(customer.optString("wallet_balance")) < amount) return ResponseCodes.RECHARGE_WALLET_BALANCE_LOW
            "1" -> {
                if (request["razorpay_payment_details"].isEmpty()) return ResponseCodes.RAZORPAY_DETAILS_EMPTY
                val payment = signedPayment(request["razorpay_payment_details"]) ?: return ResponseCodes.RECHARGE_SIGNATURE_NOT_VERIFIED
                if (!paysFor(payment, customer.getString("customer_id"), amount)) return ResponseCodes.SOMETHING_WENT_WRONG
                paymentId = payment.getString("razorpay_payment_id")
            }
            else -> return ResponseCodes.SOMETHING_WENT_WRONG
        }
        val recharge = store.insert("recharges", "recharge_id", JSONObject().put("customer_id", customer.getString("customer_id"))
            .put("number", request["number"]).put("operator", operator.getString("operator_name"))
            .put("circle", request["circle_name"]).put("service_type", serviceType).put("amount", text(amount))
            .put("status", "SUCCESS").put("created_at", (System.currentTimeMillis() / 1000).toString())
            .put("payment_type", request["payment_type"]).put("payment_id", paymentId))
        recharge.put("txn_id", "RC" + (100000 + recharge.getString("recharge_id").toInt()))
        bill?.put("status", "paid")
        if (request["payment_type"] == "2") {
            val what = if (serviceType == "Electricity") "Bill payment" else "Recharge"
            addWalletTransaction(store, customer, amount.negate(),
                "$what of ${request["number"]} (${operator.getString("operator_name")})", recharge.getString("txn_id"))
        }
        return ResponseCodes.RECHARGE_SUCCESS
    }
}
